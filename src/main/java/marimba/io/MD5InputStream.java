package marimba.io;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import marimba.util.Checksum;

/**
 * Input stream that adds every 64 byte block read to an MD5 digest. The last partial block stays
 * in buf so that getChecksum can finish the digest.
 */
public
class MD5InputStream extends FilterInputStream {
    int[] digest;
    byte[] buf;
    int total;
    int pos;
    int count;

    /**
     * Constructor (default digest).
     */
    public
    MD5InputStream(InputStream in) {
	this(in, Checksum.MD5Digest());
    }

    /**
     * Constructor with digest pre-loaded.
     */
    public
    MD5InputStream(InputStream in, int[] digest) {
	super(in);
	this.digest = digest;
	// Matches the 64 byte block size of MD5, so Checksum.MD5Add is only ever given whole blocks.
	this.buf = new byte[64];
    }

    /**
     * String constructor.
     */
    public
    MD5InputStream(String in) throws IOException {
	this(new FastInputStream(in));
    }

    /**
     * File constructor.
     */
    public
    MD5InputStream(File in) throws IOException {
	this(new FastInputStream(in));
    }

    /**
     * Reads the next byte of data from the input stream. The value
     * byte is returned as an int in the range 0 to 255. If no byte
     * is available because the end of the stream has been reached,
     * the value -1 is returned.
     * <p>
     * Bytes are read through a 64 byte buffer; each full buffer
     * is added to the digest.
     */
    public int
    read() throws IOException {
	if (pos < count) {
	    return buf[pos++] & 0xff;
	}
	else {
	    if (fill()) {
		return buf[pos++] & 0xff;
	    }
	    else {
		return -1;
	    }
	}
    }

    /**
     * Reads up to buffer.length bytes of data from the input stream
     * into an array of bytes.
     *
     * @param buffer the buffer into which the data is read.
     * @return the number of bytes read or <code>-1</code> if
     * the end of the stream has been reached.
     * @exception IOException if an I/O error occurs.
     * @see java.io.InputStream#read()
     */
    public int
    read(byte[] buffer) throws IOException {
	return read(buffer, 0, buffer.length);
    }

    /**
     * Reads up to lenreq bytes of data into an array of bytes from
     * this input stream. If lenreq is zero, then no bytes are read and
     * 0 is returned; otherwise, there is an attempt to read at least
     * one byte. If no byte is available because the stream is at the
     * end of file, the value -1 is returned.
     * <p>
     * The bytes read are added to the digest in 64 byte blocks; a
     * trailing partial block is kept in the internal buffer.
     *
     * @param bytes the buffer into which the data is read.
     * @param offset the start offset of the data.
     * @param lenreq the maximum number of bytes read.
     * @return the number of bytes read or <code>-1</code> if
     * the end of the stream has been reached.
     * @exception IOException if an I/O error occurs.
     * @see java.io.InputStream#read()
     */
    public int
    read(byte[] bytes, int offset, int lenreq) throws IOException {
	// If we have a buffer hanging around use it first
	if (pos < count) {
	    // Bytes already in buf were digested, or are being held for the digest, when they were
	    // first buffered, so they are just handed out here.
	    int len = count - pos;
	    if (len > lenreq) {
		len = lenreq;
	    }
	    System.arraycopy(buf, pos, bytes, offset, len);
	    pos += len;
	    return len;
	}

	// A block that fill completed and that was then fully read is discarded. Its digest was
	// already added.
	if (count == 64) {
	    pos = count = 0;
	}

	// Read some number of bytes
	int len = in.read(bytes, offset, lenreq);
	if (len <= 0) {
	    return (lenreq > 0 ? -1 : 0);
	}
	total += len;

	int lim = len;

	// Fill any left over space in the existing buffer
	if (count > 0 && count < 64) {
	    int need = 64 - count;
	    if (need > lim)
		need = lim;
	    System.arraycopy(bytes, offset, buf, count, need);
	    // pos moves forward with count because these bytes are being returned directly to the
	    // caller and must not be read again from buf.
	    pos += need;
	    count += need;
	    offset += need;
	    lim -= need;

	    if (count == 64) {
		Checksum.MD5Add(buf, 0, digest);
		pos = 0;
		count = 0;
	    }
	    else
		return len;
	}

	// Compute MD5 out of place
	while (lim >= 64) {
	    Checksum.MD5Add(bytes, offset, digest);
	    offset += 64;
	    lim -= 64;
	}

	// Save the rest
	System.arraycopy(bytes, offset, buf, 0, lim);
	count = pos = lim;

	return len;
    }

    boolean fill() throws IOException {
	// A block that fill completed and that was then fully read is discarded. Its digest was
	// already added.
	if (pos == 64) {
	    pos = count = 0;
	}
	int space = 64 - pos;
	int len = in.read(buf, pos, space);
	if (len <= 0) {
	    return false;
	}

	count += len;
	total += len;

	if (count == 64) {
	    Checksum.MD5Add(buf, 0, digest);
	}

	return true;
    }

    /**
     * Skipping is not supported, since skipped bytes would be
     * missing from the digest.
     *
     * @param n the number of bytes to be skipped.
     * @return never returns.
     * @exception IOException always.
     */
    public long
    skip(long n) throws IOException {
	throw new IOException("Can't skip MD5 Streams");
    }

    /**
     * Returns the number of buffered bytes plus the number of bytes
     * available from the underlying stream.
     *
     * @return the number of bytes that can be read from this input
     * stream without blocking.
     */
    public int
    available() throws IOException {
	return count-pos + in.available();
    }

    /**
     * Closes this input stream and releases any system resources
     * associated with the stream. This method simply performs
     * in.close().
     *
     * @exception IOException if an I/O error occurs.
     */
    public void
    close() throws IOException {
	in.close();
    }

    public Checksum
    getChecksum() {
	// Finishes the digest using the partial block still in buf and the total byte count.
	return Checksum.MD5Finish(buf, 0, count, total, digest);
    }

    public int[]
    getDigest() {
	return digest;
    }

    public static
    void main(String[] av) throws IOException {
	byte[] buf = new byte[9009];
	for (int i = 0; i < av.length; i++) {
	    MD5InputStream in = new MD5InputStream(av[i]);
	    while (in.read(buf) >= 0) {
	    }
	    System.out.println("CHECKSUM1: " + in.getChecksum());
	    in.close();

	    FastInputStream in2 = new FastInputStream(av[i]);
	    System.out.println("CHECKSUM2: " + Checksum.MD5(in2));
	    in2.close();
	}
    }
}
