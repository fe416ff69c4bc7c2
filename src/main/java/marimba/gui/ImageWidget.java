/*
 * Shows one image loaded from the location in src, drawn centred, stretched to fill, scaled with
 * its aspect ratio kept, or at the top-left. start asks the toolkit to prepare the image, at the
 * widget size for the two scaling modes. If it is ready at once it is stored; otherwise
 * imageUpdate stores it when a frame or the whole image arrives. Changing the source clears img
 * and restarts loading while the widget is showing, and a press inside the widget posts an action
 * event carrying the click point.
 */
package marimba.gui;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * This class represents an Image Widget: a rectangle which displays an image.
 *
 */

public class ImageWidget extends ResourceWidget {
    public static Options modeOptions;
    static {
        modeOptions = new Options();
        modeOptions.add("center", CENTER);
        modeOptions.add("scale", SCALE);
        modeOptions.add("proportional", PROPORTIONAL);
        modeOptions.add("topleft", TOPLEFT);
    }

    /**
     * The image.
     */
    public Image img;

    /**
     * The image mode.
     */
    public int mode = CENTER;

    /**
     * Creates an Image Widget.
     */
    public ImageWidget() {
        // Default source, kept until a property or setValue replaces it.
        src = "~builder/archiv.gif";
    }

    public void getProperties(PropertyList plist) {
        super.getProperties(plist);
        plist.setOption("mode", modeOptions, mode, CENTER);
    }

    public void setProperties(PropertyList plist) {
        super.setProperties(plist);
        mode = plist.getOption("mode", modeOptions, CENTER);
        // Dropping the image makes the next start load from the newly read source.
        img = null;
    }

    public Options getModeOptions() {
        return modeOptions;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int m) {
        // Values other than the four registered mode codes are ignored.
        if ((m == CENTER) || (m == SCALE) || (m == PROPORTIONAL) || (m == TOPLEFT)) {
            mode = m;
            repaint();
        }
    }

    public Image getImageValue() {
        return img;
    }

    public String getStringValue() {
        return src;
    }

    public Object getValue() {
        return getStringValue();
    }

    public void setValue(Object val) {
        if (val instanceof String) {
            setValue((String) val);
        } else if (val instanceof Image) {
            // An Image is stored directly, without a repaint, and src keeps its old value; values
            // of any other type are ignored.
            img = (Image) val;
        } else if (val == null) {
            setValue((String) null);
        }
    }

    public void setValue(String val) {
        src = val;
        img = null;
        if (isShowing()) {
            start();
        }
    }

    public void flush() {
        Presentation pr = getPresentation();
        if (pr != null) {
            // Evicts the cached copy under the resolved URL so the reload fetches it again; does
            // nothing without a presentation.
            ImageCache.flush(pr.getURL(src));
            img = null;
            if (isShowing()) {
                start();
            }
        }
    }

    public void init() {
        if (preload) {
            start();
        }
    }

    public void start() {
        // Nothing happens while an image is already held or no source is set.
        if ((img == null) && (src != null)) {
            Image i = getImage(src);
            switch (mode) {
            case SCALE:
            case PROPORTIONAL:
                // Scaling modes prepare the image at the widget size; a true result means it is
                // already complete, so it is stored now instead of waiting for imageUpdate.
                if (Toolkit.getDefaultToolkit().prepareImage(i, width, height, this)) {
                    img = i;
                    repaint();
                }
                break;

            case CENTER:
            case TOPLEFT:
            default:
                if (Toolkit.getDefaultToolkit().prepareImage(i, -1, -1, this)) {
                    img = i;
                    repaint();
                }
                break;
            }
        }
    }

    /**
     * Returning false stops further notifications. That happens once a whole frame or the whole
     * image has arrived, or on an error, in which case img stays null.
     */
    public boolean imageUpdate(Image i, int flags, int x, int y, int w, int h) {
        if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
            this.img = i;
            repaint();
            return false;
        } else if ((flags & ImageObserver.ERROR) != 0) {
            return false;
        }
        return true;
    }

    public void paint(Graphics g) {
        if (img != null) {
            switch (mode) {
            case SCALE: {
                g.drawImage(img, 0, 0, width, height, this);
                return;
            }
            case PROPORTIONAL: {
                int imgw = img.getWidth(null);
                int imgh = img.getHeight(null);

                // The side with the smaller scale factor decides the scale; the image keeps its
                // aspect ratio and is anchored top-left. A 50x50 image in a 100x200 widget is drawn
                // at 100x100.
                if ((long)width * imgh < (long)height * imgw) {
                    // Width-bound case: a 200x100 image in a 100x100 widget gives 10000 < 20000
                    // and is drawn at 100x50; the long casts keep the products from overflowing
                    // int.
                    g.drawImage(img, 0, 0, width, imgh * width / imgw, this);
                } else {
                    g.drawImage(img, 0, 0, imgw * height / imgh, height, this);
                }

                return;
            }
            case CENTER: {
                int w = img.getWidth(this);
                int h = img.getHeight(this);
                // Sizes are -1 until known, so an image whose size has not arrived is not drawn
                // yet.
                if (w > 0 && h > 0) {
                    g.drawImage(img, (width - w) / 2, (height - h) / 2, this);
                    return;
                }
                break;
            }
            case TOPLEFT:
            default:
                g.drawImage(img, 0, 0, this);
                return;
            }
        }
    }

    public boolean handleEvent(Event e) {
        switch (e.id) {
        case Event.MOUSE_DOWN:
            // Only presses within the widget's bounds post an action; the event goes on to the
            // superclass either way.
            if (e.x >= 0 && e.x < width && e.y >= 0 && e.y < height) {
                action(e.x, e.y);
            }
            break;
        }
        return super.handleEvent(e);
    }

    public void action(int x, int y) {
        postEvent(new Event(this, Event.ACTION_EVENT, new Point(x, y)));
    }

    public void paramString(StringBuffer buf) {
        super.paramString(buf);
        buf.append(",mode=");
        buf.append(modeOptions.get(mode));
    }
}
