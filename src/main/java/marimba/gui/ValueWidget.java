package marimba.gui;

import marimba.persist.PropertyList;

/**
 * Integer value kept within minValue to maxValue. Every setter goes through setParam, which
 * enforces that rule.
 */
public abstract class ValueWidget extends Widget {

    public int value;
    public int minValue;
    public int maxValue = 100;

    /**
     * Returns the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object to store the property values
     */
    public void getProperties(PropertyList props) {
        super.getProperties(props);

	props.setInteger("value", value, 0);
	props.setInteger("min", minValue, 0);
	props.setInteger("max", maxValue, 100);
    }

    /**
     * Sets the properties for this object. These properties are
     * used for customization purposes.
     *
     * @param props the Properties object holding the property values
     */
    public void setProperties(PropertyList props) {
        super.setProperties(props);

	// Sets the range before the value so the stored value is clamped against the new limits rather
	// than the old ones.
	setRange(props.getInteger("min", 0),
		 props.getInteger("max", 100));
	setValue(props.getInteger("value", 0));
    }

    public String getText() {
	return String.valueOf(value);
    }

    public int getIntegerValue() {
	return value;
    }

    public Object getValue() {
	return new Integer(getIntegerValue());
    }

    public int getMinValue() {
	return minValue;
    }

    public void setMinValue(int min) {
	setRange(min, maxValue);
    }

    public int getMaxValue() {
	return maxValue;
    }

    public void setMaxValue(int max) {
	setRange(minValue, max);
    }

    /**
     * Accepts a Number or an integer String. Any other type, or a string that does not parse,
     * leaves the value unchanged.
     */
    public void setValue(Object value) {
	if (value instanceof Number) {
	    setValue(((Number)value).intValue());
	}
	else if (value instanceof String) {
	    try {
		setValue(Integer.parseInt((String)value));
	    }
	    catch (NumberFormatException e) {}
	}
    }

    public synchronized void setValue(int v) {
	setParam(v, minValue, maxValue);
    }

    public int getRange() {
	return (maxValue - minValue);
    }

    public synchronized void setRange(int min, int max) {
	setParam(value, min, max);
    }

    /**
     * A max below min is raised to min, then the value is clamped into the range. For example,
     * (150, 0, 100) stores 100 and (5, 10, 3) stores 10 with min 10 and max 10. Changes are
     * compared before the fields are stored, so the widget repaints only on a real change.
     */
    public synchronized void setParam(int val, int min, int max) {
	if (max < min) {
	    max = min;
	}
	if (val < min) {
	    val = min;
	}
	else if (val > max) {
	    val = max;
	}
	boolean changed = repaintFor(val, min, max);
	value = val;
	minValue = min;
	maxValue = max;
	if (changed) {
	    repaint();
	}
    }

    /**
     * Returns whether the given values, once clamped to a valid range,
     * would need a repaint. Neither repaints nor stores the values.
     */
    public boolean repaint(int val, int min, int max) {
	boolean changed = false;
	if (max < min) {
	    max = min;
	}
	if (val < min) {
	    val = min;
	}
	else if (val > max) {
	    val = max;
	}
	if (repaintFor(val, min, max)) {
	    changed = true;
	}
	return changed;
    }

    /**
     * True when any of the three values differs from the stored ones.
     */
    protected boolean repaintFor(int val, int min, int max) {
	boolean changed = false;
	if (val != value || min != minValue || max != maxValue) {
	    changed = true;
	}
	return changed;
    }

    public void paramString(StringBuffer s) {
	super.paramString(s);
	s.append(",val=");
	s.append(value);
	s.append(",min=");
	s.append(minValue);
	s.append(",max=");
	s.append(maxValue);
    }
}
