package marimba.text;

import java.awt.Font;
import java.util.Hashtable;

class FontFamily {
    public static final int PLAIN = Font.PLAIN;

    public static final int BOLD = Font.BOLD;

    public static final int ITALIC = Font.ITALIC;

    public static final int EMBOSS = 4;

    /**
     * One FontFamily per name, shared by all callers and created on first lookup.
     */
    static Hashtable families = new Hashtable();

    /**
     * Returns a <code>FontFamily</code> instance with the specified
     * family name.
     * 
     * @param nm
     *            the name of the font family
     * @return the family with the specified name
     */
    public static FontFamily lookup(String nm) {
        FontFamily f = (FontFamily) families.get(nm);
        if (f == null) {
            f = new FontFamily(nm);
            families.put(nm, f);
        }
        return f;
    }

    String name;

    /**
     * Maps a point size to a slot in faces. 0 means no slot yet, which is why slots start at 1.
     */
    byte[] sizes = new byte[0];

    DeviceFont faces[][]; // size slot/style index

    int nextSlot = 1;

    /**
     * Create a new <code>FontFamily</code> instance with the
     * specified family name.
     * 
     * @param nm
     *            the name of the font family
     */
    FontFamily(String nm) {
        name = nm;
        try {
            faces = new DeviceFont[0][4];
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a font with the specified size and style.
     * 
     * @param size
     *            the font size
     * @param style
     *            the font style: PLAIN, BOLD, ITALIC, or EMBOSS
     * @return The font with the specified size and style
     */
    final DeviceFont getFont(int size, int style) {
        // Only the PLAIN, BOLD and ITALIC bits select a face. EMBOSS is dropped, so an embossed
        // request returns the plain-bit face.
        int stidx = style & 3;

        if (size >= sizes.length) {
            // Grows so that size itself is a valid index.
            byte[] t = new byte[size + 1];
            System.arraycopy(sizes, 0, t, 0, sizes.length);
            sizes = t;
        }

        int index = sizes[size];

        if (index == 0) {
            index = nextSlot++;
            sizes[size] = (byte) index;

            if (index >= faces.length) {
                // Grows with five spare slots, so new sizes do not copy every time.
                DeviceFont[][] t = new DeviceFont[index + 5][];
                System.arraycopy(faces, 0, t, 0, faces.length);
                faces = t;
            }

            faces[index] = new DeviceFont[4];
        }

        DeviceFont f = faces[index][stidx];
        if (f == null) {
            f = faces[index][stidx] = new DeviceFont(name, stidx, size);
        }
        return f;
    }
}
