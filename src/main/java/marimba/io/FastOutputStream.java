package marimba.io;

import java.io.DataOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import marimba.persist.BinaryPersistentState;
import marimba.persist.PersistentObject;
import marimba.persist.PropertyObject;

/**
 * Buffered DataOutput that either grows an in-memory byte array (out is null) or writes to an
 * underlying stream when the buffer fills. Write methods never throw; a failed write only sets
 * error, which flush and close then report as an IOException.
 */
public
class FastOutputStream extends FilterOutputStream implements DataOutput {

    /**
     * The output buffer where data is stored in memory mode.
     */
    protected byte buf[];

    /**
     * The number of valid bytes in the buffer or the number of
     * buffered bytes written to the file ('out' is not null).
     */
    protected int count;

    /**
     * A cached reference to the current output stream.
     */
    public OutputStream out;

    /**
     * Error accumulator (e.g. if write throws exception).
     */
    boolean error;

    /**
     * System dependent line separator.
     */
    private static int lineSeparatorLength;
    /**
     * First one or two chars of line.separator, cast to single bytes so println can store them
     * directly in buf.
     */
    private static byte lineSeparatorChar0;
    private static byte lineSeparatorChar1;
    static {
	String ls = System.getProperty("line.separator");
	lineSeparatorLength = ls.length();
	lineSeparatorChar0 = (byte) ls.charAt(0);
	if (lineSeparatorLength > 1)
	    lineSeparatorChar1 = (byte) ls.charAt(1);
    }

    /**
     * Binary persistent state used by writeObject.
     */
    BinaryPersistentState state;

    /**
     * Constructs a file output stream to write to the specified file
     */
    public
    FastOutputStream(String name) throws IOException {
	// All stream and file constructors use a 4096 byte buffer.
	this(new FileOutputStream(name), 4096);
    }

    /**
     * Constructs a file output stream to write to the specified file
     */
    public
    FastOutputStream(File file) throws IOException {
	this(new FileOutputStream(file), 4096);
    }

    /**
     * Constructs a file output stream to write to the specified file
     */
    public
    FastOutputStream(RandomAccessFile file) throws IOException {
	// Wrapping the file in a RAFOutputStream is what lets seek and getFilePointer cast out back to
	// reach the RandomAccessFile.
	this(new RAFOutputStream(file), 4096);
    }

    /**
     * Constructs a file output buffer around an existing output stream
     */
    public
    FastOutputStream(OutputStream out) {
	this(out, 4096);
    }

    /**
     * Constructs a file output buffer around a existing output stream
     * using the specified buffer size
     */
    public
    FastOutputStream(OutputStream out, int size) {
	super(out);
	// The cached field shadows FilterOutputStream.out; its being null is what selects memory mode
	// everywhere in this class.
	this.out = out;
	this.buf = new byte[size];
    }

    /**
     * Constructs an in-memory output buffer with size 4096
     */
    public
    FastOutputStream() {
	this(4096);
    }

    /**
     * Constructs an in-memory output buffer with size 'size'
     */
    public
    FastOutputStream(int size) {
	// Memory mode: out stays null, so flushBuffer grows buf instead of writing it.
	super(null);
	this.buf = new byte[size];
    }

    /**
     * Constructs an in memory buffer around 'buf'
     */
    public
    FastOutputStream(byte buf[]) {
	super(null);
	// The caller's array is used as is, with count starting at 0; once it fills, a doubled copy
	// replaces it and the caller's array stops being updated.
	this.buf = buf;
    }

    /**
     * Returns whether an error occurred.
     * @see java.io.IOException
     */
    public boolean
    getError() {
	return error;
    }

    /**
     * Writes one byte to the stream, blocking if necessary.
     */
    public final void
    write(int b) {
	// On a full buffer, flushBuffer either writes it out or doubles it, so there is always room
	// for the byte.
	if (count == buf.length)
	    flushBuffer();
	buf[count++] = (byte) b;
    }

    /**
     * Writes len bytes from array starting with index off
     */
    public final void
    write(byte[] b, int off, int len) {
	// Room left in buf; each pass fills it completely, then flushes or grows. For example, with a
	// 4096 buffer holding 4000 bytes, a 200 byte write copies 96, flushes, then copies the last
	// 104.
	int room = buf.length - count;
	while (len > room) {
	    System.arraycopy(b, off, buf, count, room);
	    off += room;
	    len -= room;
	    count += room;
	    flushBuffer();
	    room = buf.length - count;
	}
	if (len > 0) {
	    System.arraycopy(b, off, buf, count, len);
	    count += len;
	}
    }

    /**
     * Flushes the buffer and the underlying output stream.
     *
     * @exception IOException  if an I/O error occurred.
     */
    public final void
    flush() throws IOException {
	// In memory mode flush does nothing but report an error flag set earlier.
	if (out != null) {
	    flushBuffer();
	    out.flush();
	}
	// Errors from earlier buffered writes show up here, not at the write that failed.
	if (error)
	    throw new IOException("output error");
    }

    /**
     * Flush (write) the buffer and reset the position, or grow
     * the buffer in memory mode.
     */
    private void
    flushBuffer() {
	// IN MEMORY MODE
	if (out == null) {
	    // Grow the buffer to twice its size
	    byte[] copy = new byte[buf.length * 2];
	    // Only the count valid bytes are copied; the new array is twice the old length, so 4096
	    // grows to 8192.
	    System.arraycopy(buf, 0, copy, 0, count);

	    buf = copy;
	}

	// STREAM MODE
	else {
	    try {
		out.write(buf, 0, count);
	    } catch (IOException e) {
		error = true;
	    }
	    // The buffer is reset even when the write failed, so bytes from a failed write are dropped
	    // and only the error flag records it.
	    count = 0;
	}
    }

    /**
     * Close write buffer
     */
    public void
    close() throws IOException {
	// STREAM MODE
	if (out != null)
	    super.close();

	// The error flag is sticky, so close reports an error from any earlier write even if closing
	// itself succeeded.
	if (error)
	    throw new IOException("error on close");
    }

    /**
     * Close write stream no flush, just close
     */
    public void
    justClose() {
	try {
	    // Buffered bytes are not written first and are lost; in memory mode out is null.
	    out.close();
	} catch (IOException e) {
	    error = true;
	}
    }

    /**
     * Returns number of bytes written to buffer.
     */
    public int size() {
	// In stream mode count holds only the unflushed bytes, so a size would be meaningless and this
	// throws instead.
	if (out != null)
	    throw new RuntimeException("not a memory stream");
	return count;
    }

    /**
     * Returns backing byte array.  Buffer may be larger than what
     * is currently being returned.
     */
    public byte[] getByteArray() {
	// Valid bytes are only buf[0..count); the array may be longer and is replaced whenever it
	// grows.
	return buf;
    }

    /**
     * Returns a new array with only the valid bytes written to it.
     */
    public byte[] toByteArray() {
	if (out != null)
	    throw new RuntimeException("not a memory stream");
	byte[] bytes = getByteArray();
	byte[] result = new byte[count];
	System.arraycopy(bytes, 0, result, 0, count);
	return result;
    }

    /**
     * Converts the data written to a String (in memory mode).
     */
    public String toString() {
	// Uses the deprecated hibyte constructor: each byte becomes a char with high byte 0.
	if (out == null)
	    return new String(buf, 0, 0, count);
	else
	    return getClass().getName() + "[count=" + count + "]";
    }

    /**
     * Writes a boolean to the underlying output stream as
     * a 1-byte value.
     */
    public final void
    writeBoolean(boolean v) {
	if (count + 1 > buf.length)
	    flushBuffer();
	buf[count++] = (byte)(v ? 1 : 0);
    }

    /**
     * Writes out a byte to the underlying output stream.
     */
    public final void
    writeByte(int b) {
	if (count + 1 > buf.length)
	    flushBuffer();
	buf[count++] = (byte)b;
    }

    /**
     * Writes a short to the underlying output stream.
     */
    public final void
    writeShort(int v) {
	// Multi-byte values are written big-endian, as DataOutput requires. In memory mode the
	// one-time doubling always gives enough room; in stream mode a buffer smaller than the value's
	// width would overflow.
	if (count + 2 > buf.length)
	    flushBuffer();
	buf[count++] = (byte)((v >>> 8) & 0xFF);
	buf[count++] = (byte)((v >>> 0) & 0xFF);
    }

    /**
     * Writes a char as a short to the underlying output stream.
     */
    public final void
    writeChar(int v) {
	if (count + 2 > buf.length)
	    flushBuffer();
	buf[count++] = (byte)((v >>> 8) & 0xFF);
	buf[count++] = (byte)((v >>> 0) & 0xFF);
    }

    /**
     * Writes an int to the underlying output stream.
     */
    public final void
    writeInt(int v) {
	if (count + 4 > buf.length)
	    flushBuffer();
	buf[count++] = (byte)((v >>> 24) & 0xFF);
	buf[count++] = (byte)((v >>> 16) & 0xFF);
	buf[count++] = (byte)((v >>> 8) & 0xFF);
	buf[count++] = (byte)((v >>> 0) & 0xFF);
    }

    /**
     * Writes a long to the underlying output stream, represented by
     * eight bytes of data. The byte order of the long data are
     * highest-order bytes first, "big-endian" order.
     */
    public final void
    writeLong(long v) {
	if (count + 8 > buf.length)
	    flushBuffer();
	buf[count++] = (byte)((v >>> 56) & 0xFF);
	buf[count++] = (byte)((v >>> 48) & 0xFF);
	buf[count++] = (byte)((v >>> 40) & 0xFF);
	buf[count++] = (byte)((v >>> 32) & 0xFF);
	buf[count++] = (byte)((v >>> 24) & 0xFF);
	buf[count++] = (byte)((v >>> 16) & 0xFF);
	buf[count++] = (byte)((v >>>  8) & 0xFF);
	buf[count++] = (byte)((v >>>  0) & 0xFF);
    }

    /**
     * Writes a float to the underlying output stream, represented by
     * four bytes of data. The byte order of the float data are
     * highest-order bytes first, "big-endian" order.
     */
    public final void
    writeFloat(float v) {
        // The float's IEEE 754 bit pattern is stored as a 4 byte big-endian int.
        writeInt(Float.floatToIntBits(v));
    }

    /**
     * Writes a double to the underlying output stream, represented by
     * eight bytes of data. The byte order of the double data are
     * highest-order bytes first, "big-endian" order.
     */
    public final void
    writeDouble(double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Writes out a string as a sequence of bytes.
     */
    public final void
    writeBytes(String s) throws IOException {
        // Each char keeps only its low 8 bits, like DataOutput.writeBytes.
        print(s);
    }

    /**
     * Writes a string out to the underlying output stream as
     * a sequence of characters.
     */
    public final void
    writeChars(String s) throws IOException {
	int len = s.length();
	for (int i = 0 ; i < len ; i++) {
	    int v = s.charAt(i);
	    write((v >>> 8) & 0xFF);
	    write((v >>> 0) & 0xFF);
	}
    }

    /**
     * Write a UTF string
     */
    public final void
    writeUTF(String str) {
	// First pass counts the encoded length so the 2 byte length prefix can be written before the
	// data. Char 0 counts as 2 bytes (modified UTF-8). There is no check that utflen fits in 16
	// bits, so a longer result gets a truncated prefix.
	int strlen = str.length();
	int utflen = 0;

	/* use charAt instead of copying String to char array */
	for (int i = 0; i < strlen; i++) {
	    int c = str.charAt(i);
	    if ((c >= 0x0001) && (c <= 0x007F)) {
		utflen++;
	    } else if (c > 0x07FF) {
		utflen += 3;
	    } else {
		utflen += 2;
	    }
	}

	// Length prefix, high byte first. For example, "é" (0x00E9) gives utflen 2, so the prefix is
	// 0x00 0x02, followed by bytes 0xC3 0xA9.
	write((utflen >>> 8) & 0xFF);
	write((utflen >>> 0) & 0xFF);
	for (int i = 0; i < strlen; i++) {
	    int c = str.charAt(i);
	    if ((c >= 0x0001) && (c <= 0x007F)) {
		write(c);
	    } else if (c > 0x07FF) {
		write(0xE0 | ((c >> 12) & 0x0F));
		write(0x80 | ((c >>  6) & 0x3F));
		write(0x80 | ((c >>  0) & 0x3F));
	    } else {
		write(0xC0 | ((c >>  6) & 0x1F));
		write(0x80 | ((c >>  0) & 0x3F));
	    }
	}
    }

    /**
     * Saves a PropertyObject:
     */
    public final void
    writeObject(PropertyObject obj) {
	// The persistent state is created lazily and then reused for every later writeObject on this
	// stream.
	if (state == null)
	    state = new BinaryPersistentState();

	PersistentObject pobj = state.freeze(obj);
	state.save(this, pobj);
    }

    /**
     * Prints a char.
     */
    public final void
    print(char v) {
	// GROW
	if (count == buf.length)
	    flushBuffer();

	// Only the low 8 bits of the char are stored.
	buf[count++] = (byte)v;
    }

    /**
     * Prints a char and then terminates the line.
     */
    public final void
    println(char v) {
	print(v);
	println();
    }

    /**
     * Prints a string.
     */
    public final void
    print(String string) {
        if (string == null) {
            string = "null";
        }

	// Copies the string in chunks that fit the free space, flushing or growing between chunks, as
	// in write(byte[],int,int). getBytes keeps only the low byte of each char.
	int remem = buf.length - count;
	int length = string.length();
	int offset = 0;
	while (length > remem) {
	    string.getBytes(offset, offset + remem, buf, count);
	    offset += remem;
	    length -= remem;
	    count += remem;
	    flushBuffer();
	    remem = buf.length - count;
	}
	string.getBytes(offset, offset + length, buf, count);
	count += length;
    }

    /**
     * Prints a string and then terminates the line.
     */
    public final void
    println(String string) {
	print(string);
	println();
    }

    /**
     * Prints an object.
     */
    public final void
    print(Object object) {
        print(String.valueOf(object));
    }

    /**
     * Prints an object and then terminates the line.
     */
    public final void
    println(Object object) {
	print(object);
	println();
    }

    /**
     * Print digit - recursive
     */
    private void printDigit(long v) {
	// Most significant digit first, through recursion. For example, 305 prints '3', '0', '5'.
	if (v >= 10) {
	    printDigit(v / 10);
	}
	buf[count++] = (byte) ('0' + (v % 10));
    }

    /**
     * Prints an integer.
     */
    public final void
    print(long v) {
	// GROW
	if (count + 32 > buf.length)
	    flushBuffer();

	long abs;
	if (v < 0) {
	    buf[count++] = '-';
	    // For Long.MIN_VALUE, -v is still negative, so printDigit writes a single character
	    // computed from a negative remainder, not the real digits.
	    abs = -v;
	}
	else
	    abs = v;

	printDigit(abs);
    }

    /**
     * Prints an long and then terminates the line.
     */
    public final void
    println(long v) {
	print(v);
	println();
    }

    /**
     * Terminates the current output line.
     */
    public final void
    println() {
	// GROW
	if (count + 2 >= buf.length)
	    flushBuffer();

	buf[count++] = lineSeparatorChar0;
	if (lineSeparatorLength == 2)
	    buf[count++] = lineSeparatorChar1;
    }

    /**
     * For RAF!!
     */
    public void seek(long where) throws IOException {
	// Buffered bytes must reach the file before the pointer moves, or they would be written at the
	// new position. This only works when out is a RAFOutputStream.
	flush();
	((RAFOutputStream) out).raf.seek(where);
    }

    /**
     * For RAF!!
     */
    public long getFilePointer() throws IOException {
	// The logical position includes bytes that are still buffered and not yet written to the file.
	return ((RAFOutputStream) out).raf.getFilePointer() + count;
    }
}
