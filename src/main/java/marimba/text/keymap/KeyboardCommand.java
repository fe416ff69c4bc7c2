package marimba.text.keymap;

import java.awt.Event;

import marimba.text.TextView;

/**
 * A named command bound in a Keymap. Executing it hands the command
 * back to the view as the argument of an event, which the view's
 * handleEvent passes on to handleCommand.
 */

public
class KeyboardCommand
	extends KeymapItem
{
	/**
	 * The event id of a command event. TextView.handleEvent does not
	 * switch on it.
	 */
	public static final int COMMAND = Event.ACTION_EVENT;

	String name;
	int code;

	public KeyboardCommand(String name, int code)
	{
		this.name = name;
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public void execute(TextView view, Event evt)
	{
		// The event carries this command as its argument, with time, position, key and modifiers
		// copied from the triggering event.
		view.handleEvent(new Event(view, evt.when, COMMAND, evt.x, evt.y, evt.key, evt.modifiers, this));
	}

	public String toString()
	{
		// For example, name "copy" and code 3 give "copy(3)".
		return name + "(" + code + ")";
	}
}
