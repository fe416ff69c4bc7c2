package marimba.text.keymap;

/**
 * The implementiation of a Keymap that maps a KeymapItem to every
 * possible key. This is most useful for the bottom of an inherited
 * keymap.
 *
 */

class FullKeymap extends Keymap
{
	/**
	 * One slot per key below NKEYS. A key of NKEYS or above, such as a symbolic key from 1000 up,
	 * cannot be stored here.
	 */
	KeymapItem items[] = new KeymapItem[NKEYS];

	public FullKeymap ()
	{
	}

	public FullKeymap (Keymap parent)
	{
		super(parent);
	}

	public KeymapItem getKey (int key)
	{
		try {
			return items[key];
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public void setKey (int key, KeymapItem i)
	{
		// Negative keys pass this check, and the array access then throws on its own.
		if (key >= items.length)
			throw new ArrayIndexOutOfBoundsException(key + " out of range");
		items[key] = i;
	}
}
