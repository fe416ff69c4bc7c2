/*
 * Exercises FileSystem in a temporary folder: the readonly command through main, touch, recursive
 * removal with and without the boolean flag, and exact and partial find.
 */
package marimba.desktop;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads POSIX permissions, so these checks need a file system that supports them.
     */
    static boolean ownerWrite(File f) throws Exception {
	return Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OWNER_WRITE);
    }

    @Test public void commandSetsAndClearsReadonly() throws Exception {
	File f = tmp.newFile("f");
	// With a second argument the file becomes read-only; with the path alone it is writable again.
	FileSystem.main(new String[] {f.getPath(), "x"});
	assertFalse(ownerWrite(f));
	FileSystem.main(new String[] {f.getPath()});
	assertTrue(ownerWrite(f));
    }

    @Test public void removeTreeAndTouch() throws Exception {
	File dir = tmp.newFolder("a", "b");
	File f = new File(dir, "c");
	FileSystem.createFile(f).close();
	// An old modification time is set first so that the change made by touch can be seen.
	assertTrue(f.setLastModified(1000000000L));
	assertTrue(FileSystem.touch(f));
	assertTrue(f.lastModified() > 1000000000L);
	assertFalse(FileSystem.touch(new File(dir, "missing")));

	File top = new File(tmp.getRoot(), "a");
	assertTrue(FileSystem.remove(top));
	assertFalse(top.exists());

	FileSystem.createFile(f).close();
	assertTrue(FileSystem.remove(top, true));
	// The removal with true may finish later, so the test waits up to 100 × 50 ms = 5 s for the
	// folder to go.
	for (int i = 0; i < 100 && top.exists(); i++) {
	    Thread.sleep(50);
	}
	assertFalse(top.exists());
    }

    @Test public void findExactAndPartial() throws Exception {
	File f = new File(tmp.getRoot(), "x/y/name.txt");
	FileSystem.createFile(f).close();
	String root = tmp.getRoot().getPath();
	Vector exact = FileSystem.find(root, "name.txt", true);
	assertEquals(1, exact.size());
	assertEquals(f.getPath(), exact.elementAt(0));
	assertEquals(f.getPath(), FileSystem.find(root, "ame", false).elementAt(0));
	// An exact search for a partial name gives null, not an empty Vector.
	assertNull(FileSystem.find(root, "ame", true));
    }
}
