/*
 * Adapts a RandomAccessFile to the InputStream interface by passing reads, skip, available and
 * close straight to the file, starting at its current file pointer.
 */
package marimba.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public
class RAFInputStream extends InputStream {
    RandomAccessFile in;

    public
    RAFInputStream(RandomAccessFile in) {
	this.in = in;
    }

    public int
    read() throws IOException {
	return in.read();
    }

    public int
    read(byte[] bytes) throws IOException {
	int len = in.read(bytes, 0, bytes.length);
	// A zero or negative count becomes -1 only when bytes were requested, so an empty array still
	// returns 0.
	if (len <= 0 && bytes.length > 0)
	    return -1;
	else
	    return len;
    }

    public int
    read(byte[] bytes, int off, int len) throws IOException {
	int l = in.read(bytes, off, len);
	if (l <= 0 && len > 0)
	    return -1;
	else
	    return l;
    }

    public long
    skip(long n) throws IOException {
	return in.skipBytes((int) n);
    }

    public int
    available() throws IOException {
	// Bytes left between the file pointer and the file's end, narrowed to int.
	return (int) (in.length() - in.getFilePointer());
    }

    public void
    close() throws IOException {
	in.close();
    }
}
