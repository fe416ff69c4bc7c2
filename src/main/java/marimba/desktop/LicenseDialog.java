/*
 * Standalone program that reads a license text from the file named by its first argument and shows
 * it in a window. It reports the user's choice only through the exit status: 1 for Accept, and 0
 * for Decline, closing the window or a read error.
 */
package marimba.desktop;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.io.IOException;

import marimba.io.FastInputStream;
import marimba.io.FastOutputStream;

public class LicenseDialog extends Frame {
  LicenseDialog(String license) {
	super();
	setTitle("License Agreement");
	TextComponent t = new TextArea(30, 60);
	t.setText(license);
	add("Center",t);

	Container c = new Panel();
	c.setLayout(new FlowLayout());
	c.add(new Button("Accept"));
	c.add(new Label("     "));
	c.add(new Button("Decline"));

	add("South",c);
	pack();
	Dimension ds = this.size();
	Dimension ss = getToolkit().getScreenSize();
	// Centers the window: a 500x400 window on a 1024x768 screen lands at 262,184.
	this.move((ss.width-ds.width)/2,(ss.height-ds.height)/2);
	this.show();
  }

  public boolean handleEvent(Event e) {
	switch (e.id) {
	case Event.WINDOW_DESTROY:
	  System.exit(0);
	  break;
	case Event.ACTION_EVENT:
	  if("Accept".equals(e.arg))
		System.exit(1);
	  if("Decline".equals(e.arg))
		System.exit(0);
	  break;
	}
	return super.handleEvent(e);
  }

  public static void main(String argv[]) {
	try {
	  FastInputStream in = new FastInputStream(argv[0]);
	  FastOutputStream result = new FastOutputStream();

	  byte buf[] = new byte[4096];
	  int ret = in.read(buf, 0, buf.length);

	  // Reads in 4096-byte chunks until read returns zero or less.
	  while (ret > 0) {
		
		result.write(buf, 0, ret);
		ret = in.read(buf, 0, buf.length);
	  }
	  in.close();
	  

	  LicenseDialog lc = new LicenseDialog(result.toString());
	} catch (IOException ioe) {
	  ioe.printStackTrace();
	  System.exit(0);
	}
  }
}
