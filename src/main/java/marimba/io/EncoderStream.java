/*
 * Writes each byte as printable characters carrying 6 bits apiece, a space plus the bit value,
 * keeping leftover bits in value and bits between writes. finish, which close calls, pads the last
 * partial group with zero bits, so the output is complete only after finish.
 */
package marimba.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EncoderStream extends FilterOutputStream {

    int		value;
    int		bits;

    public EncoderStream(OutputStream out) {
	super(out);
    }

    public static byte[] encode(byte buf[], int n) {
	// Output size: 3 bytes give (24+5)/6 = 4 characters, and 1 byte gives 2, the second one
	// padded.
	byte b[] = new byte[(n * 8 + 5) / 6];
	FastOutputStream out = new FastOutputStream(b);
	try {
	    EncoderStream eout = new EncoderStream(out);
	    eout.write(buf, 0, n);
	    eout.close();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
	return b;
    }

    byte buf[] = new byte[1024];

    public void write(byte buf[], int off, int n) throws IOException {
	int i;
	int lbits = bits;
	int lvalue = value;
	byte tbuf[] = this.buf;
	int pos = 0;
	for(i = 0; i++ < n; ) {
	    lvalue = (lvalue << 8) | (buf[off++] & 0xFF);
	    lbits += 8;
	    while (lbits >= 6) {
		lbits -= 6;
		tbuf[pos++] = (byte)(' ' + ((lvalue >> lbits) & 0x3f));
		// Characters are staged in a 1024-byte buffer and flushed when it is full and at the end
		// of each call.
		if (pos == tbuf.length) {
		    out.write(tbuf, 0, pos);
		    pos = 0;
		}
	    }
	}
	bits = lbits;
	value = lvalue;
	if (pos > 0)
    	    out.write(tbuf, 0, pos);
    }

    public void write(byte buf[]) throws IOException {
	write(buf, 0, buf.length);
    }

    public void write(int b) throws IOException {
	value = (value << 8) | (b & 0xFF);
	bits += 8;
	while (bits >= 6) {
	    bits -= 6;
	    out.write(' ' + ((value >> bits) & 0x3f));
	}
    }

    public void finish() throws IOException {
	if (bits > 0) {
	    out.write(' ' + ((value << (6-bits)) & 0x3f));
	    bits = 0;
	}
	out.flush();
    }

    public void close() throws IOException {
	finish();
	out.close();
    }
}
