package marimba.io;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import marimba.util.Checksum;

/**
 * Output stream that computes an MD5 digest of the data written.
 * Data is passed on in 64 byte blocks; a trailing partial block
 * is kept in buf until close.
 */
public
class MD5OutputStream extends FilterOutputStream {
    /**
     * Output stream that digests and writes data in whole 64 byte blocks. The trailing partial
     * block is written only at close.
     */
    int[] digest;
    byte[] buf;
    int total;
    int count; // fill pointer

    /**
     * Constructor (default digest).
     */
    public
    MD5OutputStream(OutputStream out) {
	this(out, Checksum.MD5Digest(), 0);
    }

    /**
     * Constructor with digest pre-loaded.
     */
    public
    MD5OutputStream(OutputStream out, int[] digest, int total) {
	super(out);
	this.digest = digest;
	this.total = total;
	this.buf = new byte[64];
    }

    /**
     * String constructor.
     */
    public
    MD5OutputStream(String in) throws IOException {
	this(new FastOutputStream(in));
    }

    /**
     * File constructor.
     */
    public
    MD5OutputStream(File in) throws IOException {
	this(new FastOutputStream(in));
    }

    /**
     * Writes the specified byte to this output stream.
     * The byte is buffered; each full 64 byte block is added to
     * the digest and written to the underlying stream.
     *
     * @param b the byte to write.
     * @exception IOException if an I/O error occurs.
     */
    public void
    write(int b) throws IOException {
	total++;
	buf[count++] = (byte) b;
	if (count == 64) {
	    Checksum.MD5Add(buf, 0, digest);
	    out.write(buf, 0, 64);
	    count = 0;
	}
    }

    /**
     * Writes buffer.length bytes to this output stream
     */
    public void
    write(byte[] buffer) throws IOException {
	write(buffer, 0, buffer.length);
    }

    /**
     * Writes lenreq bytes to this output stream, starting at offset
     */
    public void
    write(byte[] bytes, int offset, int lenreq) throws IOException {
	// total counts every byte passed in, including bytes still held in buf.
	total += lenreq;

	// Complete the partial block in the buffer
	if (count > 0 && count + lenreq >= 64) {
	    int need = 64 - count;
	    System.arraycopy(bytes, offset, buf, count, need);
	    lenreq -= need;
	    offset += need;
	    Checksum.MD5Add(buf, 0, digest);
	    out.write(buf, 0, 64);
	    count = 0;
	}

	// Compute MD5 out of place
	int start = offset;
	int lim = lenreq;
	while (lim >= 64) {
	    Checksum.MD5Add(bytes, offset, digest);
	    offset += 64;
	    lim -= 64;
	}

	// Write out any large blocks
	if (start < offset) {
	    out.write(bytes, start, offset - start);
	}

	// Save the rest
	if (lim > 0) {
 	    System.arraycopy(bytes, offset, buf, count, lim);
 	    count += lim;
	}
    }

    /**
     * Writes any buffered bytes and closes the underlying stream.
     *
     * @exception IOException if an I/O error occurs.
     */
    public void
    close() throws IOException {
	// Writes the held partial block; getChecksum still works after close, since buf and count are
	// left as they are.
	out.write(buf, 0, count);
	out.close();
    }

    public Checksum
    getChecksum() {
	return Checksum.MD5Finish(buf, 0, count, total, digest);
    }

    public int[]
    getDigest() {
	return digest;
    }

    public static
    void main(String[] av) throws IOException {
	byte[] buf = new byte[10240];
	for (int i = 0; i < av.length; i++) {
	    MD5InputStream in = new MD5InputStream(av[i]);
	    MD5OutputStream out = new MD5OutputStream("tmp");

	    int len = 0;
	    while ((len = in.read(buf)) >= 0) {
		out.write(buf, 0, len);
	    }

	    System.out.println("CHECKSUM1: " + in.getChecksum());
	    System.out.println("CHECKSUM2: " + out.getChecksum());
	    in.close();
	    out.close();

	    FastInputStream in2 = new FastInputStream(av[i]);
	    System.out.println("CHECKSUM3: " + Checksum.MD5(in2));
	    in2.close();
	}
    }
}
