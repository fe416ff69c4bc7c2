package marimba.gui;

import java.applet.AudioClip;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sun.applet.AppletAudioClip;

public final
class AudioCache {
    // 
    //	Cache
    //		
    //	---- hashtable of AudioClips
    //
    //	- Interface methods
    //	public static AudioClip	get(URL url)			return audioclip located at URL
    //	public static void	flush(URL url)			remove any audioclips from cache 
    //							at and below given url
    //
    //	- Utility methods
    //	static boolean		prefixURL(URL prefix, URL url)	is this prefix of this URL
    //
    //
    //	Notes:
    //		- cache purges done manually

    static final Hashtable audioHash = new Hashtable();	// previously loaded audio clips

    /**
     * Clips are keyed by URL and kept until flushed, so every call for one URL returns the same
     * clip.
     */
    public static AudioClip get(URL url) {
	AudioClip clip = (AudioClip)audioHash.get(url);
	if (clip == null) {
	    clip = new AppletAudioClip(url);
	    audioHash.put(url, clip);
	}
	return clip;
    }
    
    static boolean prefixURL(URL prefix, URL url) {
	// This is a plain string prefix on the file part. Prefix "/snd" also matches "/sndx/a.au", and
	// port -1 matches only -1.
	if (prefix.getProtocol().equals(url.getProtocol()) &&
	    prefix.getHost().equals(url.getHost()) &&
	    prefix.getPort() == url.getPort() &&
	    url.getFile().startsWith(prefix.getFile())) {
	    return true;
	} else {
	    return false;
	}
    }
    public static void flush (URL url) {
	// iterate over all hash entries
	// append vector with "old" keys
	// delete them
	Vector candidates = null;

	// Matches are collected first and removed afterwards, so the table is never changed while its
	// keys are enumerated.
	Enumeration keys = audioHash.keys();
	while (keys.hasMoreElements()) {
	    URL u = (URL)keys.nextElement();
	    if (prefixURL(url, u)) {
		if (candidates == null) {
		    candidates = new Vector();
		}
		candidates.addElement(u);
	    }
	}
	if (candidates != null) {
	    Enumeration e = candidates.elements();
	    while (e.hasMoreElements()) {
		URL u = (URL)(e.nextElement());
		audioHash.remove(u);
	    }
	}
    }		
}
