/*
 * Plays audio clips when a widget starts or stops, is clicked, entered or exited, or receives two
 * custom event ids. Each sound is a source string, stored as a URL property and resolved by
 * getAudioClip only when played. The field `recent` holds the last clip; in loop mode each new
 * play stops it first, and a click while a looping clip exists silences it instead of playing the
 * click sound.
 */
package marimba.gui;

import java.applet.AudioClip;
import java.awt.Event;

import marimba.persist.PropertyList;

/**
 * Allow playing of audio samples associated with some action.
 */
public
class AudioWidget extends ImageWidget {

    public boolean	loop;		// Continuously loop the sound sample
    public String	enterSound;  	// Sound for cursor entering
    public String	exitSound; 	// Sound for cursor exiting
    public String	startSound; 	// Sound for starting
    public String	stopSound;  	// Sound for stopping
    public String	restSound;  	// Sound for putting to rest
    public String	wakeSound;  	// Sound for waking up
    public String	clickSound; 	// Sound for clicking
    /**
     * Kept so a looping clip can be stopped later; a non-looping clip held here is never stopped
     * by play.
     */
    public AudioClip	recent;		// Sound most recently played

    public AudioWidget() {
	// Defaults for a new widget; setProperties replaces the click sound with null when the
	// property is absent.
	src = "~builder/audio.gif";
	clickSound = "~builder/beep.au";
    }

    public void getProperties(PropertyList props) {
	super.getProperties(props);
	props.setBoolean("loop", loop, false);
	props.setURL("entersound", enterSound, null);
	props.setURL("exitsound", exitSound, null);
	props.setURL("startsound", startSound, null);
	props.setURL("stopsound", stopSound, null);
	props.setURL("restsound", restSound, null);
	props.setURL("wakesound", wakeSound, null);
	props.setURL("clicksound", clickSound, null);
    }

    public void setProperties(PropertyList props) {
	super.setProperties(props);
	loop = props.getBoolean("loop", false);
	enterSound = props.getURL("entersound", null);
	exitSound = props.getURL("exitsound", null);
	startSound = props.getURL("startsound", null);
	stopSound = props.getURL("stopsound", null);
	restSound = props.getURL("restsound", null);
	wakeSound = props.getURL("wakesound", null);
	clickSound = props.getURL("clicksound", null);
    }

    public void play(String src) {
	// Non-looping clips are left to finish and may overlap, but a looping one must be stopped or
	// it would repeat under the next; play(null) therefore just ends the loop.
	if (loop && recent != null) {
	    recent.stop();
	    recent = null;
	}
	if (src != null) {
	    recent = getAudioClip(src);
	    // When getAudioClip gives null, recent stays null and nothing plays.
	    if (recent != null) {
		if (loop) {
		    recent.loop();
		} 
		else {
		    recent.play();
		}
	    }
	}
    }


// Accessors

    public boolean isLoop() {
	return loop;
    }
    public void setLoop(boolean loop) {
	if(loop != this.loop) {
	    this.loop = loop;
	    // Changing the loop mode in either direction stops the current clip.
	    if (recent != null) {
		recent.stop();
		recent = null;
	    }
	}
    }

    public String getEnterSound() {
	return enterSound;
    }
    public void setEnterSound(String sound) {
	// An empty string becomes null so an empty field disables the sound, and the null checks in
	// handleEvent and paramString then skip it.
	if (sound != null && sound.length() == 0) {
	    enterSound = null;
	} 
	else {
	    enterSound = sound;
	}
    }
    public String getExitSound() {
	return exitSound;
    }
    public void setExitSound(String sound) {
	if (sound != null && sound.length() == 0) {
	    exitSound = null;
	} 
	else {
	    exitSound = sound;
	}
    }
    public String getStartSound() {
	return startSound;
    }
    public void setStartSound(String sound) {
	if (sound != null && sound.length() == 0) {
	    startSound = null;
	} 
	else {
	    startSound = sound;
	}
    }
    public String getStopSound() {
	return stopSound;
    }
    public void setStopSound(String sound) {
	if (sound != null && sound.length() == 0) {
	    stopSound = null;
	} 
	else {
	    stopSound = sound;
	}
    }
    public String getRestSound() {
	return restSound;
    }
    public void setRestSound(String sound) {
	if (sound != null && sound.length() == 0) {
	    restSound = null;
	} 
	else {
	    restSound = sound;
	}
    }
    public String getWakeSound() {
	return wakeSound;
    }
    public void setWakeSound(String sound) {
	if (sound != null && sound.length() == 0) {
	    wakeSound = null;
	} 
	else {
	    wakeSound = sound;
	}
    }
    public String getClickSound() {
	return clickSound;
    }
    public void setClickSound(String sound) {
	if (sound != null && sound.length() == 0) {
	    clickSound = null;
	} 
	else {
	    clickSound = sound;
	}
    }

// Widget methods

    public void start() {
	super.start();
	if (startSound != null) {
	    play(startSound);
	}
    }

    public void stop() {
	// No null check here, unlike start: play(null) still stops a looping clip, and this happens
	// before the superclass stops.
	play(stopSound);
	super.stop();
    }

    public boolean handleEvent(Event event) {
	switch (event.id) {
	case Event.MOUSE_DOWN:
	    // Click toggles: with a loop running it only silences it; otherwise the click sound plays,
	    // and in loop mode that sound then keeps repeating.
	    if (loop && recent != null) {
		play(null);
	    } 
	    else if (clickSound != null) {
		play(clickSound);
	    }
	    break;

	case Event.MOUSE_ENTER:
	    if (enterSound != null) {
		play(enterSound);
	    }
	    break;

	case Event.MOUSE_EXIT:
	    if (exitSound != null) {
		play(exitSound);
	    }
	    break;

	// These two custom ids are named in the code as rest and wake; like every other event they
	// still go on to the superclass.
	case 3285283:	// widget put to rest
	    if (restSound != null) {
		play(restSound);
	    }
	    break;

	case 3285284:	// widget woken up
	    if (wakeSound != null) {
		play(wakeSound);
	    }
	    break;
	}
	// Every event reaches the superclass whatever case matched, so playing a sound never consumes
	// the event.
	return super.handleEvent(event);
    }

// Misc methods

    public void paramString(StringBuffer str) {
	super.paramString(str);

	// Only set options are appended; a looping widget with just the default click sound adds
	// ",loop,click=~builder/beep.au".
	if (loop) {
	    str.append(",loop");
	}
	if (enterSound != null) {
	    str.append(",enter=");
	    str.append(enterSound);
	}
	if (exitSound != null) {
	    str.append(",exit=");
	    str.append(exitSound);
	}
	if (startSound != null) {
	    str.append(",start=");
	    str.append(startSound);
	}
	if (stopSound != null) {
	    str.append(",stop=");
	    str.append(stopSound);
	}
	if (restSound != null) {
	    str.append(",rest=");
	    str.append(restSound);
	}
	if (wakeSound != null) {
	    str.append(",wake=");
	    str.append(wakeSound);
	}
	if (clickSound != null) {
	    str.append(",click=");
	    str.append(clickSound);
	}
    }
}
