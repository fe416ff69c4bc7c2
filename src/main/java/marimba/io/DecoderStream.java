/*
 * Turns text in which each character carries 6 bits, as its value minus a space, back into bytes,
 * the inverse of EncoderStream. Leftover bits stay in value and bits between calls, so single-byte
 * and bulk reads can be mixed. main round-trips a file through both classes.
 */
package marimba.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecoderStream extends FilterInputStream {

    int		value;
    int		bits;

    public DecoderStream(InputStream in) {
	super(in);
    }

    public int read() throws IOException {
	while (bits < 8) {
  	    int c = in.read();
	    if (c < 0)
		return -1;
	    // Each character adds 6 bits, and once 8 are pending the top 8 form a byte, so two
	    // characters give one byte with 4 bits left over.
	    value = (value << 6) | (c - ' ');
	    bits += 6;
	}
	bits -= 8;
	return (value >> bits) & 0xff;
    }

    byte inbuf[];

    public int read(byte buf[], int off, int len) throws IOException {
	int lbits = bits;
	byte tinbuf[] = inbuf;
	// Characters needed for len bytes given the pending bits. For example, len 3 with 4 bits
	// pending asks for (24-4+5)/6 = 4, giving 28 bits, 3 bytes and 4 bits kept. If no whole byte
	// results, the method reads again.
	int n = (len * 8 - lbits + 5) / 6;
	if (tinbuf == null || tinbuf.length < n)
	    inbuf = tinbuf = new byte[n];
	n = in.read(tinbuf, 0, n);
	if (n <= 0)
	    return n;
	int i = 0;
	int j = off;
	int ot = 0;
	int lvalue = value;
	while (i < n) {
	    while (lbits < 8 && i < n) {
		lvalue = (lvalue << 6) | ((tinbuf[i++] & 0xFF) - ' ');
		lbits += 6;
	    }
	    if (lbits >= 8) {
		lbits -= 8;
		ot++;
		buf[j++] = (byte)(lvalue >> lbits);
	    }
	}
	bits = lbits;
	value = lvalue;
	if (ot == 0) {
	    return read(buf, off, len);
	}
	return ot;
    }

    public int available() throws IOException {
        return (in.available() * 6 + bits + 7) / 8; 
    }

    public static void main(String args[]) {
	try {
	    FastInputStream in = new FastInputStream(args[0]);
	    FastOutputStream out = new FastOutputStream();
	    byte buf[] = new byte[4096];
	    int count = in.read(buf, 0, buf.length);
	    while (count > 0) {
		out.write(buf, 0, count);
		count = in.read(buf, 0, buf.length);
	    }
	    in.close();
	    byte rbuf[] = out.toByteArray();
	    byte ob[] = EncoderStream.encode(rbuf, rbuf.length);
	    FastOutputStream eout = new FastOutputStream(args[1]);
	    eout.write(ob, 0, ob.length);
	    eout.close();
	    out = new FastOutputStream(args[2]);
	    in = new FastInputStream(new DecoderStream(new FastInputStream(ob)));
	    count = in.read(buf, 0, buf.length);
	    while (count > 0) {
		out.write(buf, 0, count);
		count = in.read(buf, 0, buf.length);
	    }
	    out.close();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }
}
