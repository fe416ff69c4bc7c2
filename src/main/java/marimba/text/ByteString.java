package marimba.text;

/**
 * The ByteString class is used for parsing sequences of bytes.
 * 
 * 
 * @see java.lang.String
 */
public class ByteString {
    /**
     * the array of bytes which defines this string. Although the array may
     * appear long, only bytes offsets through length are valid. This allows
     * ByteStrings to point to longer arrays, for efficiency.
     */
    public byte[] data;

    /**
     * the offset in <b>data </b> at which this string begins.
     */
    public int off;

    /**
     * the length of this string
     */
    public int length;

    /** empty ByteString constructor */
    public ByteString() {
        // Empty string: length 0, with a 16-byte array.
        data = new byte[16];
    }

    /**
     * Creates a new ByteString.
     * 
     * @param b
     *            the byte array defining the string
     * @param off
     *            the offset in <b>b </b> at which this string begins.
     * @param length
     *            the length of this string
     */
    public ByteString(byte[] b, int off, int length) {
        set(b, off, length);
    }

    public ByteString(String s) {
        length = s.length();
        data = new byte[length];
        // The char-based getBytes keeps only the low 8 bits of each char.
        s.getBytes(0, length, data, 0);
    }

    public void set(byte[] b, int off, int length) {
        this.data = b;
        this.off = off;
        this.length = length;
    }

    public int hashCode() {
        int h = 0;
        int o = off;
        int l = length;
        byte[] d = data;
        while (--l >= 0) {
            // Only the length bytes from off are hashed, so equal contents give equal hashes
            // whatever their offset. For "AB": (65 << 2) + 66 = 326.
            h = (h << 2) + d[o++];
        }
        return h;
    }

    public boolean equals(Object x) {
        if (x == this) {
            return true;
        }
        if (x instanceof ByteString) {
            ByteString b = (ByteString) x;
            if (b.length != length)
                return false;
            // Backing arrays and offsets may differ; only the bytes in range are compared.
            int aoff = off;
            int boff = b.off;
            int l = length;
            byte[] aval = data;
            byte[] bval = b.data;
            while (--l >= 0) {
                if (aval[aoff++] != bval[boff++])
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Searches for the last occurrence of a character.
     * 
     * @param x
     *            the character to look for
     * @return the last index of the character, or -1 if not found.
     */
    public int rindex(int x) {
        // Scans backward over the valid bytes only. Bytes are signed, so x above 127 never
        // matches.
        for (int i = off + length; --i >= off;) {
            if (data[i] == x) {
                // The result is relative to off, not an index into data.
                return i - off;
            }
        }
        return -1;
    }

    /**
     * Appends a String to this ByteString. A new ByteString is created by this
     * object.
     * 
     * @param s
     *            the String to append.
     * @return a new ByteString holding the concatenation.
     */
    public ByteString append(String s) {
        byte[] b = new byte[length + s.length()];
        // Copies into a new array, so this string and its backing array are left unchanged.
        System.arraycopy(data, off, b, 0, length);
        s.getBytes(0, s.length(), b, length);
        return new ByteString(b, 0, b.length);
    }

    public String toString() {
        return getClass().getName() + "[off=" + off + ", length = " + length
                + ", value = " + new String(data, 0, off, length) + "]";
    }

}
