package marimba.text.keymap;

/**
 * The implementiation of a Keymap that only maps a KeymapItem to the
 * specified keys, getting the unbound keys from the parent Keymap.
 * This saves a lot of space if there are only a few keys bound.
 *
 */

class SparseKeymap extends Keymap
{
	static final int INIT_SIZE = 8;

	KeymapItem items[] = new KeymapItem[INIT_SIZE];
	int keys[] = new int[INIT_SIZE];
	int nkeys;

	public SparseKeymap ()
	{
	}

	public SparseKeymap (Keymap parent)
	{
		super(parent);
	}

	final int getKeyIndex (int key)
	{
		// Linear search from the most recently added entry backwards
		for (int i = nkeys; --i >= 0;) {
			if (keys[i] == key) {
				return i;
			}
		}
		return -1;
	}

	public KeymapItem getKey (int key)
	{
		int i = getKeyIndex(key);
		return (i == -1) ? null : items[i];
	}

	public void setKey (int key, KeymapItem item)
	{
		int i = getKeyIndex(key);
		if (i != -1) {
			// Rebinding overwrites in place, so nkeys counts distinct keys.
			items[i] = item;
		}
		else {
			if (nkeys == keys.length) {
				// The arrays grow by a fixed step of INIT_SIZE, for example 8, then 16, then 24.
				// keys and items stay the same length and stay index-aligned.
				int k[] = new int[nkeys + INIT_SIZE];
				KeymapItem im[] = new KeymapItem[nkeys + INIT_SIZE];
				System.arraycopy(keys, 0, k, 0, nkeys);
				System.arraycopy(items, 0, im, 0, nkeys);
				keys = k;
				items = im;
			}
			items[nkeys] = item;
			keys[nkeys++] = key;
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName() + "[nkeys = " + nkeys + "\n");
		for (int i = 0; i < nkeys; i++) {
			sb.append((char)keys[i] + " = " + items[i] + "\n");
		}
		sb.append("]");
		return sb.toString();
	}
}
