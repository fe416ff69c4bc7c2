package marimba.text.keymap;

import java.awt.Event;
import java.util.Hashtable;

/**
 * This class provides the structures to handle the different
 * definitions of keymaps found in other programs.
 *
 * Bindings should be added by calling bindKeys. Plain characters bind
 * themselves; a named key is written as a backslash followed by its
 * name. The prefixes meta and control must be terminated by '-', may be
 * abbreviated, and are case insensitive. The symbolic key names cannot
 * be abbreviated.
 *
 * The Keymap class is a pure abstract class that provides the necessary
 * abstractions for each of the subclasses, as well as some simple
 * mappings.
 */

public abstract
class Keymap
	extends KeymapItem
{
	/**
	 * The following constants are used to represent the META and CONTROL
	 * prefixes in a key sequence string.
	 */
	public static int META  = 256;
	/**
	 * META and CONTROL sit just past the 0-255 character range. They are written as single chars
	 * into the sequence built by bindKeys.
	 */
	public static int CONTROL    = 257;

	public static final int NKEYS = 258;

	/**
	 * The integer constants for the symbolic keys.
	 */
	static Hashtable symbolicKeys = new Hashtable();
	static {
	    // Symbolic keys start at 1000, at or above NKEYS, so a FullKeymap cannot hold them and a
	    // CombinationMap sends them to its sparse half.
	    symbolicKeys.put("home",new Integer(Event.HOME));
	    symbolicKeys.put("end",new Integer(Event.END));
	    symbolicKeys.put("pgup",new Integer(Event.PGUP));
	    symbolicKeys.put("pgdn",new Integer(Event.PGDN));
	    symbolicKeys.put("up",new Integer(Event.UP));
	    symbolicKeys.put("down",new Integer(Event.DOWN));
	    symbolicKeys.put("left",new Integer(Event.LEFT));
	    symbolicKeys.put("right",new Integer(Event.RIGHT));

	    symbolicKeys.put("f1",new Integer(Event.F1));
	    symbolicKeys.put("f2",new Integer(Event.F2));
	    symbolicKeys.put("f3",new Integer(Event.F3));
	    symbolicKeys.put("f4",new Integer(Event.F4));
	    symbolicKeys.put("f5",new Integer(Event.F5));
	    symbolicKeys.put("f6",new Integer(Event.F6));
	    symbolicKeys.put("f7",new Integer(Event.F7));
	    symbolicKeys.put("f8",new Integer(Event.F8));
	    symbolicKeys.put("f9",new Integer(Event.F9));
	    symbolicKeys.put("f10",new Integer(Event.F10));
	    symbolicKeys.put("f11",new Integer(Event.F11));
	    symbolicKeys.put("f12",new Integer(Event.F12));

	    symbolicKeys.put("tab",new Integer(Event.TAB));
	}

	/**
	 * The static methods for returning new Keymaps
	 */

	public static Keymap getSparseKeymap (Keymap parent)
	{
		return new SparseKeymap(parent);
	}

	public static Keymap getFullKeymap (Keymap parent)
	{
		return new FullKeymap(parent);
	}

	public static Keymap getCombinationKeymap (Keymap parent)
	{
		return new CombinationMap(parent);
	}

	/**
	 * The Keymap that this Keymap inherits mappings from.
	 */
	protected Keymap parent;


	/**
	 * Default constructor
	 */
	public Keymap ()
	{
	}

	/**
	 * Inherits mappings from a parent Keymap
	 */
	public Keymap (Keymap parent)
	{
		this.parent = parent;
	}


	public abstract KeymapItem getKey (int k);
	public abstract void setKey (int k, KeymapItem i);

	/**
	 * Recursively find or add bindings.
	 */
	public void bindSequence (String s, KeymapItem command)
	{
		Keymap c = this;
		int size = s.length();
		// Every char except the last selects or creates a nested keymap. An empty string throws at
		// charAt(-1).
		for (int i = 0; i < size - 1; i++) {
			char k = s.charAt(i);
			KeymapItem i2 = c.getKey(k);
			KeymapItem p = i2;
			boolean needAdd = (p == null) || !p.isKeymap();
			if (needAdd) {
				Keymap p2;
				try {
					// The nested map inherits from whatever this key maps to up the parent chain.
					// If that binding is a plain item rather than a Keymap, the nested map gets no
					// parent.
					p2 = (Keymap)c.getKeyParent(k);
				}
				catch (ClassCastException e) {
					p2 = null;
				}
				i2 = new SparseKeymap(p2);
				// A plain command already bound to this prefix key is replaced by the new nested
				// keymap.
				c.setKey(k, i2);
			}
			c = (Keymap)i2;
		}
		c.setKey(s.charAt(size - 1), command);
	}

	/**
	 * Adds a binding from a human-readable key sequence to the passed
	 * KeymapItem.
	 */
	public void bindKeys (String input_s, KeymapItem command)
	{
		StringBuffer s = new StringBuffer();

		int i = 0, length = input_s.length();
		boolean meta_p = false, ctrl_p = false, control_p;
		while (i < length) {
			control_p = true;
			// control_p stays true only for plain characters, so control folding never applies to
			// symbolic keys.
			int shortCode = input_s.charAt(i++);
			if (shortCode == '\\') {
				// A name runs up to the next '-', or to the end of the string. For example,
				// "\\c-x" gives "c", which matches control, and "\\home" gives "home".
				int next = input_s.indexOf('-', i);
				boolean lastname = next == -1;
				if (lastname) {
					next = input_s.length();
				}
				String longcode = input_s.substring(i, next).toLowerCase();
				i = next+1;
				// Any prefix of "meta" or "control" matches, including the empty name in "\\-".
				// Meta is tested first, so "m" means meta.
				if ("meta".startsWith(longcode)) {
					meta_p = true;
					// A modifier needs a following key, so one without a terminating '-' is
					// rejected.
					if (lastname) {
						throw new RuntimeException("Bad key sequence: " +
												   input_s);
					}
					continue;
				}
				else if ("control".startsWith(longcode)) {
					ctrl_p = true;
					if (lastname) {
						throw new RuntimeException("Bad key sequence: " +
												   input_s);
					}
					continue;
				}
				else {
					control_p = false;
					Integer c = (Integer)symbolicKeys.get(longcode);
					if (c == null) {
						throw new RuntimeException("Unknown key: " + longcode);
					}
					shortCode = c.intValue();
				}
			}
			if (meta_p) {
				// Meta is written as a separate leading key, so "\\m-x" binds the two-key sequence
				// META, 'x'.
				s.append((char)META);
			}
			if (ctrl_p) {
				s.append((char)CONTROL);
				if (control_p) {
					if (Character.isLetter((char)shortCode) ||
						shortCode == '_' || shortCode == '[' ||
						shortCode == '@') {
						// Control folding maps letters, '_', '[' and '@' onto codes 0-31. For
						// example, 'a' (97) and 'A' (65) both become 1, and '[' (91) becomes 27.
						shortCode &= 0x1f;
					}
				}
			}
			s.append((char)shortCode);
			// Modifiers apply to the next key only.
			meta_p = false;
			ctrl_p = false;
		}
		bindSequence(s.toString(), command);
	}

	public KeymapItem getKeyParent (int k)
	{
		KeymapItem i = getKey(k);
		if (i == null && parent != null) {
			// An unbound key is looked up through the parent chain, and the nearest binding wins.
			return parent.getKeyParent(k);
		}
		return i;
	}

	public boolean isKeymap()
	{
		return true;
	}
}
