/*
 * Shows an image named by the inherited src, loaded through getImage and prepared by the AWT
 * toolkit with this widget as its ImageObserver. start requests the image, imageUpdate stores it
 * once every bit has arrived, and paint places it by mode: centred, stretched, scaled keeping its
 * aspect ratio, or at the top left. A mouse press inside the bounds posts an ACTION_EVENT carrying
 * the press point.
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
 * This widget implements an image in a presentation.
 */

public class ImageWidget extends ResourceWidget {
    static public Options modeOptions = new Options();
    static {
	modeOptions.add("center",       10);
	modeOptions.add("scale",        15);
	modeOptions.add("proportional", 42);
	modeOptions.add("topleft",      16);
    }

    public Image img;
    public int mode = 10;

    public ImageWidget() {
        super.src = "~builder/archiv.gif";
    }

    public void getProperties(PropertyList props) {
        super.getProperties(props);
        props.setOption("mode", modeOptions, mode, 10);
    }

    public void setProperties(PropertyList props) {
        super.setProperties(props);
        mode = props.getOption("mode", modeOptions, 10);
        // Clearing img makes the next start reload from the new src.
        img = null;
    }

    public Options getModeOptions() {
        return modeOptions;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // 10 = center, 15 = scale, 42 = proportional, 16 = topleft
        switch (mode) {
        case 10:
        case 15:
        case 42:
        case 16:
            this.mode = mode;
            repaint();
            break;
        }
    }

     public Image getImageValue() {
	return img;
    }
   
    public String getStringValue() {
	return super.src;
    }

    public Object getValue() {
	return getStringValue();
    }

    public void setValue(Object val) {
        if (val instanceof String) {
	    setValue((String)val);
	} else if (val instanceof Image) {
	    // An Image is used as given, without a repaint; values that are not a String, an Image or
	    // null are ignored.
	    img = (Image)val;
	} else if (val == null) {
	    setValue((String)null);
	}
    }

    /**
     * Set image source.
     *
     * @param src  src name
     */
    public void setValue(String src) {
	super.src = src;
	img = null;
	// The image is loaded now only when visible; otherwise img stays null until start runs.
	if (isShowing()) {
	    start();
	}
    }

    public void flush() {
	Presentation pres = getPresentation();
	if (pres != null) {
	    // Evicts the cached images whose URL lies under the resolved src, then reloads if showing;
	    // without a presentation nothing changes.
	    ImageCache.flush(pres.getURL(super.src));
	    img = null;
	    if (isShowing()) {
		start();
	    }
	}
    }

    public void init() {
	if (super.preload) {
	    start();
	}
    }

    public void start() {
	if (img == null && super.src != null) {
	    Image tmp = getImage(super.src);
	    switch (mode) {
	    case 15:
	    case 42:
		// Scaled modes prepare the image at the widget size; prepareImage returns true only when
		// the image is already complete, and otherwise imageUpdate sets img later.
		if (Toolkit.getDefaultToolkit().prepareImage(tmp, width, height, this)){
		    img = tmp;
		    repaint();
		}
		break;

	    default:
		// Passing -1, -1 prepares the image at its own size.
		if (Toolkit.getDefaultToolkit().prepareImage(tmp, -1, -1, this)){
		    img = tmp;
		    repaint();
		}
		break;
	    }
	}
    }

    public boolean imageUpdate(Image img,
                               int fl, int x, int y, int w, int h) {
        // Returning false stops further notifications, after either the full image or an error; an
        // error leaves this.img as it was.
        if ((fl & ImageObserver.ALLBITS) != 0) {
            this.img = img;
            repaint();
	    return false;
        }

        if ((fl & ImageObserver.ERROR) != 0) {
	    return false;
        }

        return true;
    }

    public void paint(Graphics g) {
	if (img != null) {
	    switch (mode) {
	    case 10:
		{
		    int w = img.getWidth(this);
		    int h = img.getHeight(this);
		    // Sizes are -1 until known, so nothing is drawn before then; a 40-pixel-wide image in
		    // a 100-pixel-wide widget starts at x = 30.
		    if (w > 0 && h > 0)
			g.drawImage(img, (width - w) / 2, (height - h) / 2, this);
		}
		break;
	    case 15:
		g.drawImage(img, 0, 0, width, height, this);
		break;

	    case 42:
	    {
		// The test below compares width / w with height / h by cross-multiplying in long, avoiding
		// division and int overflow.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		// The image is scaled to fit the axis with the smaller scale factor, keeping its aspect
		// ratio. A 100x50 image in a 200x200 box gives 200x100.
		if ((long)width * h < (long)height * w) {
		    g.drawImage(img, 0, 0, width, h * width / w,
				this);
		} else {
		    g.drawImage(img, 0, 0, w * height / h, height,
				this);
		}
	    }
	    break;

	    default:
		g.drawImage(img, 0, 0, this);
		break;
	    }
	}
    }

    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	case Event.MOUSE_DOWN:
	    // Only presses inside the widget trigger action; every event is still passed to the
	    // superclass.
	    if (evt.x >= 0 && evt.x < width && evt.y >= 0 && evt.y < height) {
		action(evt.x, evt.y);
	    }
	    break;
	}
	return super.handleEvent(evt);
    }

    public void action(int x, int y) {
	postEvent(new Event(this, Event.ACTION_EVENT,
			    new Point(x, y)));
    }

    public void paramString(StringBuffer param) {
	super.paramString(param);
        param.append(",mode=");
        param.append(modeOptions.get(mode));
    }
}
