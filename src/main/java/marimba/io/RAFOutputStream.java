/*
 * Adapts a RandomAccessFile to the OutputStream interface, so each write goes directly to the file
 * at its current pointer. seek moves that pointer and getRAF exposes the file; FastOutputStream
 * reads the raf field directly for its own seek and getFilePointer.
 */
package marimba.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public
class RAFOutputStream extends OutputStream {
    RandomAccessFile raf;

    public
    RAFOutputStream(String in) throws IOException {
	this(new File(in));
    }

    public
    RAFOutputStream(File in) throws IOException {
	// Mode "rw" creates the file if it is absent and keeps any existing content.
	this(new RandomAccessFile(in, "rw"));
    }

    public
    RAFOutputStream(RandomAccessFile raf) {
	this.raf = raf;
    }

    public void
    write(int b) throws IOException {
	raf.write(b);
    }
    
    public void
    write(byte[] bytes) throws IOException {
	raf.write(bytes, 0, bytes.length);
    }

    public void
    write(byte[] bytes, int off, int len) throws IOException {
	raf.write(bytes, off, len);
    }

    /**
     * Nothing to flush, since every write has already been handed to the file.
     */
    public void
    flush() throws IOException {
    }

    public void
    close() throws IOException {
	raf.close();
    }

    public void
    seek(long where) throws IOException {
	raf.seek(where);
    }

    public RandomAccessFile
    getRAF() {
	return raf;
    }
}
