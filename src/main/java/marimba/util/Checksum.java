package marimba.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * MD5 checksums. The digest is kept as an int[4] chaining state that MD5Add
 * updates one 64 byte block at a time; MD5Finish pads the tail and returns
 * the checksum without changing the state.
 */
public class Checksum {
    static final int[] S = {
	7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
	5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
	4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
	6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21 };
    static final int[] T = new int[64];
    static {
	for (int i = 0; i < 64; i++) {
	    // Each entry is the integer part of |sin(i + 1)| times 2^32. The int cast keeps the low 32
	    // bits, so entries above 2^31 - 1 become negative ints with the same bits.
	    T[i] = (int)(long)(Math.abs(Math.sin(i + 1)) * 4294967296.0);
	}
    }

    byte[] value;

    Checksum(byte[] value) {
	this.value = value;
    }

    /**
     * The initial chaining state.
     */
    public static int[] MD5Digest() {
	return new int[] { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
    }

    /**
     * Adds the 64 byte block at buf[off] to the state.
     */
    public static void MD5Add(byte[] buf, int off, int[] state) {
	int[] x = new int[16];
	for (int i = 0; i < 16; i++, off += 4) {
	    // Words are little-endian: bytes 01 02 03 04 give 0x04030201.
	    x[i] = (buf[off] & 0xff) | ((buf[off+1] & 0xff) << 8) |
		((buf[off+2] & 0xff) << 16) | ((buf[off+3] & 0xff) << 24);
	}
	int a = state[0], b = state[1], c = state[2], d = state[3];
	for (int i = 0; i < 64; i++) {
	    int f, g;
	    if (i < 16) {
		f = (b & c) | (~b & d);
		g = i;
	    } else if (i < 32) {
		f = (d & b) | (~d & c);
		// Rounds two to four read the 16 words in a permuted order; for i = 16 this picks word 1.
		g = (5 * i + 1) & 15;
	    } else if (i < 48) {
		f = b ^ c ^ d;
		g = (3 * i + 5) & 15;
	    } else {
		f = c ^ (b | ~d);
		g = (7 * i) & 15;
	    }
	    int t = d;
	    d = c;
	    c = b;
	    b += Integer.rotateLeft(a + f + T[i] + x[g], S[i]);
	    a = t;
	}
	state[0] += a;
	state[1] += b;
	state[2] += c;
	state[3] += d;
    }

    /**
     * Pads the count bytes at buf[off], the tail of total bytes, and returns
     * the checksum. The state itself is left as it is.
     */
    public static Checksum MD5Finish(byte[] buf, int off, int count, int total, int[] state) {
	int[] s = state.clone();
	// The tail needs the 0x80 byte plus 8 length bytes. 55 bytes fit one block (55 + 1 + 8 = 64),
	// and 56 need two.
	byte[] tail = new byte[(count < 56) ? 64 : 128];
	System.arraycopy(buf, off, tail, 0, count);
	tail[count] = (byte)0x80;
	// total is read as unsigned, so lengths up to 2^32 - 1 bytes are encoded. The bit count is
	// stored little-endian in the last 8 bytes.
	long bits = (total & 0xffffffffL) << 3;
	for (int i = 0; i < 8; i++) {
	    tail[tail.length - 8 + i] = (byte)(bits >>> (8 * i));
	}
	for (int i = 0; i < tail.length; i += 64) {
	    MD5Add(tail, i, s);
	}
	byte[] value = new byte[16];
	for (int i = 0; i < 16; i++) {
	    // The output is each state word little-endian, word 0 first.
	    value[i] = (byte)(s[i >> 2] >>> (8 * (i & 3)));
	}
	return new Checksum(value);
    }

    /**
     * The checksum of everything left in the stream.
     */
    public static Checksum MD5(InputStream in) throws IOException {
	int[] state = MD5Digest();
	byte[] buf = new byte[64];
	int total = 0;
	int count = 0;
	int n;
	// A read may return fewer bytes, so a block is hashed only once 64 have gathered. The loop
	// ends at -1, since the requested length is never 0.
	while ((n = in.read(buf, count, 64 - count)) > 0) {
	    total += n;
	    count += n;
	    if (count == 64) {
		MD5Add(buf, 0, state);
		count = 0;
	    }
	}
	return MD5Finish(buf, 0, count, total, state);
    }

    public String toString() {
	StringBuffer str = new StringBuffer();
	for (int i = 0; i < value.length; i++) {
	    // The masks make negative bytes give two lowercase hex digits each.
	    str.append(Character.forDigit((value[i] >> 4) & 15, 16));
	    str.append(Character.forDigit(value[i] & 15, 16));
	}
	return str.toString();
    }
}
