package marimba.gui;

import marimba.persist.PropertyList;

/**
 * The abstract ValueWidget class represents a general widget which 
 * has an internal value, and a range of possible values.  The range is 
 * specified by bounding values to be within the <code>minimum</code> and 
 * <code>maximum</code> values.  If the maximum is given smaller than the 
 * minimum, it is raised to the minimum, and the value is always kept 
 * within the range.
 *
 * @see	Widget
 * @see	RangeWidget
 */
public abstract class ValueWidget extends Widget {
	
  /**
   * @undocumented
   * The current value for the widget.
   */
  public int value;
  
  /**
   * @undocumented
   * The minimum value for the widget.
   */
  public int minValue;
  
  /**
   * @undocumented
   * The maximum value for the widget.
   */
  public int maxValue = 100;
  
  
  /**
   * Stores the properties of this ValueWidget 
   * in the given property list.
   * @param p	The property list.
   * @undocumented
   */
  public void getProperties(PropertyList p) {
    super.getProperties(p);
    p.setInteger("value", value, 0);
    p.setInteger("min", minValue, 0);
    p.setInteger("max", maxValue, 100);
  }
  
  /**
   * Sets the properties for this ValueWidget 
   * by using the specified property list.
   * @param p	The property list.
   * @undocumented
   */
  public void setProperties(PropertyList p) {
    super.setProperties(p);
    // The range is set before the value, so the loaded value is clamped against the loaded range
    // and not the old one.
    setRange(p.getInteger("min", 0), p.getInteger("max", 100));
    setValue(p.getInteger("value", 0));
  }
  
  
  /**
   * Gets this widget's text.
   * @return a String equal to the text of this widget.
   * @see	java.lang.String#valueOf
   * @undocumented
   */
  public String getText() {
    return String.valueOf(value);
  }
  
  /**
   * Gets the integer value of this RangeWidget.
   * @return	The integer value of this RangeWidget.
   * @see #setValue(int)
   */
  public int getIntegerValue() {
    return this.value;
  }
  
  /**
   * returns the Object value representation of this widget.
   * @return	an Object value of this widget.
   * @see	NumberWidget
   * @undocumented
   */
  public Object getValue() {
    return new Integer(getIntegerValue());
  }
  
  /**
   * Returns the minimum value of this RangeWidget.
   * @return	The minimum value of this widget.
   * @see #setMinValue(int)
   */
  public int getMinValue() {
    return this.minValue;
  }
  
 /**
  * Sets the minimum value of this RangeWidget 
  * and repaints the widget to its new value.
  * The maximum value of this Guage must be >= 
  * to the minimum value.  If the new range 
  * does not contain the current value of 
  * this guage, then it will be set to the 
  * new minimum.
  * @param min This RangeWidget's new minimum value.
  * @see #setParam(int, int, int)
  * @see #getMinValue
  * @see	#setMaxValue(int)
  */
  public void setMinValue(int min) {
    // Raising the minimum above the maximum also raises the maximum, and the value is clamped into
    // the new range.
    setRange(min, this.maxValue);
  }
  
  /**
   * Returns the maximum value of this widget.
   * @return	The maximum value of this guage.
   * @see #setMaxValue(int)
   */
  public int getMaxValue() {
    return this.maxValue;
  }
  
  
  /**
   * Sets the maximum value of this RangeWidget 
   * and repaints the widget to its new value.
   * The maximum value of this Guage must be >= to 
   * the minimum value.  If the new range does 
   * not contain the current value of this 
   * guage, it will be set to the new maximum.
   * @param max This RangeWidget's new maximum value.
   * @see	#setParam(int, int, int)
   * @see	#getMaxValue
   * @see	#setMinValue(int)
   */
  public void setMaxValue(int max) {
    setRange(this.minValue, max);
  }
  
  /**
   * Sets the value from a Number or a numeric String; 
   * anything else, or an unparsable String, is ignored.
   * @see	RangeWidget
   * @see	#getIntegerValue
   * @see	#setValue(int)
   */
  public void setValue(Object value) {
    if (value instanceof Number) {
      setValue(((Number)value).intValue());
    } else if (value instanceof String) {
      try {
        // A String that does not parse leaves the value unchanged, with no exception passed on.
        setValue(Integer.parseInt((String)value));
      } catch (NumberFormatException e) {}
    }
  }
  
  /**
   * Sets the integer value of this RangeWidget.
   * If value < min or value > max, then the value 
   * will be set to the respective minimum or 
   * maximum value.
   * @param intVal The value on which to set it.
   * @see	#getIntegerValue
   * @see	#setParam
   */
  synchronized public void setValue(int intVal) {
    setParam(intVal, this.minValue, this.maxValue);
  }
  
  /**
   * Returns the size of the range between the 
   * minimum and maximum values.
   * @see #getMinValue
   * @see #getMaxValue
   * @undocumented
   */
  public int getRange() {
    // This can overflow for extreme bounds, for example min Integer.MIN_VALUE and max 0.
    return this.maxValue - this.minValue;
  }
  
  /**
   * Sets the range for this Widget to the specified 
   * min and max values.  If the current value is 
   * outside of the new range, the value will be 
   * set to the appropriate bound.
   * @param min	the new minimum for this widget.
   * @param max new new maximum for this widget.
   */
  synchronized public void setRange(int min, int max) {
    setParam(this.value, min, max);
  }
  
  /**
   * Adjust the ValueWidget simultaneously between 
   * the range specified by the new args.  If 
   * the specified val is out of the new range, it 
   * will be adjusted.  If the value is changed 
   * (any of the new args are different from 
   * the old), then the widget is re-painted.
   * @param val	the new value for this widget.
   * @param min	the new minimum.
   * @param max the new maximum.
   */
  synchronized public void setParam(int val, int min, int max) {
    // The clamp order matters: the max is fixed first so the value is clamped into a valid range.
    // Example: val 50, min 10, max 5 gives max 10 and val 10.
    if (max < min) {
      max = min;
    }
    if (val < min) {
      val = min;
    } else if (val > max) {
      val = max;
    }
    // The comparison must run before the fields are assigned, since repaintFor compares against
    // the current values.
    boolean changed = repaintFor(val, min, max);
	this.value = val;
	this.minValue = min;
	this.maxValue = max;
    if (changed) {
      repaint();
    }
  }
  
  /**
   * Adjust the ValueWidget simultaneously between 
   * the range specified by the new args.  If the 
   * specified val is out of the new range, it will 
   * be adjusted.  If the value is changed (any of 
   * the new args are different from the old), then 
   * one should re-paint the widget.
   * @param val The proposed new value for this widget.
   * @param min	The new minimum.
   * @param max The new maximum.
   * @return true if the widget will be repainted.
   */
  public boolean repaint(int val, int min, int max) {
    // Same clamping as setParam, but no state changes; it only reports whether setParam with these
    // arguments would repaint.
    boolean changed = false;
    if (max < min) {
      max = min;
    }
    if (val < min) {
      val = min;
    } else if (val > max) { 
      val = max;
    }
    if (repaintFor(val, min, max)) {
      changed = true;
    }
    return changed;
  }
  
  /**
   * Decides whether to repaint based on
   * whether the new args are different from the
   * current ones.  Subclasses may override this 
   * method to control when the value will be painted.
   * @param val  The proposed new value for this widget.
   * @param min	 The proposed new minimum value for this widget.
   * @param max  The proposed new maximum value for this widget.
   * @return	 true if any of the args differ from the current values
   * @undocumented
   */
  protected boolean repaintFor(int val, int min, int max) {
    boolean changed = false;
    // Subclasses may narrow this, but the base rule repaints when any of the three values changes.
    if (val != this.value || min != this.minValue || max != this.maxValue) {
      changed = true;
    }
    return changed;
  }
  
  
  /************************************************************
   * Methods for Object
   ************************************************************/
	
  public void paramString(StringBuffer buffer) {
    super.paramString(buffer);
    buffer.append(",val=");  buffer.append(this.value);
    buffer.append(",min=");  buffer.append(this.minValue);
    buffer.append(",max=");  buffer.append(this.maxValue);
  }
  
} /* ValueWidget */
