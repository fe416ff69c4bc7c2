/*
 * Buffers bytes from an underlying stream, or serves them straight from a caller's array, and
 * decodes DataInput values from them in big-endian order. The DataInput methods report no
 * IOException: a short or failed read returns 0, -1 or null and may set error, which getError
 * reports and close turns into an IOException. All readers share buf, pos and count, and fill
 * compacts and refills the buffer while keeping a marked region that is still within its limit.
 * seek and getFilePointer work only when the stream was built over a RandomAccessFile, since they
 * cast in to RAFInputStream.
 */
package marimba.io;

import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;

import marimba.persist.BinaryPersistentState;
import marimba.persist.PersistentObject;
import marimba.persist.PropertyObject;

public class FastInputStream extends FilterInputStream implements DataInput {

    BinaryPersistentState state;       // Used by readObject

    boolean error;

    /**
     * Bytes from pos to count are unread, and markpos is where reset returns. For the array
     * constructors buf is the caller's array and in is null, so fill never refills or compacts it.
     */
    protected byte buf[];
    protected int count;
    protected int pos;
    protected int markpos;
    private int marklimit;

    public FastInputStream(String file) throws IOException {
	this(new FileInputStream(file), 4096);
    }

    public FastInputStream(File file) throws IOException {
	this(new FileInputStream(file), 4096);
    }

    public FastInputStream(RandomAccessFile in) {
	this(new RAFInputStream(in), 4096);
    }

    public FastInputStream(InputStream in) {
	this(in, 4096);
    }

    public FastInputStream(InputStream in, int buflen) {
	super(in);
	buf = new byte[buflen];
    }

    public FastInputStream(byte inbuf[]) {
	this(inbuf, 0, inbuf.length);
    }

    public FastInputStream(byte inbuf[], int off, int len) {
	super(null);
	buf = inbuf;
	pos = off;
	count = off + len;
    }

    public boolean getError() {
        return error;
    }

    public boolean backup(int n) {
	if (pos >= n) {
	    pos -= n;
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Moves unread bytes, and marked bytes within the mark limit, to the front, then reads once
     * into the free space. Returns false at end
     * of stream, on error, or when the buffer is already full.
     */
    private boolean fill() {
        if (in == null) {
            return false;
        }
	int start = pos;
	// The mark is kept only if it lies behind pos, is within marklimit, and the marked bytes fit.
	// Example: with length 4096, count 4096, pos 4000, markpos 3990 and marklimit 100, start is
	// 3990, so 106 bytes move to the front, pos becomes 10, markpos 0 and count 106, and up to
	// 3990 new bytes are read.
	if (markpos < pos && pos - markpos <= marklimit && count - markpos < buf.length) {
	    start = markpos;
	}
	if (count > start) {
	    System.arraycopy(buf, start, buf, 0, count-start);
	}
	count -= start;
	pos -= start;
	markpos -= start;
	// A mark that lay before the discarded bytes is dropped.
	if (markpos < 0) {
	    markpos = 0;
	    marklimit = 0;
	}
	if (error || count >= buf.length) {
	    return false;
	}
	try {
	    int n = in.read(buf, count, buf.length-count);
	    if (n < 0) {
		return false;
	    }
	    count += n;
	} catch (IOException ex) {
	    error = true;
	    return false;
	}
	return true;
    }

    private boolean fill(int ct) {
	while (count-pos < ct && fill());
	return count-pos >= ct;
    }

    public int read() {
	if (pos < count) {
	    return buf[pos++] & 0xFF;
	}
	if (fill(1)) {
	    return buf[pos++] & 0xFF;
	} else {
	    return -1;
	}
    }

    /**
     * Returns only what is buffered, after at most one fill, so a call may return fewer than
     * length bytes; readFully loops for the rest.
     */
    public int read(byte b[], int offset, int length) {
	int n = count-pos;
	if (n <= 0) {
	    fill();
	    n = count-pos;
	    if (n <= 0) {
		return -1;
	    }
	}
	if (n < length) {
	    length = n;
	}
	System.arraycopy(buf, pos, b, offset, length);
	pos += length;
	return length;
    }

    public long skip(long nln) {
	long len = count - pos;
	if (len <= 0) {
	    fill();
	    len = count - pos;
	    if (len <= 0) {
		return -1;
	    }
	}
	// A skip longer than the buffered bytes discards the buffer and reports only those bytes,
	// leaving callers such as skipBytes to call again.
	if (nln <= len) {
	    pos += nln;
	    return nln;
	}
	pos = 0;
	count = 0;
	long tot = nln - len;
	return len;
    }

    public int available() throws IOException {
	return count - pos + (in != null ? in.available() : 0);
    }

    public void close() throws IOException {
        if (in != null) {
            super.close();
        }
	if (error) {
	    throw new IOException("input error");
	}
    }

    // Implementation of DataInput interface ------------

    public void readFully(byte b[]) {
	readFully(b,0,b.length);
    }

    public void readFully(byte b[], int off, int len) {
	int pos = 0;
	while (pos < len) {
	    int n = read(b, off+pos, len-pos);
	    if (n < 0) {
		error = true;
		return;
	    }
	    pos += n;
	}
    }

    public int skipBytes(int n) {
	int tot = 0;
	while (tot < n) {
	    int t = (int)skip(n - tot);
	    if (t <= 0) {
		break;
	    }
	    tot += t;
	}
	return n;
    }

    public boolean readBoolean() {
	return read() != 0;
    }

    public byte readByte() {
	if (pos < count) {
	    return buf[pos++];
	}
	if (fill(1)) {
	    return buf[pos++];
	} else {
	    return -1;
	}
    }

    public int readUnsignedByte() {
	return read();
    }

    public short readShort() {
	// Multi-byte values are big-endian and return 0, without setting error, when too few bytes
	// remain.
	if (count-pos < 2 && !fill(2)) {
	    return 0;
	}
	return (short)(((buf[pos++] & 255) << 8) + (buf[pos++] & 255));
    }

    public int readUnsignedShort() {
	if (count-pos < 2 && !fill(2)) {
	    return 0;
	}
	return ((buf[pos++] & 255) << 8) + (buf[pos++] & 255);
    }

    public char readChar() {
	if (count-pos < 2 && !fill(2)) {
	    return 0;
	}
	return (char) (((buf[pos++] & 255) << 8) + (buf[pos++] & 255));
    }

    public int readInt() {
	if (count-pos < 4 && !fill(4)) {
	    return 0;
	}
	byte b[] = buf;
	return ((b[pos++] & 255) << 24) + ((b[pos++] & 255) << 16) + ((b[pos++] & 255) << 8) + (b[pos++] & 255);
    }

    public long readLong() {
	if (count-pos < 8 && !fill(8)) {
	    return 0;
	}
	byte b[] = buf;
	return (((long) (b[pos++] & 255)) << 56) + 
	       (((long) (b[pos++] & 255)) << 48) + 
	       (((long) (b[pos++] & 255)) << 40) + 
	       (((long) (b[pos++] & 255)) << 32) + 
	       (((long) (b[pos++] & 255)) << 24) + 
	       (((long) (b[pos++] & 255)) << 16) + 
	       (((long) (b[pos++] & 255)) << 8) + 
	       (((long) (b[pos++] & 255)));
    }

    public float readFloat() {
	return Float.intBitsToFloat(readInt());
    }

    public double readDouble() {
	return Double.longBitsToDouble(readLong());
    }

    char lineBuffer[];

    public String readLine() {
	int len = 0;
	int c;
	char[] lb = lineBuffer;
	if (lb == null) {
	    lb = lineBuffer = new char[128];
	}
	loop:
	while (true) {
	    switch (c = read()) {
	      case -1:
		if (len == 0)
		    return null;
		break loop;
	      case '\n':
		break loop;

	      // A lone carriage return also ends the line. If another byte follows, it is pushed back,
	      // which always succeeds because read has just advanced pos.
	      case '\r':
		if ((c = read()) != '\n' && c != -1)
		    backup(1);
		break loop;
	      default:
		// The line buffer doubles when full and is kept for later calls.
		if (len == lb.length) {
		    lineBuffer = new char[len*2];
		    System.arraycopy(lb, 0, lineBuffer, 0, len);
		    lb = lineBuffer;
		}
		lb[len++] = (char)c;
		break;
	    }
	}
	return new String(lb, 0, len);
    }

    public String readUTF() {
	if (count-pos < 2 && !fill(2)) {
	    return null;
	}
	// The two-byte length counts encoded bytes, not characters: t tracks bytes consumed and i
	// tracks characters stored. Example: bytes C3 A9 hit case 12 and give (0x03 << 6) | 0x29 =
	// 0xE9, with t 2 and i 1.
	int nb = ((buf[pos++] & 255) << 8) + (buf[pos++] & 255);
	char s[] = new char[nb];
	int t = 0;
	int i = 0;
	try {
	    while (t < nb) {
		if (pos == count && !fill(1)) {
		    return null;
		}
		int c = buf[pos++] & 255;
		switch (c >> 4) {
		    case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
		       /* 0xxxxxxx*/
		       t++;
		       s[i++] = (char)c;
		       break;
		    case 12: case 13:
		       /* 110x xxxx   10xx xxxx*/
		       t += 2;
		       if (t > nb) {
			   throw new UTFDataFormatException();
		       }
		       int c2 = read();
		       if ((c2 & 0xC0) != 0x80) {
			   throw new UTFDataFormatException();
		       }
		       s[i++] = (char)(((c & 0x1F) << 6) | (c2 & 0x3F));
		       break;
		    case 14:
		       /* 1110 xxxx  10xx xxxx  10xx xxxx */
		       t += 3;
		       if (t > nb) {
			   throw new UTFDataFormatException();
		       }
		       c2 = read();
		       int c3 = read();
		       if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
			   throw new UTFDataFormatException();
		       }
		       s[i++] = (char)(((c & 0x0F) << 12) |
				       ((c2 & 0x3F) << 6)  |
				       ((c3 & 0x3F) << 0));
		       break;
		    default:
		       /* 10xx xxxx,  1111 xxxx */
		       throw new UTFDataFormatException();
		}
	    }
	    return new String(s, 0, i);
	} catch (IOException ex) {
	    // Malformed sequences throw UTFDataFormatException, which lands here, sets error and
	    // yields null.
	    error = true;
	    return null;
	}
    }

    public PropertyObject readObject() {
	if (state == null) {
	    state = new BinaryPersistentState();
	}
	try {
	    // The BinaryPersistentState is created once and reused; a SyntaxError is printed and marks
	    // the stream as failed.
	    PersistentObject obj = state.loadPersistentObject(this);
	    return state.thaw(obj);
	} catch (SyntaxError ex) {
	    ex.printStackTrace();
	}
	error = true;
	return null;
    }

    public boolean markSupported() {
	return true;
    }

    public void mark(int readLimits) {
	markpos = pos;
	marklimit = readLimits;
    }

    public void reset() {
	pos = markpos;
    }

    /**
     * Clears the buffer so the next read fetches from the new file position.
     */
    public void seek(long offset) throws IOException {
	markpos = 0;
	pos = 0;
	count = 0;
	((RAFInputStream)in).in.seek(offset);
    }

    public long getFilePointer() throws IOException {
	// The file position counts bytes already buffered, so the unread part, count - pos, is
	// subtracted.
	return ((RAFInputStream)in).in.getFilePointer() - (count - pos);
    }
}
