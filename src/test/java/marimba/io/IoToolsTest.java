/*
 * Checks three marimba.io tools against results got another way. The MD5 streams are compared with
 * java.security.MessageDigest over sizes around the 64-byte block boundary. DecoderStream is run
 * through its main on a temp file, and its third file must equal the first. ScannerInputStream's
 * main is fed a fixed stdin, and the counts it prints are checked.
 */
package marimba.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;

public class IoToolsTest {
    /**
     * Builds the lowercase hex digest, two digits per byte; b & 0xff turns a byte such as -1 into
     * 255, printed as ff.
     */
    static String md5(byte[] data) throws Exception {
	StringBuffer str = new StringBuffer();
	for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
	    str.append(String.format("%02x", b & 0xff));
	}
	return str.toString();
    }

    @Test
    public void md5StreamsMatchMessageDigest() throws Exception {
	Random random = new Random(1);
	// The sizes are empty, just below, at and just above one 64-byte block, two whole blocks, and
	// many blocks with a partial last one; the seeded Random makes the data repeatable.
	for (int n : new int[] {0, 63, 64, 65, 128, 1000}) {
	    byte[] data = new byte[n];
	    random.nextBytes(data);
	    String want = md5(data);

	    // Mixed reads: single bytes, then chunks of 1 to 70 bytes, to the end.
	    MD5InputStream in = new MD5InputStream(new ByteArrayInputStream(data));
	    byte[] buf = new byte[70];
	    int step = 1;
	    // Every third step reads a single byte, and the other steps read up to step bytes; step
	    // climbs 1, 2 ... 70 and then wraps to 1. The loop ends only on -1.
	    while (((step % 3 == 0) ? in.read() : in.read(buf, 0, step)) >= 0) {
		step = step % 70 + 1;
	    }
	    assertEquals("in " + n, want, in.getChecksum().toString());

	    // A whole 64 byte block read at once and then EOF.
	    in = new MD5InputStream(new ByteArrayInputStream(data));
	    while (in.read(new byte[64]) >= 0) {
	    }
	    assertEquals("blocks " + n, want, in.getChecksum().toString());

	    MD5OutputStream out = new MD5OutputStream(new ByteArrayOutputStream());
	    // For n = 63 the writes are bytes 0..20 at once, 21..30 one by one, and 31..62 at once (63
	    // - 31 = 32 bytes); for n = 0 all three are empty.
	    out.write(data, 0, n / 3);
	    for (int i = n / 3; i < n / 2; i++) {
		out.write(data[i]);
	    }
	    out.write(data, n / 2, n - n / 2);
	    assertEquals("out " + n, want, out.getChecksum().toString());
	}
    }

    @Test
    public void decoderStreamGivesBackTheInput() throws Exception {
	File dir = Files.createTempDirectory("codec").toFile();
	byte[] data = new byte[20000];
	new Random(2).nextBytes(data);
	Files.write(new File(dir, "in").toPath(), data);
	DecoderStream.main(new String[] {dir + "/in", dir + "/enc", dir + "/out"});
	assertArrayEquals(data, Files.readAllBytes(new File(dir, "out").toPath()));
    }

    @Test
    public void scannerCountsTokensAndLines() throws Exception {
	// Both streams are put back in the finally block, so a main that throws does not leave later
	// tests redirected.
	InputStream stdin = System.in;
	PrintStream stdout = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	System.setIn(new ByteArrayInputStream("a = \"s t\" # comment\n{x, 12}\n".getBytes()));
	System.setOut(new PrintStream(out));
	try {
	    ScannerInputStream.main(new String[0]);
	} finally {
	    System.setIn(stdin);
	    System.setOut(stdout);
	}
	// The expected 8 tokens are a, =, "s t", {, x, the comma, 12 and }, with the quoted string as
	// one token and the comment dropped.
	assertTrue(out.toString(), out.toString().contains("tokens=8"));
	assertTrue(out.toString(), out.toString().contains("lines=2"));
    }
}
