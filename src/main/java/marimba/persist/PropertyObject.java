package marimba.persist;

/**
 * The PropertyObject interface allows an object to be saved and restored.
 * The class must implement getProperties, setProperties, and a public default
 * constructor for state to be preserved.
 * 
 * @see marimba.persist.PersistentState
 */

public interface PropertyObject {
	
	/**
	 * Store the properties of this object for use later.  
	 * Put each property into the persistent state.
	 */
    void getProperties(PropertyList state);

    /**
     * Restore the properties of this object from last time.  
     * Get each property out of persistent state.
     */
    void setProperties(PropertyList state);
}
