/*
 * Base for widgets whose frame is driven by the shared master timer. start registers with
 * Timer.master when fps is positive and the widget is enabled, and stop unregisters. Each tick
 * calls advance only while a player panel is held and not editing, then asks for the next wake
 * time one frame period later. Changing fps re-registers at the new rate, and disabling stops the
 * timer.
 */
package marimba.gui;

import java.awt.Event;

import marimba.persist.PropertyList;
import marimba.util.Timer;
import marimba.util.TimerClient;

/**
 * Widget that changes image frame periodically.
 */
public abstract class AnimatedWidget extends Widget 
    implements TimerClient
{
    /**
     * Frames per second.
     */
    public int fps = 10;

    /**
     * The current frame being displayed.
     */
    public int frame;

    /**
     * Captured by start and cleared by stop; tick advances only while this is set and not in
     * editing mode.
     */
    PlayerPanel player;

    /**
     * Constructor.
     */
    public AnimatedWidget() {
    }
    
    public void getProperties(PropertyList info) {
        super.getProperties(info);
        info.setBoolean("disabled", disabled, false);
        info.setInteger("fps", fps, 10);
    }
    public void setProperties(PropertyList info) {
        super.setProperties(info);
        disabled = info.getBoolean("disabled", false);
        fps = info.getInteger("fps", 10);
    }
    public int getIntegerValue() {
        return fps;
    }
    /**
     * @return the current value.
     */
    public Object getValue() {
        return new Integer(getIntegerValue());
    }

    /**
     * Set the current value.
     * @param value the current value.
     */
    public void setValue(Object value) {
        // Numbers are truncated by intValue; strings that fail to parse, and other types, leave
        // frame unchanged.
        if (value instanceof Number) {
            setValue(((Number)value).intValue());
        } else if (value instanceof String) {
            try {
                setValue(Integer.parseInt((String)value));
            } catch (NumberFormatException e) {}
        }
    }
    public void setValue(int i)
    {
        // Repaints only when the frame actually changes.
        if (frame != i) {
            frame = i;
            repaint();
        }
    }
    public int getFps() {
    	return getIntegerValue();
    }
    public void setFps(int fps) {
        if (this.fps != fps) {
            // Removing first keeps the widget from being registered twice; it is re-added only for
            // a positive rate, so fps 0 halts the animation.
            Timer.master.remove(this);
            this.fps = fps;
            if (fps > 0) {
                Timer.master.add(this);
            }
        }
    }
    public void setFPS(int fps) {
        setFps(fps);
    }
    public void disable(boolean disabled) {
        super.disable(disabled);
        // Reads the flag after super.disable has updated it.
        if (this.disabled) {
            stop();
        } else {
            start();
        }
    }
    public int getFrame() {
        return frame;
    }
    public void setFrame(int frame) {
        setValue(frame);
    }
    public void start() {
        player = getPlayerPanel();
        if ((fps > 0) && !disabled) {
            Timer.master.add(this);
        }
    }
    public void stop() {
        Timer.master.remove(this);
        player = null;
    }
    public void advance() {
        setValue(frame + 1);
    }
    public long tick(long clock, Object arg) {
        if (!disabled) {
            // While editing, advance is skipped but the widget still reschedules, so animation
            // resumes when editing ends.
            if ((player != null) && !player.editing()) {
                advance();
            }
            // 1000 / fps is integer division: fps 10 gives clock + 100, fps 3 gives clock + 333.
            return (fps > 0) ? clock + (1000 / fps) : 0;
        }
        return 0;
    }
	public boolean handleEvent(Event evt) {
		switch (evt.id) {
		case Event.MOUSE_DOWN:
			// A mouse down runs the action only when enabled; down, up and drag events are
			// consumed here without reaching the superclass.
			if (!disabled) {
				action();
			}
			return false;
		case Event.MOUSE_UP:
		case Event.MOUSE_DRAG:
			return false;
		default:
			return super.handleEvent(evt);
		}
	}
    public void paramString(StringBuffer buf) {
        super.paramString(buf);
        buf.append(",fps=");
        buf.append(fps);
        buf.append(",frame=");
        buf.append(frame);
    }
}
