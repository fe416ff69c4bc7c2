package marimba.gui;

import java.applet.AudioClip;
import java.awt.Event;

import marimba.persist.PropertyList;

/**
 * Image widget that plays sounds.
 */
public class AudioWidget extends ImageWidget {

    /**
     * Loop over the current sound.
     */
    public boolean loop;

    /**
     * The sound for mouse enter.
     */
    public String enterSound;

    /**
     * The sound for mouse exit.
     */
    public String exitSound;

    /**
     * The sound at start.
     */
    public String startSound;

    /**
     * The sound at stop.
     */
    public String stopSound;

    /**
     * The sound at rest time.
     */
    public String restSound;

    /**
     * The sound at wake time.
     */
    public String wakeSound;

    /**
     * The sound for clicking.
     */
    public String clickSound;

    /**
     * The most recent sound played.
     */
    public AudioClip recent;

    /**
     * Default constructor.
     */
    public AudioWidget() {
        src = "~builder/audio.gif";
        clickSound = "~builder/beep.au";
    }
    public void getProperties(PropertyList info) {
        super.getProperties(info);
        info.setBoolean("loop", loop, false);
        info.setURL("entersound", enterSound, null);
        info.setURL("exitsound", exitSound, null);
        info.setURL("startsound", startSound, null);
        info.setURL("stopsound", stopSound, null);
        info.setURL("restsound", restSound, null);
        info.setURL("wakesound", wakeSound, null);
        info.setURL("clicksound", clickSound, null);
    }
    public void setProperties(PropertyList info) {
        super.setProperties(info);
        loop = info.getBoolean("loop", false);
        enterSound = info.getURL("entersound", null);
        exitSound = info.getURL("exitsound", null);
        startSound = info.getURL("startsound", null);
        stopSound = info.getURL("stopsound", null);
        restSound = info.getURL("restsound", null);
        wakeSound = info.getURL("wakesound", null);
        clickSound = info.getURL("clicksound", null);
    }
    /**
     * Play a sound.
     */
    public void play(String sound) {
        // Only a looping clip is stopped; a one-shot clip keeps playing when the next sound
        // starts.
        if (loop && (recent != null)) {
            recent.stop();
            recent = null;
        }
        if (sound != null) {
            recent = getAudioClip(sound);
            if (recent != null) {
                if (loop) {
                    recent.loop();
                } else {
                    recent.play();
                }
            }
        }
    }

    /**
     * @return true if looping.
     */
    public boolean isLoop() {
        return loop;
    }

    /**
     * Set looping.
     * @param loop true if looping is turned on.
     */
    public void setLoop(boolean loop) {
        if (loop != this.loop) {
            this.loop = loop;
            if (recent != null) {
                // Stop the current clip and clear recent without starting a new
                // sound.
                recent.stop();
                recent = null;
            }
        }
    }

    /**
     * Get the current mouse enter sound.
     */
    public String getEnterSound() {
        return enterSound;
    }

    /**
     * Set the current mouse enter sound.
     */
    public void setEnterSound(String sound) {
        // An empty string is stored as null, meaning no sound; the same rule applies to every
        // sound setter.
        if ((sound != null) && (sound.length() == 0)) {
            enterSound = null;
        } else {
            enterSound = sound;
        }
    }

    /**
     * Get the current mouse exit sound.
     */
    public String getExitSound() {
        return exitSound;
    }

    /**
     * Set the current mouse exit sound.
     */
    public void setExitSound(String sound) {
        if ((sound != null) && (sound.length() == 0)) {
            exitSound = null;
        } else {
            exitSound = sound;
        }
    }

    /**
     * Get the current start sound.
     */
    public String getStartSound() {
        return startSound;
    }

    /**
     * Set the current start sound.
     */
    public void setStartSound(String sound) {
        if ((sound != null) && (sound.length() == 0)) {
            startSound = null;
        } else {
            startSound = sound;
        }
    }

    /**
     * Get the current stop sound.
     */
    public String getStopSound() {
        return stopSound;
    }

    /**
     * Set the current stop sound.
     */
    public void setStopSound(String sound) {
        if ((sound != null) && (sound.length() == 0)) {
            stopSound = null;
        } else {
            stopSound = sound;
        }
    }

    /**
     * Get the current rest sound.
     */
    public String getRestSound() {
        return restSound;
    }

    /**
     * Set the current rest sound.
     */
    public void setRestSound(String sound) {
        if ((sound != null) && (sound.length() == 0)) {
            restSound = null;
        } else {
            restSound = sound;
        }
    }

    /**
     * Get the current wake sound.
     */
    public String getWakeSound() {
        return wakeSound;
    }

    /**
     * Set the current wake sound.
     */
    public void setWakeSound(String sound) {
        if ((sound != null) && (sound.length() == 0)) {
            wakeSound = null;
        } else {
            wakeSound = sound;
        }
    }

    /**
     * Get the current mouse down sound.
     */
    public String getClickSound() {
        return clickSound;
    }

    /**
     * Set the current mouse down sound.
     */
    public void setClickSound(String sound) {
        if ((sound != null) && (sound.length() == 0)) {
            clickSound = null;
        } else {
            clickSound = sound;
        }
    }
    public void start() {
        super.start();
        if (startSound != null) {
            play(startSound);
        }
    }
    public void stop() {
        // play() accepts null, so stopping with no stop sound still ends a looping clip.
        play(stopSound);
        super.stop();
    }
	public boolean handleEvent(Event evt) {
		switch (evt.id) {
		case Event.MOUSE_ENTER:
			if (enterSound != null) {
				play(enterSound);
			}
			break;
		case Event.MOUSE_EXIT:
			if (exitSound != null) {
				play(exitSound);
			}
			break;
		case REST_EVENT:
			if (restSound != null) {
				play(restSound);
			}
			break;
		case WAKE_EVENT:
			if (wakeSound != null) {
				play(wakeSound);
			}
			break;
		case Event.MOUSE_DOWN:
			// While looping, a click stops the loop instead of playing the click sound.
			if (loop && (recent != null)) {
				play(null);
			} else if (clickSound != null) {
				play(clickSound);
			}
			break;
		}
		// Every event, handled or not, still goes on to the image widget.
		return super.handleEvent(evt);
	}
    public void paramString(StringBuffer buf) {
        super.paramString(buf);
        if (loop) {
            buf.append(",loop");
        }
        if (enterSound != null) {
            buf.append(",enter=");
            buf.append(enterSound);
        }
        if (exitSound != null) {
            buf.append(",exit=");
            buf.append(exitSound);
        }
        if (startSound != null) {
            buf.append(",start=");
            buf.append(startSound);
        }
        if (stopSound != null) {
            buf.append(",stop=");
            buf.append(stopSound);
        }
        if (restSound != null) {
            buf.append(",rest=");
            buf.append(restSound);
        }
        if (wakeSound != null) {
            buf.append(",wake=");
            buf.append(wakeSound);
        }
        if (clickSound != null) {
            buf.append(",click=");
            buf.append(clickSound);
        }
    }
}
