package marimba.text.keymap;

/**
 * This is a compromise between the two implementations. Keys below
 * NKEYS are held in a full keymap, all other keys in a sparse one.
 *
 */

class CombinationMap extends Keymap
{
	FullKeymap full;
	SparseKeymap sparse;

	public CombinationMap ()
	{
		full   = new FullKeymap();
		sparse = new SparseKeymap();
	}

	public CombinationMap (Keymap parent)
	{
		super(parent);
		full   = new FullKeymap();
		sparse = new SparseKeymap();
	}

	public KeymapItem getKey (int k)
	{
		// Keys 0 to NKEYS-1, which covers every char plus META and CONTROL, go to the array.
		// Negative keys also take this branch and read back as null.
		if (k < NKEYS)
			return full.getKey(k);
		else
			return sparse.getKey(k);
	}

	public void setKey (int k, KeymapItem i)
	{
		// The same split as getKey, so a key is always stored in the half that getKey reads it
		// from.
		if (k < NKEYS)
			full.setKey(k, i);
		else
			sparse.setKey(k, i);
	}
}
