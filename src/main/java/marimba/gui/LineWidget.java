/*
 * Draws a horizontal, vertical or diagonal line of a set width across its bounds. It is either
 * flat in the foreground colour or an engraved 3D outline in darker and brighter shades of the
 * background, optionally filled with the hilite colour. Orientation, diagonal direction, width and
 * the 3D flag are persisted, and each setter repaints only on a real change. paint first works out
 * the end points, or for a diagonal the four corners of a band, then draws them in the chosen
 * style.
 */
package marimba.gui;

import java.awt.Graphics;
import java.awt.Polygon;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * This class represents a Line Widget: a simple line.
 *
 */

public class LineWidget extends ShapeWidget {
    /**
     * Orientation codes come from orientationOptions: 21 horizontal, 20 vertical, 46 diagonal;
     * diagonal codes come from diagonalOptions: 18 down, 17 up.
     */
    public int orientation = 21;
    public static Options orientationOptions;
    static {
        orientationOptions = new Options();
        orientationOptions.add("horizontal", 21);
        orientationOptions.add("vertical", 20);
        orientationOptions.add("diagonal", 46);
    }

    public int diagonal = 18;
    public static Options diagonalOptions;
    static {
        diagonalOptions = new Options();
        diagonalOptions.add("down", 18);
        diagonalOptions.add("up", 17);
    }

    public int lineWidth = 3;

    public boolean threeD = true;

    /**
     * Creates a LineWidget.
     */
    public LineWidget() {
        // Lines start unfilled, so the 3D style draws only the outline until filled is set.
        filled = false;
    }

    public void getProperties(PropertyList plist) {
        super.getProperties(plist);
        plist.setOption("orientation", orientationOptions, orientation, 21);
        plist.setOption("diagonal", diagonalOptions, diagonal, 18);
        plist.setInteger("linewidth", lineWidth, 1);
        plist.setBoolean("3D", threeD, true);
    }

    public void setProperties(PropertyList plist) {
        super.setProperties(plist);
        orientation = plist.getOption("orientation", orientationOptions, 21);
        diagonal = plist.getOption("diagonal", diagonalOptions, 18);
        lineWidth = plist.getInteger("linewidth", 1);
        threeD = plist.getBoolean("3D", true);
    }

    public Options getOrientationOptions() {
        return orientationOptions;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orient) {
        if ((orient != orientation) && ((orient == 21) || (orient == 20) || (orient == 46))) {
            orientation = orient;
            repaint();
        }
    }

    public Options getDiagonalOptions() {
        return diagonalOptions;
    }

    public int getDiagonal() {
        return diagonal;
    }

    public void setDiagonal(int dir) {
        if ((diagonal != dir) && ((dir == 17) || (dir == 18))) {
            diagonal = dir;
            // The direction only affects drawing when the line is diagonal, so other orientations
            // skip the repaint.
            if (orientation == 46) {
                repaint();
            }
        }
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int newLineWidth) {
        if (this.lineWidth != newLineWidth) {
            // Widths below 1 are stored as 1.
            this.lineWidth = Math.max(1, newLineWidth);
            repaint();
        }
    }

    public boolean is3D() {
        return threeD;
    }

    public void set3D(boolean value) {
        if (threeD != value) {
            threeD = value;
            repaint();
        }
    }

    public void paint(Graphics g) {
        // Nothing is drawn while the inherited line flag is off.
        if (!line) {
            return;
        }
        int x1 = 0, y1 = 0;
        int x2 = 0, y2 = 0;
        int x3 = 0, y3 = 0;
        int x4 = 0, y4 = 0;
        switch (orientation) {
        default:
        case 21:
            // The ends lie lineWidth beyond the widget, so the copies that flat mode shifts along
            // the line still reach both edges.
            x1 = -lineWidth;
            y1 = height / 2;
            x2 = width + lineWidth;
            y2 = height / 2;
            break;
        case 20:
            x1 = width / 2;
            y1 = -lineWidth;
            x2 = width / 2;
            y2 = height + lineWidth;
            break;
        case 46: {
            // four points of a polygon
            int offset = (int) (lineWidth * Math.cos(45.0));
            if (diagonal == 17) {
                x1 = 0;
                y1 = height - offset;
                x2 = offset;
                y2 = height;
                x3 = width;
                y3 = offset;
                x4 = width - offset;
                y4 = 0;
            } else {
                x1 = offset;
                y1 = 0;
                x2 = 0;
                y2 = offset;
                x3 = width - offset;
                y3 = height;
                x4 = width;
                y4 = height - offset;
            }
            break;
        }
        }

        g.setColor(foreground);
        if (!threeD) {
            if (orientation != 46) {
                // Flat straight lines are built from lineWidth 1-pixel lines alternating about the
                // centre, so lineWidth 3 draws offsets 0, -1 and +1. Each copy moves along both
                // axes, which the extended ends absorb.
                for (int i = 0, x = 0, y = 0; i < lineWidth; i++) {
                    if (i % 2 == 0) {
                        g.drawLine(x1 + x, y1 + y, x2 + x, y2 + y);
                        x++;
                        y++;
                    } else {
                        g.drawLine(x1 - x, y1 - y, x2 - x, y2 - y);
                    }
                }
            } else {
                Polygon pg = new Polygon();
                pg.addPoint(x1, y1);
                pg.addPoint(x2, y2);
                pg.addPoint(x3, y3);
                pg.addPoint(x4, y4);
                pg.addPoint(x1, y1);
                g.fillPolygon(pg);
            }
        } else {
            // The 3D outline sits half the width to either side of the centre, dark on the top or
            // left and bright on the bottom or right, giving an engraved look.
            int half = lineWidth / 2;
            if (orientation != 46) {
                if (orientation == 21) {
                    // Do the top part first
                    g.setColor(background.darker().darker());
                    g.drawLine(0, y1 - half, width - 1, y2 - half);
                    g.drawLine(0, y1 - half, 0, y2 + half);
                    g.setColor(background.brighter());
                    g.drawLine(0, y1 + half, width - 1, y2 + half);
                    g.drawLine(width - 1, y2 + half, width - 1, y2 - half);
                    if (filled) {
                        g.setColor(hilite);
                        // Fills the rows strictly between the two edges. lineWidth 3 gives half 1,
                        // edges at y-1 and y+1 and a 1-row fill at y; lineWidth 4 gives edges at
                        // y-2 and y+2 and 3 rows from y-1.
                        g.fillRect(1, y1 - half + 1, width - 2, lineWidth - ((lineWidth % 2 == 0) ? 1 : 2));
                    }
                } else {
                    g.setColor(background.darker().darker());
                    g.drawLine(x1 - half, 0, x2 - half, height - 1);
                    g.drawLine(x1 - half, 0, x1 + half, 0);
                    g.setColor(background.brighter());
                    g.drawLine(x1 + half, 0, x2 + half, height - 1);
                    g.drawLine(x2 + half, height - 1, x2 - half, height - 1);
                    if (filled) {
                        g.setColor(hilite);
                        g.fillRect(x1 - half + 1, 1, lineWidth - ((lineWidth % 2 == 0) ? 1 : 2), height - 2);
                    }
                }
            } else {
                // Do the edges first
                g.setColor(background.darker().darker());
                g.drawLine(x1, y1, x2, y2);
                g.drawLine(x1, y1, x4, y4);
                g.setColor(background.brighter());
                g.drawLine(x2, y2, x3, y3);
                g.drawLine(x3, y3, x4, y4);
                if (filled) {
                    g.setColor(hilite);
                    // Adjust the corners
                    if (diagonal == 17) {
                        x1++;
                        y2--;
                        x3--;
                        y4++;
                    } else {
                        y1++;
                        x2++;
                        y3--;
                        x4--;
                    }

                    Polygon pg = new Polygon();
                    pg.addPoint(x1, y1);
                    pg.addPoint(x2, y2);
                    pg.addPoint(x3, y3);
                    pg.addPoint(x4, y4);
                    pg.addPoint(x1, y1);
                    g.fillPolygon(pg);
                }
            }
        }
    }
}
