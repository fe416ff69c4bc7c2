package marimba.gui;

import java.util.Vector;

import marimba.persist.PropertyList;
import marimba.util.QuickSort;

/**
 * The ContainerWidget class displays a content widget that fills
 * the whole container, or its own children if it is its own content.
 *
 * <p>
 *
 * <i>Properties:</i>
 *
 * <dl>
 * <dt><code>content</code> : <i>object</i>
 * <dd>Specifies the content widget of the ContainerWidget.
 * </dl>
 */
public class ContainerWidget extends Widget 
{
    public Widget content;

    public ContainerWidget() 
    {
	// Subclasses may supply a separate content widget; when content is this container, it must not
	// be added to itself.
	content = newContent();
	if (content != this)
	{
	    add(content);
	}
    }

    public void getChildProperties(PropertyList p)
    {
	if (content == this)
	{
	    super.getChildProperties(p);
	}
	else
	{
	    p.setObject("content", content, null);
	}
    }

    public void setProperties(PropertyList p)
    {
	super.setProperties(p);
	// Content from the property list replaces the one made in the constructor; the earlier child
	// is not removed here.
	content = (Widget) p.getObject("content", null);
	if (content == null)
	{
	    content = newContent();
	}
	if (content != this) 
	{
	    add(content);
	}
    }

    /**
     * Get the widget content of this container
     */
    public Widget getContent()
    {
	return content;
    }

    protected Widget newContent()
    {
	return this;
    }

    public void layout()
    {
	if (content == this)
	{
	    super.layout();
	}
	else
	{
	    // A separate content widget always fills the whole container.
	    content.reshape(0, 0, width, height);
	}
    }

    /**
     *  Give focus to the first focus candidate of the content, or clear the focus if there is none.
     */
    public void firstInFocus() 
    {
	Vector candidates = new Vector();
	getInFocusCandidates(candidates, 0, 0);
	int len = candidates.size();
	if (len > 0) {
	    FocusCandidate[] list = new FocusCandidate[len];
	    candidates.copyInto(list);
	    // Candidates are sorted so that list order is focus order.
	    QuickSort.sort(list, 0, list.length, null);
	    Widget w = list[0].widget;
	    
	    // If the first candidate is a command button and the
	    //  default button is among the candidates, request focus
	    //  on the default button instead
	    if (w instanceof CommandButtonWidget) 
	    {
		Widget dButton = getDefaultButton();
		if (dButton != null) 
		{
		    for (int i = 0; i < list.length; ++i) 
		    {
			if (list[i].widget == dButton) 
			{
			    w = dButton;
			    break;
			}
		    }
		}
	    }
	    // Only when the first candidate is a command button can the default button take first
	    // focus instead, and only if it is itself a candidate.
	    w.requestFocus();
	} 
	else 
	{
	    clearFocus();
	}
    }

    /**
     *  Move the focus to the next focus candidate.
     */
    public void nextInFocus() 
    {
	findInFocus(true);
    }
    
    /**
     *  Move the focus to the previous focus candidate.
     */
    public void previousInFocus() 
    {
	findInFocus(false);
    }
    
    /**
     *  Find and set the next or previous widget to accept input focus.
     */
    void findInFocus(boolean forward) 
    {
	Vector candidates = new Vector();
	getInFocusCandidates(candidates, 0, 0);
	int len = candidates.size();
	if (len > 0) {
	    FocusCandidate[] list = new FocusCandidate[len];
	    candidates.copyInto(list);
	    QuickSort.sort(list, 0, list.length, null);
	    Widget w = currentFocus();
	    int i;
	    if (forward) {
		i = 0;
		if (w != null) {
		    while (i < list.length && list[i++].widget != w);
		}
		if (i < list.length) {
		    list[i].widget.requestFocus();
		} else {
		    list[0].widget.requestFocus();
		}
	    } else {
		i = list.length - 1;
		if (w != null) {
		    while (i >= 0 && list[i--].widget != w);
		}
		if (i >= 0) {
		    list[i].widget.requestFocus();
		} else {
		    list[list.length - 1].widget.requestFocus();
		}
	    }
	}
    }
    
    /**
     *  Collect the visible widgets of the content that are interested in focus.
     */
    void getInFocusCandidates(Vector candidates, int sx, int sy) 
    {
	// Positions are adjusted for this container's translation so candidates sort in shared
	// coordinates.
	sx -= tx;
	sy -= ty;
	for (int i = 0; i < content.nwidgets; i++) {
	    Widget w = content.widgets[i];
	    if (w.visible) {
		if (w.focusInterest()) {
		    candidates.addElement(new FocusCandidate(w, sx, sy));
		}
		w.getFocusCandidates(candidates, sx + w.x, sy + w.y);
	    }
	}
    }
    
    public Widget findWidget(String name)
    {
        Widget w = super.findWidget(name);
        if (w != null)
	{
	    return w;
	}
        if ((content != null) && (content != this)) 
	{
            return content.findWidget(name);
        }
        return w;
    }
}
