package marimba.builder;

import java.awt.Color;
import java.awt.Font;

import marimba.gui.CheckBoxWidget;
import marimba.gui.Presentation;
import marimba.gui.TextBoxWidget;
import marimba.gui.Widget;
import marimba.persist.Options;

/**
 * One property of a widget. For the types below 10 it is also the table cell
 * that edits the value; objects and arrays get no cell.
 */
public
class WidgetPropertyItem extends Widget {
    static final int BOOLEAN = 0;
    static final int INTEGER = 1;
    static final int LONG = 2;
    static final int STRING = 3;
    static final int OPTION = 4;
    static final int COLOR = 5;
    static final int FONT = 6;
    static final int URL = 7;
    static final int OBJECT = 10;
    static final int BYTES = 11;
    static final int OBJECTS = 12;

    int type;
    Object value;
    Options options;
    Widget cell;

    WidgetPropertyItem(String name, int type, Object value, Options options) {
	this.name = name;
	this.type = type;
	this.options = options;
	this.value = value;
	if (type < OBJECT && WidgetPropertyList.ignore.get(name) == null) {
	    switch (type) {
	      case BOOLEAN:
		cell = new CheckBoxWidget("", false);
		break;
	      case INTEGER:
	      case LONG:
		cell = new IntegerWidget(((Number)value).longValue());
		break;
	      case COLOR:
		cell = new ColorWidget((Color)value);
		break;
	      case FONT:
		cell = new FontWidget((Font)value);
		break;
	      default:
		TextBoxWidget text = new TextBoxWidget();
		text.setStyle(UNDERLINE);
		text.setEditable(true);
		cell = text;
	    }
	    setValue(value);
	    add(cell);
	}
    }

    public Object getValue() {
	return value;
    }

    /**
     * Set the value and show it in the cell.
     */
    public void setValue(Object value) {
	this.value = value;
	if (cell != null) {
	    if (type == OPTION) {
		cell.setValue(options.get(((Integer)value).intValue()));
	    } else {
		cell.setValue(value);
	    }
	}
    }

    /**
     * Take the value from the cell. A URL in the directory of the presentation
     * becomes relative to it, and empty text is no value.
     */
    void flush(Presentation p) {
	if (cell == null) {
	    return;
	}
	switch (type) {
	  case INTEGER:
	    value = new Integer((int)((IntegerWidget)cell).getLongValue());
	    break;
	  case LONG:
	    value = new Long(((IntegerWidget)cell).getLongValue());
	    break;
	  case OPTION:
	    // A value that has no option name shows empty and is kept.
	    String o = cell.getText().trim();
	    if (o.length() > 0) {
		value = new Integer(options.get(o));
	    }
	    break;
	  case STRING:
	  case URL:
	    String s = cell.getText();
	    if (type == URL && p != null && p.getBase() != null) {
		String dir = p.getBase().toExternalForm();
		dir = dir.substring(0, dir.lastIndexOf('/') + 1);
		if (s.startsWith(dir)) {
		    s = s.substring(dir.length());
		}
	    }
	    value = (s.length() > 0) ? s : null;
	    break;
	  default:
	    value = cell.getValue();
	}
    }

    public void layout() {
	if (cell != null) {
	    cell.reshape(0, 0, width, height);
	}
    }
}
