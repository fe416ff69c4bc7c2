/*
 * Encodes a hand-written text form of a presentation to binary with TextPersistentState's main and
 * loads it back as widgets. It then decodes and re-encodes the binary, which must reproduce the
 * first binary byte for byte. A second test checks that hex byte literals may hold spaces and
 * newlines or be empty.
 */
package marimba.persist;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import marimba.gui.Presentation;
import marimba.io.FastInputStream;
import marimba.gui.Widget;

public class TextPersistentStateTest {
    @Test
    public void encodeAndDecodeKeepEqualWidgetsApart() throws Exception {
	File dir = Files.createTempDirectory("tps").toFile();
	FileWriter w = new FileWriter(new File(dir, "in.txt"));
	// The two check boxes have identical fields, so encoding must not fold them into one shared
	// object.
	w.write("{class=\"marimba.gui.Presentation\",width=200,height=100,widgets=[2,\n"
		+ "{class=\"marimba.gui.CheckBoxWidget\",x=5,y=5,width=80,height=20,label=\"same\"},\n"
		+ "{class=\"marimba.gui.CheckBoxWidget\",x=5,y=5,width=80,height=20,label=\"same\"}]}\n");
	w.close();
	TextPersistentState.main(new String[] {"-encode", dir + "/in.txt", dir + "/out.gui"});
	Presentation pres = Presentation.getPresentation(new File(dir, "out.gui").toURI().toURL());
	Widget[] widgets = pres.widgets;
	assertEquals(2, pres.nwidgets);
	// Equal content must still give two distinct widget objects after loading.
	assertNotSame(widgets[0], widgets[1]);
	assertEquals("same", ((marimba.gui.CheckBoxWidget)widgets[1]).getText());

	TextPersistentState.main(new String[] {"-decode", dir + "/out.gui", dir + "/back.txt"});
	// Comparing the re-encoded file with the first shows the text form keeps everything the binary
	// holds.
	TextPersistentState.main(new String[] {"-encode", dir + "/back.txt", dir + "/again.gui"});
	assertArrayEquals(Files.readAllBytes(new File(dir, "out.gui").toPath()),
			  Files.readAllBytes(new File(dir, "again.gui").toPath()));
    }

    @Test
    public void encodeTakesSpacedAndEmptyHexBytes() throws Exception {
	File dir = Files.createTempDirectory("tps").toFile();
	FileWriter w = new FileWriter(new File(dir, "in.txt"));
	// One literal has a space and a newline between its hex pairs, and the other has none at all.
	w.write("{class=\"marimba.gui.Presentation\",data=<0a 0b\n>,none=<>}\n");
	w.close();
	TextPersistentState.main(new String[] {"-encode", dir + "/in.txt", dir + "/out.gui"});
	FastInputStream in = new FastInputStream(dir + "/out.gui");
	PersistentObject obj = new BinaryPersistentState().loadPersistentObject(in);
	in.close();
	// 0a and 0b read as hex give the bytes 10 and 11.
	assertArrayEquals(new byte[] {10, 11}, (byte[])obj.get("data"));
	assertArrayEquals(new byte[0], (byte[])obj.get("none"));
    }
}
