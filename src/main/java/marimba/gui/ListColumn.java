/*
 * Holds one list column's left edge x, its width and its label text.
 */
package marimba.gui;

class ListColumn {
	public int x, width;
	public String lbl;
}
