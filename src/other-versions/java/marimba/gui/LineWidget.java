/*
 * Draws a straight line across the widget's bounds, either flat in the foreground colour or as a
 * 3D groove edged with darker and brighter shades of the background. The line can be horizontal,
 * vertical or diagonal. Orientation and diagonal direction are stored as the integer codes
 * registered in the two Options tables, which getProperties and setProperties use to map them to
 * and from names. Each setter ignores a code outside those tables and repaints only when the value
 * changes. paint first computes two endpoints, or four corners for a diagonal band, and then takes
 * the flat or the 3D drawing path.
 */
package marimba.gui;

import java.awt.Graphics;
import java.awt.Polygon;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**************************************************************************/
public class LineWidget extends ShapeWidget {

	/**
	 * Maps each orientation name to the code held in orientation; setOrientation accepts only
	 * these three codes.
	 */
	public static Options orientationOptions = new Options();
	static {
		orientationOptions.add("horizontal", 21);
		orientationOptions.add("vertical", 20);
		orientationOptions.add("diagonal", 46);
	};
	/**
	 * Direction names for a diagonal line: "up" runs from bottom-left to top-right, and "down"
	 * runs from top-left to bottom-right.
	 */
	public static Options diagonalOptions;
	static {
		diagonalOptions = new Options();
		diagonalOptions.add("down", 18);
		diagonalOptions.add("up", 17);
	};
	public int orientation;
	public int diagonal;
	public int lineWidth;
	public boolean threeD;

	/**************************************************************************/
	public LineWidget() {
		super();
		orientation = 21;
		diagonal = 18;
		lineWidth = 3;
		threeD = true;
		// A fresh line draws only its edges; the 3D hilite fill stays off until filled is set.
		filled = false;
	}
	/**************************************************************************/
	public void getProperties(PropertyList pl) {
		super.getProperties(pl);
		// Each write passes the same default that setProperties falls back to when it reads the
		// key back.
		pl.setOption("orientation", orientationOptions, orientation, 21);
		pl.setOption("diagonal", diagonalOptions, diagonal, 18);
		pl.setInteger("linewidth", lineWidth, 1);
		pl.setBoolean("3D", threeD, true);
	}
	/**************************************************************************/
	public void setProperties(PropertyList pl) {
		super.setProperties(pl);
		orientation = pl.getOption("orientation", orientationOptions, 21);
		diagonal = pl.getOption("diagonal", diagonalOptions, 18);
		lineWidth = pl.getInteger("linewidth", 1);
		threeD = pl.getBoolean("3D", true);
	}
	/**************************************************************************/
	public Options getOrientationOptions() {
		return orientationOptions;
	}
	/**************************************************************************/
	public int getOrientation() {
		return orientation;
	}
	/**************************************************************************/
	public void setOrientation(int o) {
		if (o != orientation) {
			if (o != 21
			    && o != 20
			    && o != 46) return; // illegal value!
			orientation = o;
			repaint();
		}
	}
	/**************************************************************************/
	public Options getDiagonalOptions() {
		return diagonalOptions;
	}
	/**************************************************************************/
	public int getDiagonal() {
		return diagonal;
	}
	/**************************************************************************/
	public void setDiagonal(int d) {
		if (diagonal != d) {
			if (d != 17
			    && d != 18) return; // illegal value!
			diagonal = d;
			// The diagonal direction changes nothing on screen unless the line is diagonal, so
			// other orientations skip the repaint.
			if (orientation == 46) repaint();
		}
	}
	/**************************************************************************/
	public int getLineWidth() {
		return lineWidth;
	}
	/**************************************************************************/
	public void setLineWidth(int lw) {
		if (lineWidth != lw) {
			// Widths below one are raised to one, so a request of 0 or a negative value stores 1.
			lw = Math.max(1, lw);
			lineWidth = lw;
			repaint();
		}
	}
	/**************************************************************************/
	public boolean is3D() {
		return threeD;
	}
	/**************************************************************************/
	public void set3D(boolean f) {
		if (threeD != f) {
			threeD = f;
			repaint();
		}
	}
	/**************************************************************************/
	public void paint(Graphics g) {
		// Nothing is drawn while the inherited line flag is off.
		if (!line) return;
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0, x4 = 0, y4 = 0;
		switch (orientation) {
		// Any unrecognised orientation code lands here and draws horizontally; the ends reach
		// lineWidth past each side, so the line spans the full width.
		default: // horizontal
			x1 = -lineWidth;
			y1 = y2 = height / 2;
			x2 = width + lineWidth;
			break;
		case 20: // vertical
			x1 = x2 = width / 2;
			y1 = -lineWidth;
			y2 = height + lineWidth;
			break;
		case 46: // diagonal
			// w is the offset, derived from lineWidth, by which the band's corners are pulled in
			// from the widget's corners to give the band its thickness.
			int w = (int)(lineWidth * Math.cos(45.0));
			if (diagonal == 17) {
				x1 = 0; y1 = height - w;
				x2 = w; y2 = height;
				x3 = width; y3 = w;
				x4 = width - w; y4 = 0;
			}
			else {
				x1 = w; y1 = 0;
				x2 = 0; y2 = w;
				x3 = width - w; y3 = height;
				x4 = width; y4 = height - w;
			}
			break;
		}
		g.setColor(foreground);
		if (!threeD) {
			if (orientation == 46) {
				Polygon p = new Polygon();
				p.addPoint(x1, y1);
				p.addPoint(x2, y2);
				p.addPoint(x3, y3);
				p.addPoint(x4, y4);
				p.addPoint(x1, y1);
				g.fillPolygon(p);
			}
			else {
				// Strokes are added alternately on the centre line and on either side of it, so
				// the flat line grows around the centre; for lineWidth 3 the loop draws at offsets
				// 0, -1 and +1.
				int t = 0;
				for (int i = 0; i < lineWidth; i++) {
					if (i % 2 == 0) {
						g.drawLine(x1 + t, y1 + t, x2 + t, y2 + t);
						t++;
					}
					else {
						g.drawLine(x1 - t, y1 - t, x2 - t, y2 - t);
					}
				}
			}
		}
		else {
			if (orientation == 46) {
				// The dark edges meet at the first corner and the bright edges at the third, which
				// gives the band a sunken look.
				g.setColor(background.darker().darker());
				g.drawLine(x1, y1, x2, y2);
				g.drawLine(x1, y1, x4, y4);
				g.setColor(background.brighter());
				g.drawLine(x2, y2, x3, y3);
				g.drawLine(x3, y3, x4, y4);
				if (filled) {
					g.setColor(hilite);
					// Each corner moves one pixel inward so the fill stays inside the drawn edges.
					if (diagonal == 17) {
						x1++;
						y2--;
						x3--;
						y4++;
					}
					else {
						y1++;
						x2++;
						y3--;
						x4--;
					}
					Polygon p = new Polygon();
					p.addPoint(x1, y1);
					p.addPoint(x2, y2);
					p.addPoint(x3, y3);
					p.addPoint(x4, y4);
					p.addPoint(x1, y1);
					g.fillPolygon(p);
				}
				return;
			}
			// The groove is a box from halfWidth above to halfWidth below the centre, with dark
			// top and left edges and bright bottom and right edges.
			int halfWidth = lineWidth / 2;
			if (orientation == 21) {
				g.setColor(background.darker().darker());
				g.drawLine(0, y1 - halfWidth, width - 1, y2 - halfWidth);
				g.drawLine(0, y1 - halfWidth, 0, y2 + halfWidth);
				g.setColor(background.brighter());
				g.drawLine(0, y1 + halfWidth, width - 1, y2 + halfWidth);
				g.drawLine(width - 1, y2 + halfWidth, width - 1, y2 - halfWidth);
				if (filled) {
					g.setColor(hilite);
					// The fill starts one pixel inside the top edge. For lineWidth 3, halfWidth is
					// 1 and a 1-pixel strip is filled on the centre row; for lineWidth 4, a
					// 3-pixel strip starts one row above the centre.
					g.fillRect(1, y1 - halfWidth + 1, (width - 2), lineWidth - (lineWidth % 2 == 0 ? 1 : 2));
				}
			}
			else {
				// The vertical groove mirrors the horizontal one, with dark left and top edges and
				// bright right and bottom edges.
				g.setColor(background.darker().darker());
				g.drawLine(x1 - halfWidth, 0, x2 - halfWidth, height - 1);
				g.drawLine(x1 - halfWidth, 0, x1 + halfWidth, 0);
				g.setColor(background.brighter());
				g.drawLine(x1 + halfWidth, 0, x2 + halfWidth, height - 1);
				g.drawLine(x2 + halfWidth, height - 1, x2 - halfWidth, height - 1);
				if (filled) {
					g.setColor(hilite);
					g.fillRect(x1 - halfWidth + 1, 1, lineWidth - (lineWidth % 2 == 0 ? 1 : 2), height - 2);
				}
			}
		}
	}
	/**************************************************************************/
}
/**************************************************************************/
