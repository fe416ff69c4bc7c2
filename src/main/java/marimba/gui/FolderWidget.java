package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
* The FolderWidget manages a collection of PageWidgets as container widgets. 
* In addition to being a standard container widget, it allows you to 
* traverse between these pages, for example using mouse clicks on the 
* tabs and keys. Using the 
* <span class=apiLabel>nextPage()</span>, 
* <span class=apiLabel>previousPage()</span>, etc. methods demonstrates 
* this functionality.
*
* @see ContainerWidget
*/
public class FolderWidget extends ContainerWidget {

	/////////////////////////////////////////
	//			  Constants					//
	/////////////////////////////////////////

	/**
	* This defines the default font name for the tabs.
	*/
	public static Font defaultTabFont = new Font("Dialog", Font.PLAIN, 10);

	/**
	* The default font for the selected tab.
	*/
	public static Font defaultSelectFont = new Font("Dialog", Font.PLAIN, 10);

	public Font tabFont = defaultTabFont;
	public Font selectFont = defaultSelectFont;

	/**
	* The focus mode used when the page changes: NONE for none, ANYWHERE for the
	* first widget anywhere, INSIDE for the first widget in the folder.
	*/
	public int focusMode = INSIDE;

	public static Options focusOptions = new Options();
  static {
  	focusOptions.add("none", NONE);
  	focusOptions.add("anywhere", ANYWHERE);
  	focusOptions.add("folder", INSIDE);
  }

	/**
	* The mode enabling tab area.
	*/
	public int tabMode = TOP;
	
  public static Options tabOptions = new Options();
  static {
  	tabOptions.add("none", NONE);
  	tabOptions.add("top", TOP);
  }
	
	/**
	* The page number of the currently displayed container widget.
	*/
	public int current = -1;

	/////////////////////////////////////////
	//	  		Constructors				//
	/////////////////////////////////////////

  /**
  * Constructs the FolderWidget container widget and an empty container 
  * widget and labels it "page". 
  * Use the <span class=apiLabel>FolderWidget(int)</span> or 
  * <span class=apiLabel>FolderWidget(int,String[])</span> methods for 
  * additional containers.
  */
	public FolderWidget() {
		newPage();
		// The default constructor leaves exactly one page, labelled "page".
		currentPage().setText("page");
	}

  /**
  * Constructor. Creates a new folder with the specified number of containers.
  * @param numberOfPages the number of containers contained by the folder.
  */
	public FolderWidget(int numberOfPages) {
	    for (int i = 0; i < numberOfPages; i++) {
		    newPage();
		    currentPage().setText("page " + (i + 1));
	    }
	}

  /**
  * Constructor. Creates a new folder, with the specified number of 
  * containers and labels them with the passed titles.
  * @param numberOfPages the number of containers contained by the folder.
  * @param titleArray the names to be displayed on the tabs of each page.
  */
  public FolderWidget(int numberOfPages, String[] titleArray) {
	    for (int i = 0; i < numberOfPages; i++) {
		    newPage();
	    	// titleArray needs at least numberOfPages entries, or this throws.
	    	currentPage().setText(titleArray[i]);
	    }  	
  }

  public void getProperties(PropertyList properties) {
		super.getProperties(properties);
		properties.setBoolean("disabled", disabled, false);
		// Defaults passed here match the field defaults so unchanged values are not stored.
		properties.setOption("autoFocus", focusOptions, focusMode, INSIDE);
		properties.setOption("tabmode", tabOptions, tabMode, TOP);
		properties.setFont("tabfont", tabFont, defaultTabFont);
		properties.setFont("selectfont", selectFont, defaultSelectFont);
	}

	public void setProperties(PropertyList properties) {
		super.setProperties(properties);
		disabled = properties.getBoolean("disabled", false);
		setFocusMode (properties.getOption("autoFocus", focusOptions, INSIDE));
		setTabMode(properties.getOption("tabmode", tabOptions, TOP));
		tabFont = properties.getFont("tabfont", defaultTabFont);
		selectFont = properties.getFont("selectfont", defaultSelectFont);
    	
    	// Hide all pages.
    	for (int i = nwidgets; i-->0;)
    		widgets[i].hide();

    	// "clickable" and "autofocus" are read only here and never written back; they map onto
    	// disabled and focusMode ANYWHERE.
    	if (! properties.getBoolean("clickable", true))
    		disabled = true;
    	if (properties.getBoolean("autofocus", false))
    		focusMode = ANYWHERE;

    	// Make currentPage() show.    		
    	current = -1;
	    gotoPage(0);
	}


	/////////////////////////////////////////
	//				Get/Set					//
	/////////////////////////////////////////

	/**
	* @return the font used to draw the page tab labels.
	*/
	public Font getTabFont() {
		return tabFont;
  }

  /**
  * Sets the font to be used to draw the page tab labels.
  * @param newFont the new font.
  */
  public void setTabFont(Font newFont) {
    	// A null font, or one equal to the current font, leaves the font and layout as they are.
    	if (newFont != null && !newFont.equals(tabFont)) {
    		tabFont = newFont;
    		layout();
    		repaint();
    	}
  }

  /**
  * @return the font used to draw the currently displayed page tab label.
  */
  public Font getSelectFont() {
		return selectFont;
 	}

 	/**
 	* Sets the font used to draw the currently displayed page tab label.
 	* @param newFont the new font.
 	*/
  public void setSelectFont(Font newFont) {
    	if (newFont != null && !newFont.equals(selectFont)) {
    		selectFont = newFont;
    		layout();
    		repaint();
    	}
  }

  /**
  * Gets the the currently displayed container widget.
  * @return the container widget the FolderWidget is currently displaying.
  */
  public Widget getContent() {
		return currentPage();
	}

  /**
  * Returns a <span class=apiLabel>PageWidget</span> with the 
  * specified index number.
  * @param pageNumber the page index number.
  * @return the specified page with the indicated index number.
  */
  public PageWidget getPage(int pageNumber) {
		// Throws if pageNumber is outside 0..nwidgets-1 or the child is not a PageWidget.
		return (PageWidget) widgets[pageNumber];
	}

  /**
  * Returns a <span class=apiLabel>PageWidget</span> with the page specified 
  * by the label name.
  * @param pageName the page label name.
  * @return the specified page with the indicated label name.
  */
  public PageWidget getPage(String pageName) {
		return (PageWidget) getWidget(pageName);
	}

  /**
  * Returns the <span class=apiLabel>Options</span> structure for 
  * specifying or retrieving the focus mode property.
  * @return the <span class=apiLabel>Options</span> structure for 
  * PropertyList element "autoFocus".
  */
	public Options getFocusOptions() {
		return focusOptions;
	}

  /**
  * Returns the focus mode for determining how the FolderWidget should 
  * give focus when the page changes.
  * @return the focus mode, one of NONE, INSIDE (folder) or ANYWHERE.
  */
	public int getFocusMode() {
		return focusMode;
	}

  /**
  * Set the focus mode that determines how the FolderWidget should 
  * give focus when the page changes.
  * @param newFocusMode the focus mode, one of NONE, INSIDE (folder)
  * or ANYWHERE.
  */
	public void setFocusMode(int newFocusMode) {
		if (focusMode != newFocusMode) {
			focusMode = newFocusMode;
		}
	}

  /**
  * Gets the <span class=apiLabel>Options</span> structure for 
  * specifying or retrieving properties for the tab area.
  * <br>The properties are "none" for no folder navigation and 
  * "top" for displaying an area at the top of the container widget.
  * @return the <span class=apiLabel>Options</span> structure for 
  * PropertyList element "tabmode".
  */
	public Options getTabOptions() {
		return tabOptions;
	}

  /**
  * Gets the the current tab mode.
  * <ul>
  * <li>NONE: no folder navigation
  * <li>TOP: display an area at the top of the container widget
  * </ul>
  * @return the tab mode, NONE or TOP.
  */
	public int getTabMode() {
		return tabMode;
	}

  /**
  * Sets the tab mode, which displays the area that will be used for the 
  * tab title texts.
  * @param newTabMode the tab mode, NONE or TOP.
  */
  public void setTabMode(int newTabMode) {
		if (tabMode != newTabMode) {
			tabMode = newTabMode;
			invalidate();
			repaint();
		}
	}

  public int getIntegerValue() {
    return current;
  }
  
  public int currentPageNumber() {
  	return current;
  }

  public String getStringValue() {
  	// Returns null only when no page is shown.
  	if (current < 0)
  		return null;
  	return widgets[current].getName();
  }

  public Object getValue() {
    // Page index boxed; -1 when no page is shown.
    return new Integer(getIntegerValue());
  }

	/**
	* The value for setValue may be a Number, a String or a Widget.
	* This will call gotoPage() with the corresponding parameter.
	*/
  public void setValue(Object newValue) {
    // Values of any other type are ignored.
    if (newValue instanceof String)
      gotoPage((String) newValue);
    else
    if (newValue instanceof Number)
      gotoPage(((Number) newValue).intValue());
    else
    if (newValue instanceof Widget)
      gotoPage((Widget) newValue);
  }

  /**
  * Gets the page currently displayed by the folder.
  * @return the PageWidget currently displayed.
  * @see PageWidget
  */
  public PageWidget currentPage() {
		return (current>=0)?getPage(current):null;
	}

	/////////////////////////////////////////
	//			Layout methods				//
	/////////////////////////////////////////

	/**
	* Sets the bounds of the children layout within the folder.
	*/
  public void layout() {
		// Layout current page
		if (current>=0) {
	    	Widget child = widgets[current];
	    	int hts = getTabSpace();
	    	// Both tab modes reshape the page the same way; getTabSpace returns 0 for mode NONE, so
	    	// there the page fills the folder.
	    	if (tabMode == NONE)
	    		child.reshape(0, hts, width, height - hts);
	    	else
	    		child.reshape(0, hts, width, height - hts);
	    	child.validate();
    }
	}

	/////////////////////////////////////////
	//			Page manipulation methods	//
	/////////////////////////////////////////

	/**
	* Adds a new and empty page (container widget) after the currently displayed one.
	*/
	public void newPage() {
		PageWidget newPage = new PageWidget();
		newPage.fillMode = NONE;
		newPage.lineMode = NONE;
		// In tab mode NONE new pages get no title from here; untitled pages are skipped by titled
		// navigation and drawn without a tab.
		if (tabMode != NONE) {
		   newPage.setText("page");
		}
	  addPage(newPage);
	}

	/**
	* Adds the specified <span class=apiLabel>PageWidget</span> after the 
	* currently displayed page. In other words, the new PageWidget is added 
	* and becomes the current page.
	* @param newPage the PageWidget to be added.
	*/
	public void addPage(PageWidget newPage) {
	  // Inserted right after the current page (at 0 while current is -1), then nextPage makes it
	  // current.
	  add(current + 1, newPage);
	  nextPage();
	}

	/**
	* Deletes the current page and shows the previous page.
	*/
	public void deletePage() {
	  // The previous page is shown before removal so a visible page remains; current is clamped in
	  // case the index now runs past the end.
	  if (nwidgets > 0) {
	    Widget targetPage = widgets[current];
	    previousPage();
	    remove(targetPage);
	    if (current >= nwidgets)
	      current = nwidgets - 1;
	  }
	  // A folder is never left empty: removing the last page adds a fresh one.
	  if (nwidgets == 0) {
	    newPage();
	    current = 0;
	  }
	}

	/**
	* Changes the currently displayed page to the specified page widget.
	* @param page the page to be displayed.
	*/
	public void gotoPage(Widget page) {
	  gotoPage(page, true);
	}

	/* internal use method */
	void gotoPage(Widget page, boolean giveFocus) {
	  if (page != null) {
	    for (int i = 0; i< nwidgets; i++)
	      if (widgets[i] == page) {
	        gotoPage(i, giveFocus);
          return;
        }
            }
	}

	/**
	* Changes the currently displayed to the specified page.
	* @param pageNumber the Integer value of the page to be displayed.
	*/
	public void gotoPage(int pageNumber) {
  	gotoPage(pageNumber, true);
	}

  /* internal use method */
	void gotoPage(int pageNumber, boolean giveFocus) {
		// Out of range page numbers are clamped.
		if (pageNumber < 0)
			pageNumber = 0;
		else
		if (pageNumber >= nwidgets)
	    	pageNumber = nwidgets - 1;

	    // If the current currentPage was changed, do stuff
	    if (pageNumber != current) {
	    	// Hide the old page and show the new one
	    	if (current >= 0)
	    		widgets[current].hide();
	    	
	    	current = pageNumber;
	    	widgets[current].show();
	    	// Focus moves only when giveFocus is set; keyboard and mouse handlers pass false and
	    	// manage focus themselves.
	    	if (giveFocus)
		    	focusFolder();
	    	repaint();
	    }
	}

	/**
	* Changes the currently displayed page to the one with the specified label.
	* @param pageName the String name of the page to be displayed.
	*/
	public void gotoPage(String pageName) {
	  gotoPage(pageName, true);
	}

  /* internal use method */
	void gotoPage(String pageName, boolean giveFocus) {
		Widget w = findWidget(pageName);
		if (w != null)
			gotoPage(w, giveFocus);
		else
		    System.out.println("gotoPage: no page called '"+pageName+"'");
	}


	/**
	* Changes the currently displayed page to the next page in the sequence 
	* of pages (associated with the FolderWidget).
	*/
	public void nextPage() {
  	nextPage(true);
	}

  /* internal use method */
	void nextPage(boolean giveFocus) {
  	// Wraps from the last page to page 0; with no page shown (current -1) it goes to page 0.
  	gotoPage(current + 1 >= nwidgets ? 0 : current + 1, giveFocus);
	}

	/**
	* Changes the currently displayed page to the preceeding page in the 
	* sequence of pages (associated with the FolderWidget).
	*/
	public void previousPage() {
  		previousPage(true);
	}

  /* internal use method */
	void previousPage(boolean giveFocus) {
	  // Wraps from page 0 to the last page.
	  gotoPage((current == 0) ? nwidgets - 1 : current - 1, giveFocus);
	}

	/**
	* Changes the currently displayed page to the first page in the sequence of pages.
	*/
	public void firstPage() {
	  firstPage(true);
	}

  /* internal use method */
	void firstPage(boolean giveFocus) {
	  gotoPage(0, giveFocus);
	}

	/**
	* Changes the currently displayed page to the last page in the sequence of pages.
	*/
	public void lastPage() {
  	lastPage(true);
	}

  /* internal use method */
	void lastPage(boolean giveFocus) {
		gotoPage(nwidgets - 1, giveFocus);
	}

	/**
	* Changes to the next page with a title.
	*/
	public void nextTitledPage() {
  	nextTitledPage(true);
	}

  /* internal use method */
	void nextTitledPage(boolean giveFocus) {
		// Without this check the loops below would never end, since no page has a title.
		if (!hasTitels())
			return;
	  nextPage(giveFocus);
	  // Steps with wrap-around until a titled page is reached; hasTitels ensures one exists.
	  while (currentPage().title == null)
	    nextPage(giveFocus);
	}

	/**
	* Changes to the previous page with a title.
	*/
	public void previousTitledPage() {
  	previousTitledPage(true);
	}

  /* internal use method */
	void previousTitledPage(boolean giveFocus) {
		if (!hasTitels())
			return;
	  previousPage(giveFocus);
	  while (currentPage().title == null)
	    previousPage(giveFocus);
	}

	/**
	* Changes to the first page with a title.
	*/
	public void firstTitledPage() {
  	firstTitledPage(true);
	}

  /* internal use method */
	void firstTitledPage(boolean giveFocus) {
		if (!hasTitels())
			return;
	  firstPage(giveFocus);
	  while (currentPage().title == null)
	    nextPage(giveFocus);
	}

	/**
	* Changes to the last page with a title.
	*/
	public void lastTitledPage() {
  	lastTitledPage(true);
	}

  /* internal use method */
	void lastTitledPage(boolean giveFocus) {
		if (!hasTitels())
			return;
		lastPage(giveFocus);
	    while (currentPage().title == null)
   		    previousPage(giveFocus);
	}

	////////////////////////////////////////
	// 		Auto focus change methods		//
	////////////////////////////////////////

	/**
	* Gives focus into the folder accordingly to the <span class=apiLabel>autoFocus</span> property.
	*/
	void focusFolder() {
        switch (focusMode) {
          case ANYWHERE:
            firstFocus();
            break;

          case INSIDE:
          	firstInFocus();
            break;

          case NONE:
            break;
        }
      // If no child took focus, the folder takes it itself.
      if (currentFocus() == null)
      	requestFocus();
	}

	////////////////////////////////////////
	// 		Widget Manipulation methods	//
	////////////////////////////////////////

	/**
	* Finds a child widget by name. If none is found, the names "next",
	* "previous", "first", "last" and "current" refer to the matching page.
	*/
	public Widget findWidget(String name) {
		// The reserved names apply only when no child has that name, so a page called "next" hides
		// the keyword.
		Widget w = super.findWidget(name);
		if (w == null) {
    		if (name.equals("next")) {
    			if (nwidgets <= 0) return null;
    			return widgets[(current + 1 >= nwidgets) ? 0 : current + 1];
    		}
    		else
    		if (name.equals("previous")) {
    			if (nwidgets <= 0) return null;
    			return widgets[(current == 0) ? nwidgets - 1 : current - 1];
    		}
    		else
    		if (name.equals("first")) {
    			if (nwidgets <= 0) return null;
    			return widgets[0];
    		}
    		else
    		if (name.equals("last")) {
    			if (nwidgets <= 0) return null;
    			return widgets[nwidgets - 1];
    		}
    		else
    		if (name.equals("current")) {
    			// "current" uses current, which may be -1, rather than nwidgets to decide
    			// emptiness.
    			if (current < 0) return null;
    			return widgets[current];
    		}
		}
		return w;
	}

	/////////////////////////////////////////
	//			Drawing/Event methods		//
	/////////////////////////////////////////

	/**
	* Returns true if this container widget is currently interested 
	* in getting focus.
	* @return true if enabled, showing tabs and having a titled page
	*/
	public boolean focusInterest() {
		// Focus is of no use without visible tabs to navigate.
		if (disabled || !hasTitels() || tabMode == NONE) {
			return false;
		}
		return true;
	}

	int getTabSpace() {
		switch (tabMode) {
			case TOP:
				FontMetrics tabMetrics = getFontMetrics(selectFont);
	        	int fontHeight = tabMetrics.getHeight();
	        	fontHeight = Math.max(fontHeight, getFontMetrics(tabFont).getHeight());
	        	// This is to get the 5 multiple
	        	return ((fontHeight + 8 + 4) / 5) * 5;
		}
		return 0;
	}

	int getTabHeight() {
		switch (tabMode) {
			case TOP:
				FontMetrics tabMetrics = getFontMetrics(selectFont);
	        	int fontHeight = tabMetrics.getHeight();
	        	fontHeight = Math.max(fontHeight, getFontMetrics(tabFont).getHeight());
		        // Tab height is the taller of both fonts plus 8 pixels; getTabSpace adds padding
		        // on top and rounds to a multiple of 5.
		        return fontHeight + 8;
		}
		return 0;
	}

	boolean hasTitels() {
		for (int i = 0; i < nwidgets; i++)
			if (getPage(i).title != null)
				return true;
		return false;
	}

	int nullTitelsRightOf(int pageno) {
		int i = 1;
		int count = 0;
		// Counts consecutive untitled pages directly right of pageno; they draw no tab, so the
		// next visible tab is at pageno + count + 1.
		while ((pageno + i < nwidgets) && (getPage(pageno + i).title == null)) {
			count++;
			i++;
		}
		return count;
	}

	int nullTitelsLeftOf(int pageno) {
		int i = 1;
		int count = 0;
		while ((pageno - i >= 0) && (getPage(pageno - i).title == null)) {
			count++;
			i++;
		}
		return count;
	}

	/**
	* Paints the folder and page tabs.
	* @param g the graphics context
	* @param x the leftmost x value to paint.
	* @param y the topmost y value to paint.
	* @param w the width to paint.
	* @param h the height to paint.
	*/
	public void paint(Graphics g, int x, int y, int w, int h) {
		int tw;
	    FontMetrics tabMetrics, selectMetrics;
	    int fontHeight, tabSpace, xpos;
	    String title;
		int yoffs = 0;

	    switch (tabMode) {
	      default:
	      	break;
	      case TOP:
	        fontHeight = getTabHeight();
	        tabSpace = getTabSpace();

	        //-------------------------
	        // Draw Tabs

	        Color tmpcolor = background;

	        Color tabColor = Bevel.getBrighter(tmpcolor, true);
			Color middleColor = Bevel.getDarker(tmpcolor, true);

	        g.setColor(Color.black);
	        // Black outer line at the bottom and right, darker line inside, bright line on the
	        // left: the folder's bevel below the tabs.
	        g.drawLine(0, height - 1 - yoffs, width, height - 1 - yoffs);
	        g.drawLine(width-1, tabSpace - yoffs, width-1, height - yoffs);

	        g.setColor(middleColor);
	        g.drawLine(1, height - 2 - yoffs, width - 2, height - 2 - yoffs);
	        g.drawLine(width-2, tabSpace - yoffs, width-2, height-2 - yoffs);

	        g.setColor(tabColor);
            g.drawLine(0, tabSpace + 1 - yoffs, 0, height - 2 - yoffs);

            //-------------------------
            // Draw single pages

	        if (y < tabSpace + 2 + yoffs) {
	        	// Don't need to paint tabs if out of bounds
	        	xpos = 2;
	        	tabMetrics = g.getFontMetrics(tabFont);
	        	selectMetrics = g.getFontMetrics(selectFont);
	        for (int i = 0; i < nwidgets; i++) {
	        	title = getPage(i).title;
	        	if (title != null) {
	        		if (i == current) {
                        g.setColor(tabColor);
		        g.drawLine(xpos - 2, tabSpace + 1 - fontHeight + 3 - yoffs, xpos - 2, tabSpace + 1 - yoffs);
	        		    // Tab width is title width plus 14 pixels padding, and must match findTab
	        		    // for clicks to hit the right tab.
	        		    tw = selectMetrics.stringWidth(title) + 14;

	        		    g.setColor(Color.black);
	        		    g.drawLine(xpos + tw - 3 + 2, tabSpace + 1 - fontHeight + 3 - yoffs, xpos + tw - 3 + 2, tabSpace + 1 - yoffs);
	        		    g.drawLine(xpos + tw - 3 + 1, tabSpace + 1 - fontHeight + 2 - yoffs, xpos + tw - 3 + 1, tabSpace + 1 - yoffs);

		        g.setColor(middleColor);
		        g.drawLine(xpos + tw - 3 + 1, tabSpace + 1 - fontHeight + 3 - yoffs, xpos + tw - 3 + 1, tabSpace + 1 - yoffs);

	        		    g.setColor(foreground);
	        		    g.setFont(selectFont);
	        		    // Draw string here
	        		    g.drawString(title, xpos + (tw - selectMetrics.stringWidth(title)) / 2 - 1,
	        		                 tabSpace + 1 - selectMetrics.getDescent() - 4 - yoffs);
	        		    // Box out selected tab
                        g.setColor(tabColor);
                        g.drawLine(xpos, tabSpace + 1 - fontHeight + 1 - yoffs, xpos + tw - 3, tabSpace + 1 - fontHeight + 1 - yoffs);
                        g.drawLine(xpos - 1, tabSpace + 1 - fontHeight + 2 - yoffs, xpos - 1, tabSpace + 1 - fontHeight + 2 - yoffs);
                        
	                    if (hasFocus()) {
	                        g.setColor(getFocusColor());
	                        Dash.drawFocusRect(g, xpos + 1, tabSpace + 1 - fontHeight + 4 - yoffs, tw - 4, fontHeight - 5);
	                    }
	                    
	        		    xpos += tw;
	                } else {
		        tw = tabMetrics.stringWidth(title) + 14;

                        // The right edge of a tab is skipped when the next visible tab is the
                        // selected one, because the selected tab draws over that edge.
                        if ((i + nullTitelsRightOf(i) + 1) != current) {
                          g.setColor(Color.black);
                          g.drawLine(xpos + tw - 2, tabSpace + 1 - fontHeight + 5 - yoffs, xpos + tw - 2, tabSpace - yoffs);
                          g.drawLine(xpos + tw - 3, tabSpace + 1 - fontHeight + 4 - yoffs, xpos + tw - 3, tabSpace + 1 - fontHeight + 4 - yoffs);

                          g.setColor(middleColor);
                          g.drawLine(xpos + tw - 3, tabSpace + 1 - fontHeight + 5 - yoffs, xpos + tw - 3, tabSpace - yoffs);
                        }
                        
                        g.setColor(foreground);
                        g.setFont(tabFont);
                        
	        		    // Draw string here
		        g.drawString(title, xpos + (tw - tabMetrics.stringWidth(title)) / 2 - 1,
		                     tabSpace + 1 - tabMetrics.getDescent() - 2 - yoffs);
	                    // Continue tab top and remove tab-joins
                        g.setColor(tabColor);

	        		    if (i == 0) {
                            g.drawLine(xpos - 1, tabSpace + 1 - yoffs, xpos + tw - 2, tabSpace + 1 - yoffs);
                            g.drawLine(2, tabSpace + 1 - fontHeight + 5 - yoffs, 2, tabSpace - yoffs);
                            g.drawLine(2 + 1, tabSpace + 1 - fontHeight + 4 - yoffs, 2 + 1, tabSpace + 1 - fontHeight + 4 - yoffs);
                            if ((i + nullTitelsRightOf(i) + 1) != current) {
                              g.drawLine(4, tabSpace + 1 - fontHeight + 3 - yoffs, xpos + tw - 4, tabSpace + 1 - fontHeight + 3 - yoffs);
                            } else {
                              g.drawLine(4, tabSpace + 1 - fontHeight + 3 - yoffs, xpos + tw - 3, tabSpace + 1 - fontHeight + 3 - yoffs);
                            }
                        } else {
                          // When the tab to the left is selected, its edge already bounds this
                          // tab, so only the top and baseline are drawn.
                          if ((i - nullTitelsLeftOf(i) - 1) != current) {
                          	g.drawLine(xpos - 1, tabSpace + 1 - yoffs, xpos + tw - 2, tabSpace + 1 - yoffs);
                          	g.drawLine(xpos, tabSpace + 1 - fontHeight + 4 - yoffs, xpos, tabSpace + 1 - fontHeight + 4 - yoffs);
                          	g.drawLine(xpos - 1, tabSpace + 1 - fontHeight + 5 - yoffs, xpos - 1, tabSpace - yoffs);
                            if ((i + nullTitelsRightOf(i) + 1) != current) {
                              g.drawLine(xpos + 1, tabSpace + 1 - fontHeight + 3 - yoffs, xpos + tw - 4, tabSpace + 1 - fontHeight + 3 - yoffs);
                            } else {
                              g.drawLine(xpos + 1, tabSpace + 1 - fontHeight + 3 - yoffs, xpos + tw - 3, tabSpace + 1 - fontHeight + 3 - yoffs);
                            }
                          } else {
          	                  g.drawLine(xpos, tabSpace + 1 - fontHeight + 3 - yoffs, xpos + tw - 4, tabSpace + 1 - fontHeight + 3 - yoffs);
                              g.drawLine(xpos, tabSpace + 1 - yoffs, xpos + tw - 2, tabSpace + 1 - yoffs);
                          }
                        }

	                    xpos += tw;
	                }
	            }
	          }

                g.setColor(tabColor);

                // Continues the bright line from the last tab to the right edge; the one pixel
                // start offset depends on whether the last page is selected.
                if (current == nwidgets - 1) {
	                    g.drawLine(xpos, tabSpace + 1 - yoffs, width - 2, tabSpace + 1 - yoffs);
                } else {
                    g.drawLine(xpos - 1, tabSpace + 1 - yoffs, width - 2, tabSpace + 1 - yoffs);
                }
	        }

	        // Clips the following drawing to the inside of the bevel, below the tab strip.
	        g.clipRect(2, tabSpace + 2 + yoffs, width - 4, height - (tabSpace + 4));
    	}
	}

	/**
	* Returns the index of the page whose tab is at the given position.
	* @return the page index, or -1 if there is no tab at that position.
	*/
	public int findTab(int x, int y) {
	    FontMetrics tabMetrics, selectMetrics;
	    int xpos;

	    switch (tabMode) {
	      default: break;
          case TOP:
			tabMetrics = getFontMetrics(tabFont);
	        selectMetrics = getFontMetrics(selectFont);
	        xpos = 2;
	        if (x >= xpos) {
	        	// A click counts only within the tab strip: between getTabSpace - getTabHeight and
	        	// getTabSpace.
	        	if ((y <= getTabSpace()) &&
		             (y >= getTabSpace() - getTabHeight())) {
			        // Widths are summed in the same order and with the same fonts as paint, so hit
			        // testing matches the drawn tabs.
			        for (int i = 0; i < nwidgets; i++) {
		        		String title = getPage(i).title;
		        		if (title != null) {
		        			if (i == current) {
		        				xpos += selectMetrics.stringWidth(title) + 14;
        	        		}
        	        		else {
        	        			xpos += tabMetrics.stringWidth(title) + 14;
		        			}
        	        		if ((x < xpos) && (getPage(i).title != null))
			        				return i;
			        		}
			        	}
                }
            }
	    }
		return -1;
	}

	/**
	* Returns the tip text of the page whose tab is at the given position,
	* otherwise the default tip.
	* @see Widget#getTip
    */
    public String getTip(int x, int y) {
      int tab = findTab(x, y);
      if (tab >= 0) {
      // Uses the page's own tip when it has one, otherwise the folder's usual tip.
      String tipText = getPage(tab).getTip();
        if (tipText != null)
          return tipText;
      }
      return super.getTip(x, y);
    }

	/**
	* Method for handling event from AWT. In addition to the standard 
	* ones, the folder widget handles the following one in special ways:
	* <ul>
	* <li><code>Event.KEY_PRESS</code> - Ctrl-Tab and Ctrl-Shift-Tab change 
	* to the next or previous titled page.<br>
	* <li><code>Event.KEY_ACTION</code> - With focus, the arrow keys, Home 
	* and End change the titled page.<br>
	* <li><code>Event.MOUSE_DOWN</code> - If the tabMode is set to top, 
	* you can click on the tab to view the pages.
	* </ul>
	*
	* @see marimba.gui.Widget#handleEvent
	*/
  public boolean handleEvent(Event event) {
  	// When disabled, no key or mouse navigation happens; the superclass sees everything.
  	if (disabled)
      return super.handleEvent(event);

    switch (event.id) {
    	case Event.KEY_PRESS:
    		switch (event.key) {
      		case '\t':
		        if (event.controlDown()) {
		        	// Switch between titled pages
		        	if (event.shiftDown()) {
		        	  // action() posts the page shown before the switch, since it runs before the
		        	  // page changes.
		        	  action();
						  previousTitledPage(false);
					    } else {
		        	  action();
						  nextTitledPage(false);
	        		}
		        	// Focus is only given to the folder when it does not already have it.
		        	if (!hasFocus())
		        		focusFolder();
		            repaint();
	                return true;
	        	} else
	        		return super.handleEvent(event);

	        default:
	        	return super.handleEvent(event);
	      }

      case Event.KEY_ACTION:
      	// Arrow keys, Home and End change pages only while the folder has focus; otherwise they
      	// drop to the superclass call.
      	if (focus) {
		    switch (event.key) {
		        case Event.HOME:
					action();
    		    	firstTitledPage(false);
	            	return true;

		        case Event.END:
					action();
    		    	lastTitledPage(false);
	            	return true;

		        case Event.LEFT:
        		case Event.UP: {
		        	action();
    		        previousTitledPage(false);
	        	    return true;
	        	}

	    	    case Event.RIGHT:
	        	case Event.DOWN: {
	        		action();
	        		nextTitledPage(false);
    	        	return true;
	        	}
	        }
   	   	}
    	break;

    	case Event.MOUSE_DOWN:
    	int tab = findTab(event.x, event.y);
    	if (tab >= 0) {
       		// A click on the already selected tab only requests focus and doesn't post an action.
       		if (tab != current) {
       			action();
   				gotoPage(tab, false);
        		if (!hasFocus())
	        		focusFolder();
        		else
        			requestFocus();
		        repaint();
	    		return true;
	        } else
	        	requestFocus();
    	}
    	// Mouse downs outside any tab, or on the selected tab, return false without reaching the
    	// superclass.
    	return false;
    }
    return super.handleEvent(event);
  }

    /**
    * Posts an action event with the current page.
    */
    public void action() {
    	// The event argument is the current page, which may be null if no page is shown.
    	postEvent(new Event(this, Event.ACTION_EVENT, currentPage()));
    }

}
