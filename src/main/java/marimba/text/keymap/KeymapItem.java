package marimba.text.keymap;

/**
 * A superclass for all of the items found within a Keymap
 *
 */

public
class KeymapItem
{
	public boolean isKeymap()
	{
		// Only Keymap overrides this. bindSequence uses it to tell nested keymaps from commands.
		return false;
	}
}
