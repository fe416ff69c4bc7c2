/*
 * Loads a run of frame images from a source path, or a single image when both frame bounds are
 * zero, and steps through them on each timer-driven advance. Each step can also move the drawing
 * position by dx and dy pixels per second, wrapping it around the widget's bounds. Changing the
 * frame range or the source rebuilds the image array through init. start asks the toolkit to
 * prepare every image with this widget as observer, and imageUpdate repaints once the frame now
 * shown has fully loaded.
 */
package marimba.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import marimba.persist.PropertyList;

public class AnimatedImageWidget extends AnimatedWidget  {
    public int startframe = 1;
    public int endframe = 8;
    public float imgx;
    public float imgy;

    public String src = "~builder/jon";
    public int dx;
    public int dy;
    public boolean preload;
   
    /**
     * Frame images built by init; null until init runs, and left as they were when startframe
     * exceeds endframe and the two are not both zero.
     */
    Image[] imgs;
    public AnimatedImageWidget() {
        this("~builder/jon", 7, 1, 8);
    }
    public AnimatedImageWidget(String src, int fps, int startframe, int endframe) {
        this.src = src;
        this.fps = fps;
        this.startframe = startframe;
        this.endframe = endframe;
    }
    public void getProperties(PropertyList info) {
        super.getProperties(info);
        info.setBoolean("preload", preload, false);
        info.setInteger("dx", dx, 0);
        info.setInteger("dy", dy, 0);
        info.setInteger("startframe", startframe, 1);
        info.setInteger("endframe", endframe, 0);
        info.setURL("src", src, null);
    }

    public void setProperties(PropertyList info) {
        super.setProperties(info);
        preload = info.getBoolean("preload", false);
        dx = info.getInteger("dx", 0);
        dy = info.getInteger("dy", 0);
        startframe = info.getInteger("startframe", 1);
        endframe = info.getInteger("endframe", 0);
        src = info.getURL("src", null);
        // Resets the position so a reloaded widget starts drawing at its top-left corner.
        imgx = imgy = 0;
    }
    
    public int getStartframe() {
        return startframe;
    }

    public void setStartframe(int startframe) {
        if (this.startframe != startframe) {
            this.startframe = startframe;
            // Rebuilds the image array so the new range takes effect at once.
            init();
        }
    }

    public int getEndframe() {
        return endframe;
    }
    public void setEndframe(int endframe) {
        if (this.endframe != endframe) {
            this.endframe = endframe;
            init();
        }
    }

    public String getSource() {
        return src;
    }
    public void setSource(String src) {
        if ((src != null) && !src.equals(this.src)) {
            this.src = src;
            init();
        }
    }
    /**
     * For both bounds zero, src names one image; otherwise frames startframe..endframe inclusive
     * load from src + "/T" + number + ".gif", e.g. 1 and 8 give n = 8 images, T1.gif through
     * T8.gif.
     */
    public void init() {
        if (startframe == 0 && endframe == 0) {
            this.imgs = new Image[1];
            imgs[0] = getImage(src);
        } else if (startframe <= endframe) {
            Toolkit kit = Toolkit.getDefaultToolkit();
            int n = endframe - startframe + 1;
            this.imgs = new Image[n];
            for (int j = 0; j < n; j++) {
                imgs[j] = getImage(src + "/T" + (startframe + j) + ".gif");
                // With preload, loading begins now rather than waiting for start.
                if (preload) {
                    kit.prepareImage(imgs[j], -1, -1, this);
                }
            }
        }
    }
    public void start() {
        super.start();
        // Prepares every frame so loading proceeds in the background and imageUpdate callbacks
        // reach this widget.
        if ((src != null) && (imgs != null)) {
            Toolkit kit = Toolkit.getDefaultToolkit();
            for (int j = 0; j < imgs.length; j++) {
                kit.prepareImage(imgs[j], -1, -1, this);
            }
        }
    }
    public int getDx() {
        return dx;
    }
    public void setDx(int dx) {
        this.dx = dx;
    }
    public int getDy() {
        return dy;
    }
    public void setDy(int dy) {
        this.dy = dy;
    }
    /**
     * Set the direction of the image.
     */
    public void setDirection(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
    public void advance() {
        if (imgs != null) {
            // Wraps to the first image after the last, e.g. with 8 images frame goes 6, 7, 0.
            frame = ((frame + 1) < imgs.length) ? frame + 1 : 0;
            if (dx != 0) {
                // dx is pixels per second, so dividing by fps gives the step per tick, e.g. dx 14
                // at fps 7 moves 2 pixels.
                imgx += (float)dx / fps;
                int imgWidth = imgs[0].getWidth(null);
                // getWidth returns -1 until the width is known, so wrapping waits for the first
                // frame to load.
                if (imgWidth > 0) {
                    // Once fully off the left edge, the image jumps past the right edge: width
                    // 100, image 20, imgx -21 becomes 99; going off the right, 101 becomes -19.
                    if ((imgx + imgWidth) < 0) {
                        imgx += width + imgWidth;
                    } else if (imgx > width) {
                        imgx -= width + imgWidth;
                    }
                }
            }
            if (dy != 0) {
                imgy += (float)dy / fps;
                int imgHeight = imgs[0].getHeight(null);
                if (imgHeight > 0) {
                    if ((imgy + imgHeight) < 0) {
                        imgy += height + imgHeight;
                    } else if (imgy > height) {
                        imgy -= height + imgHeight;
                    }
                }
            }
            repaint();
        }
    }
    /**
     * The image has changed and can be redrawn.
     */
    public boolean imageUpdate(Image im, int flags, int x, int y, int width, int height) {
        // On ALLBITS, repaints only if the finished image is the frame on show; returning false
        // tells AWT to send no more updates for it, as does ERROR, while true keeps them coming.
        if ((flags & (ALLBITS)) != 0) {
            if ((imgs != null) && (imgs.length > 0) &&
                (imgs[(frame % imgs.length)] == im)) {
                repaint();
            }
            return false;
        }
        if ((flags & ERROR) != 0) {
            return false;
        }
        return true;
    }
    public synchronized void paint(Graphics g) {
        if ((imgs != null) && (imgs.length > 0)) {
            Image img = imgs[frame % imgs.length];
            // With fps above zero the timer drives repaints, so no observer is passed; otherwise
            // this widget observes loading itself.
            g.drawImage(img, (int)imgx, (int)imgy, (fps > 0) ? null : this);
        }
    }
}
