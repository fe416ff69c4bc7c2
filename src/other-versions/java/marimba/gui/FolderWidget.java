package marimba.gui;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import marimba.persist.Options;
import marimba.persist.PropertyList;

/**
 * A 'folder' is a widget that has multiple alternative pages.
 * Child widgets are treated as pages; only one page is shown at a time.
 * <p>
 * Folders operate in several 'focusModes' defining where the focus
 * goes when a new page is activated:
 * <ul>
 * <li> none (9): The focus is not moved into the page.
 * <li> anywhere (37): The focus is given to the first focusable widget.
 * <li> folder (38): The focus is given to the first focusable widget
 * inside the folder.
 * </ul>
 * If no widget gets the focus, the folder itself requests it.
 * <p>
 * A folder may display a tab bar on top ('tabMode' top, 13) or no
 * tab bar at all ('tabMode' none, 9).
 */
public class FolderWidget extends ContainerWidget {

    static public Font defaultTabFont    = new Font("Dialog", Font.PLAIN, 10);
    static public Font defaultSelectFont = new Font("Dialog", Font.PLAIN, 10);

    public Font tabFont    = FolderWidget.defaultTabFont;
    public Font selectFont = FolderWidget.defaultSelectFont;

    /**
     * Defaults to 'folder' (38). This must match the defaults passed in getProperties and
     * setProperties.
     */
    public int      focusMode       = 38;
    public static Options  focusOptions    = new Options();
    static {
        focusOptions.add("none", 9);
        focusOptions.add("anywhere", 37);
        focusOptions.add("folder", 38);
    }

    public int      tabMode         = 13;
    public static Options  tabOptions      = new Options();
    static {
        tabOptions.add("none", 9);
        tabOptions.add("top", 13);
    }

    /**
     * Holds -1 while no page is selected. Every accessor that indexes widgets checks current >= 0
     * first.
     */
    public int      current         = -1;

    public FolderWidget() {
        // newPage inserts at current+1, which is index 0 while current is -1, and selects the new
        // page, so currentPage() is non-null here.
        newPage();
        currentPage().setText("page");
    }

    public FolderWidget(int n) {
        for (int i=0 ; i<n ; i++) {
            newPage();
            currentPage().setText("page "+(i+1));
        }
    }

    /**
     * names must hold at least n entries.
     */
    public FolderWidget(int n, String[] names) {
        for (int i=0 ; i<n ; i++) {
            newPage();
            currentPage().setText(names[i]);
        }
    }

    /**
     * Get property list.
     */
    public void getProperties(PropertyList pl) {
        super.getProperties(pl);
        pl.setBoolean("disabled", disabled, false);
        // The default given here has to equal the one getOption uses in setProperties, or a
        // default value would not round-trip.
        pl.setOption("autoFocus", focusOptions, focusMode, 38);
        pl.setOption("tabmode", tabOptions, tabMode, 13);
        pl.setFont("tabfont", tabFont, defaultTabFont);
        pl.setFont("selectfont", selectFont, defaultSelectFont);
    }

    /**
     * Apply property list.
     */
    public void setProperties(PropertyList pl) {
        super.setProperties(pl);
        disabled = pl.getBoolean("disabled", false);
        setFocusMode(pl.getOption("autoFocus", focusOptions, 38));
        setTabMode(pl.getOption("tabmode", tabOptions, 13));
        tabFont = pl.getFont("tabfont", defaultTabFont);
        selectFont = pl.getFont("selectfont", defaultSelectFont);
        // All pages are hidden and current is reset to -1 so that gotoPage(0) sees a change and
        // shows page 0. Without the reset, a folder already on page 0 would skip the show and stay
        // blank.
        for (int i = nwidgets ; i-- > 0 ; ) {
            widgets[i].hide();
        }
        // A false 'clickable' disables the folder even when 'disabled' is false.
        if (!pl.getBoolean("clickable", true)) {
            disabled = true;
        }
        // The lowercase 'autofocus' flag selects focus mode 'anywhere'
        if (pl.getBoolean("autofocus", false)) {
            focusMode = 37;
        }
        current = -1;
        gotoPage(0);
    }

    /**
     * Get the tab font.
     */
    public Font getTabFont() {
        return tabFont;
    }

    /**
     * Set a new tab font.
     */
    public void setTabFont(Font font) {
        // Null is ignored. The tab bar height depends on both fonts through getTabSpace, so a real
        // change needs a new layout.
        if ((font != null) && !font.equals(tabFont)) {
            this.tabFont = font;
            layout();
            repaint();
        }
    }

    /**
     * Get the select font.
     */
    public Font getSelectFont() {
        return selectFont;
    }

    /**
     * Set select font.
     */
    public void setSelectFont(Font font) {
        if ((font != null) && !font.equals(selectFont)) {
            this.selectFont = font;
            layout();
            repaint();
        }
    }

    /**
     * Return the content widget.
     */
    public Widget getContent() {
        return (Widget) currentPage();
    }

    /**
     * Get a page
     */
    public PageWidget getPage(int n) {
        return (PageWidget) widgets[n];
    }

    /**
     * Get one page by name: convenience method
     */
    public PageWidget getPage(String name) {
        return (PageWidget) (getWidget(name));
    }

    /**
     * Get options for the 'focus mode' of this folder.
     */
    public Options getFocusOptions() {
        return focusOptions;
    }

    /**
     * Get the current focus mode.
     */
    public int getFocusMode() {
        return focusMode;
    }

    /**
     * Set the focus mode.
     */
    public void setFocusMode(int focusMode) {
        // Nothing is redrawn; the mode only matters the next time focusFolder runs.
        if (this.focusMode != focusMode) {
            this.focusMode = focusMode;
        }
    }

    /**
     * Get options for drawing a tabMode.
     */
    public Options getTabOptions() {
        return tabOptions;
    }

    /**
     * Get current tabMode mode
     */
    public int getTabMode() {
        return tabMode;
    }

    /**
     * Change tabMode mode. Will be applied immediately.
     */
    public void setTabMode(int tabMode) {
        if (this.tabMode != tabMode) {
            this.tabMode = tabMode;
            // The tab mode decides the tab space above the content, so the layout has to be
            // redone.
            invalidate();
            repaint();
        }
    }

    /**
     * Get the number of the current page.
     */
    public int getIntegerValue() {
        return current;
    }

    /**
     * Get the number of the current page.
     */
    public int currentPageNumber() {
        return current;
    }

    /**
     * Get name of the current page.
     */
    public String getStringValue() {
        // Returns null when no page is selected.
        if (current < 0) {
            return null;
        }
        return widgets[current].getName();
    }

    /**
     * Get current page as Integer.
     */
    public Object getValue() {
        // Wraps -1 when no page is selected.
        return new Integer(getIntegerValue());
    }

    /**
     * Set page by number, by name or by page widget.
     */
    public void setValue(Object value) {
        // Values of any other type are ignored.
        if (value instanceof String) {
            gotoPage((String) value);
        } else if (value instanceof Number) {
            gotoPage(((Number) value).intValue());
        } else if (value instanceof Widget) {
            gotoPage((Widget) value);
        }
    }

    /**
     * Get the current page.
     */
    public PageWidget currentPage() {
        if (current >= 0) {
            return getPage(current);
        }
        return null;
    }

    /**
     * Put the current page into its correct place.
     */
    public void layout() {
        if (current >= 0) {
            Widget widget = widgets[current];
            // The page sits below the tab bar. In mode 'none' the space is 0, so the page fills
            // the whole folder.
            int space = getTabSpace();
            if (tabMode == 9) {
                widget.reshape(0, space, width, height-space);
            } else {
                widget.reshape(0, space, width, height-space);
            }
            widget.validate();
        }
    }

    /**
     * Add a new empty page behind the current page.
     */
    public void newPage() {
        PageWidget nw = new PageWidget();
        nw.fillMode = 9;
        nw.lineMode = 9;
        // Pages get the text "page" only while tabs are shown.
        if (tabMode != 9) {
            nw.setText("page");
        }
        addPage(nw);
    }

    /**
     *  Add a new page to the current folder. The new page will be
     *  inserted behind the current page.
     *  @param widget The new page.
     */
    public void addPage(PageWidget widget) {
        // Inserts right after the current page; nextPage then selects the new page and, through
        // gotoPage, moves the focus.
        add(current+1, (Widget) widget);
        nextPage();
    }

    /**
     * Delete the current page.
     */
    public void deletePage() {
        // Assumes current >= 0 whenever pages exist. The folder moves away first so a remaining
        // page is shown before the deleted one goes.
        if (nwidgets > 0) {
            Widget cw = widgets[current];
            previousPage();
            remove(cw);
            // Clamped because the page before index 0 wraps to the last index, which can lie past
            // the end once a page is removed.
            if (current >= nwidgets) {
                current = nwidgets-1;
            }
        }
        // A folder is never left empty: deleting the only page adds a fresh one.
        if (nwidgets == 0) {
            newPage();
            current = 0;
        }
    }

    /**
     * Select a new page.
     * @param name Name of the wanted page
     * @see      marimba.gui.FolderWidget#gotoPage(java.lang.String)
     */
    void gotoPage(String name, boolean request) {
        Widget p = findWidget(name);
        if (p != null) {
            gotoPage(p, request);
        } else {
            // An unknown name only prints a message; the current page stays.
            System.out.println("gotoPage: no page called '" + name + "'");
        }
    }

    /**
     * Select a new page.
     * @param name Name of the wanted page
     * @see      marimba.gui.FolderWidget#gotoPage(java.lang.String)
     */
    public void gotoPage(String name) {
        gotoPage(name, true);
    }

    /**
     * Select a page.
     * @param widget The page widget
     * @see      marimba.gui.FolderWidget#gotoPage(java.lang.String)
     */
    void gotoPage(Widget widget, boolean request) {
        // A widget that is not one of the pages changes nothing.
        if (widget != null) {
            for (int i = 0 ; i < nwidgets ; i++) {
                if (widgets[i] == widget) {
                    gotoPage(i, request);
                    break;
                }
            }
        }
    }

    /**
     * Select a page.
     * @param widget The page widget
     * @see      marimba.gui.FolderWidget#gotoPage(java.lang.String)
     */
    public void gotoPage(Widget widget) {
        gotoPage(widget, true);
    }

    /**
     * Select a new page.
     * @param n The number of the wanted page
     */
    void gotoPage(int n, boolean request) {
        // Out-of-range numbers are clamped; for example, 7 in a three-page folder selects page 2.
        if (n<0) {
            n = 0;
        } else if (n>=nwidgets) {
            n = nwidgets - 1;
        }
        // Selecting the page already shown does nothing: no focus move and no repaint.
        if (n != current) {
            // The old page is hidden before the new one is shown, so only one page is ever
            // visible.
            if (current >= 0) {
                widgets[current].hide();
            }
            current = n;
            widgets[current].show();
            // The mouse and key handlers pass false and manage the focus themselves.
            if (request) {
                focusFolder();
            }
            repaint();
        }
    }

    /**
     * Select a new page.
     * @param n The number of the wanted page
     */
    public void gotoPage(int n) {
        gotoPage(n, true);
    }

    /**
     * Page up without regard of titles.
     **/
    void nextPage(boolean request) {
        // Wraps from the last page to the first.
        gotoPage(current+1>=nwidgets ? 0 : current+1, request);
    }

    public void nextPage() {
        nextPage(true);
    }

    /**
     * Page down without regard of titles.
     */
    void previousPage(boolean request) {
        // Wraps from the first page to the last.
        gotoPage(current==0 ? nwidgets-1 : current-1, request);
    }

    public void previousPage() {
        previousPage(true);
    }

    /** Select the first page.
     */
    void firstPage(boolean request) {
        gotoPage(0, request);
    }

    public void firstPage() {
        firstPage(true);
    }

    void lastPage(boolean request) {
        gotoPage(nwidgets-1, request);
    }

    /** Select the last page.
     */
    public void lastPage() {
        lastPage(true);
    }

    /** Page up with regard of titles.
     */
    void nextTitledPage(boolean request) {
        // hasTitels guarantees at least one titled page, so the wrapping loop ends. Untitled pages
        // are passed through gotoPage on the way, each with its own focus request when request is
        // true.
        if (hasTitels()) {
            nextPage(request);
            while (currentPage().title == null) {
                nextPage(request);
            }
        }
    }

    public void nextTitledPage() {
        nextTitledPage(true);
    }

    /** Page down with regard of titles.
     */
    void previousTitledPage(boolean request) {
        if (hasTitels()) {
            previousPage(request);
            while (currentPage().title==null) {
                previousPage(request);
            }
        }
    }

    public void previousTitledPage() {
        previousTitledPage(true);
    }

    /** Select the leftmost page with a valid title.
     */
    void firstTitledPage(boolean request) {
        if (hasTitels()) {
            firstPage(request);
            while (currentPage().title == null) {
                nextPage(request);
            }
        }
    }

    public void firstTitledPage() {
        firstTitledPage(true);
    }

    /** Select the rightmost page with a valid title.
     */
    void lastTitledPage(boolean request) {
        if (hasTitels()) {
            lastPage(request);
            while (currentPage().title == null) {
                previousPage(request);
            }
        }
    }

    public void lastTitledPage() {
        lastTitledPage(true);
    }

    /**
     * Move the focus according to the focus mode.
     */
    void focusFolder() {
        switch (focusMode) {
          case 37:
            firstFocus();
            break;

          case 38:
            firstInFocus();
            break;

          default:
            break;
        }
        // If the focus mode placed the focus nowhere, the folder takes it itself.
        if (currentFocus() == null) {
            requestFocus();
        }
    }

    /**
     * Get the widget with a given name. Besides real names, the names
     * "next", "previous", "first", "last" and "current" select pages.
     * @param name The name of the widget to find.
     * @see      marimba.gui.FolderWidget#findWidget
     * @see      marimba.gui.PageWidget#setText(java.lang.String)
     */
    public Widget findWidget(String name) {
        // Real widget names win over the keywords, so a page named "next" is found by name. With
        // current at -1, "next" yields page 0.
        Widget widget = super.findWidget(name);
        if (widget == null) {
            if (name.equals("next")) {
                if (nwidgets>0) {
                    return widgets[current+1>=nwidgets ? 0 : current+1];
                }
            } else if (name.equals("previous")) {
                if (nwidgets>0) {
                    return widgets[current==0 ? nwidgets-1 : current-1];
                }
            } else if (name.equals("first")) {
                if (nwidgets>0) {
                    return widgets[0];
                }
            } else if (name.equals("last")) {
                if (nwidgets>0) {
                    return widgets[nwidgets-1];
                }
            } else if (name.equals("current")) {
                if (current<0) return null;
                return widgets[current];
            }
        }
        return widget;
    }

    /**
     * Get space needed between tabMode and content.
     */
     int getTabSpace() {
        // Tab height rounded up to a multiple of 5; for example, a font height of 13 gives 21, so
        // the space is 25.
        switch (tabMode) {
          case 13:
            FontMetrics fs = getFontMetrics(selectFont);
            FontMetrics ft = getFontMetrics(tabFont);
            int th = Math.max(fs.getHeight(), ft.getHeight());
            int gap = th+8;
            return ((gap+4)/5)*5;

          default:
            return 0;
        }
    }

    /**
     * Get the height of all tabs
     */
     int getTabHeight() {
        // The unrounded tab height. The difference from getTabSpace is the slack above the tabs.
        switch (tabMode) {
          case 13:
            FontMetrics fs = getFontMetrics(selectFont);
            FontMetrics ft = getFontMetrics(tabFont);
            int th = Math.max(fs.getHeight(), ft.getHeight());
            return th+8;

          default:
            return 0;
        }
    }

    /** Checks whether titles exist or not.
     *  @return Returns true if at least one title was set.
     */
    boolean hasTitels() {
        boolean names = false;
        for (int i=0 ; i<nwidgets ; i++) {
            if (getPage(i).title != null) {
                names = true;
                break;
            }
        }
        return names;
    }

    /**
     * Counts the untitled pages directly right of position, stopping at the first titled page or
     * the end. Untitled pages have no tab, so position+count+1 is the next page with a tab.
     */
    int nullTitelsRightOf(int position) {
        int number = 0;
        int off = 1;
        while (position+off < nwidgets) {
            if (getPage(position+off).title != null) {
                break;
            }
            number++;
            off++;
        }
        return number;
    }

    /**
     * Mirror of nullTitelsRightOf; position-count-1 is the previous page with a tab.
     */
    int nullTitelsLeftOf(int position) {
        int number = 0;
        int off = 1;
        while (position-off >= 0) {
            if (getPage(position-off).title != null) {
                break;
            }
            number++;
            off++;
        }
        return number;
    }

    /**
     * Paint the 'folder' (border and tabMode).
     */
    public void paint(Graphics g, int x, int y, int w, int h) {
        // A border and tabs are drawn only in mode 'top'; mode 'none' paints nothing here.
        switch (tabMode) {
          case 13:
            int hh = getTabHeight();
            int space = getTabSpace();
            // Offset of the tab tops from the top of the folder, e.g. 25 - 21 = 4.
            int si = space-hh;
            Color bc = Bevel.getBrighter(background, true); // bright edge
            Color ic = Bevel.getDarker(background, true); // dark edge
            Color ec = Color.black;          // outside edge

            // draw border:
            g.setColor(ec);
            g.drawLine(0, height-1,
                       width, height-1);
            g.drawLine(width-1, space,
                       width-1, height);

            g.setColor(ic);
            g.drawLine(1, height-2,
                       width-2, height-2);
            g.drawLine(width-2, space,
                       width-2, height-2);

            g.setColor(bc);
            g.drawLine(0, space+1, 0, height-2);

            // tabs need painting only when the area reaches them
            if (y < space+2) {
                FontMetrics fn = g.getFontMetrics(tabFont);
                FontMetrics fs = g.getFontMetrics(selectFont);
                int wx = 2;
                for (int t=0 ; t<nwidgets ; t++) {
                    String name = getPage(t).title;
                    if (name != null) {
                        // The selected tab is measured with selectFont and the others with
                        // tabFont, so tab widths depend on the selection. findTab must measure the
                        // same way.
                        if (t == current) {
                            int wth;
                            g.setColor(bc);
                            g.drawLine(wx-2, si+4, wx-2, space+1);
                            int stringWidth = fs.stringWidth(name);
                            wth = stringWidth + 14;
                            g.setColor(ec);
                            g.drawLine(wx+wth-1, si+4, wx+wth-1, space+1);
                            g.drawLine(wx+wth-2, si+3, wx+wth-2, space+1);

                            g.setColor(ic);
                            g.drawLine(wx+wth-2, si+4, wx+wth-2, space+1);
                            g.setColor(foreground);
                            g.setFont(selectFont);
                            g.drawString(name, wx+(wth-stringWidth)/2-1,
                                         space-fs.getDescent()-3);
                            g.setColor(bc);
                            g.drawLine(wx, si+2, wx+wth-3, si+2);
                            g.drawLine(wx-1, si+3, wx-1, si+3);

                            if (hasFocus()) {
                                g.setColor(getFocusColor());
                                Dash.drawFocusRect(g,
                                                   wx+1, si+5,
                                                   wth-4, hh-5);
                            }
                            wx += wth;
                        } else {
                            int stringWidth = fn.stringWidth(name);
                            int wth = stringWidth + 14;
                            // The right edge is skipped when the next tab belongs to the current
                            // page, whose own edge is drawn there.
                            if (t+nullTitelsRightOf(t)+1 != current) {
                                g.setColor(ec);
                                g.drawLine(wx+wth-2, si+6, wx+wth-2, space);
                                g.drawLine(wx+wth-3, si+5, wx+wth-3, si+5);

                                g.setColor(ic);
                                g.drawLine(wx+wth-3, si+6, wx+wth-3, space);
                            }
                            g.setColor(foreground);
                            g.setFont(tabFont);
                            g.drawString(name, wx+(wth-stringWidth)/2-1,
                                         space-fn.getDescent()-1);

                            g.setColor(bc);

                            if (t == 0) {
                                g.drawLine(wx-1, space+1, wx+wth-2, space+1);
                                g.drawLine(2, si+6, 2, space);
                                g.drawLine(3, si+5, 3, si+5);

                                if (t+nullTitelsRightOf(t)+1 != current) {
                                    g.drawLine(4, si+4,
                                               wx+wth-4, si+4);
                                } else {
                                    g.drawLine(4, si+4,
                                               wx+wth-3, si+4);
                                }
                            } else if (t-nullTitelsLeftOf(t)-1 != current) {
                                g.drawLine(wx-1, space+1, wx+wth-2, space+1);
                                g.drawLine(wx, si+5, wx, si+5);
                                g.drawLine(wx-1, si+6, wx-1, space);

                                if (t+nullTitelsRightOf(t)+1 != current) {
                                    g.drawLine(wx+1, si+4,
                                               wx+wth-4, si+4);
                                } else {
                                    g.drawLine(wx+1, si+4,
                                               wx+wth-3, si+4);
                                }
                            } else {
                                g.drawLine(wx, si+4, wx+wth-4, si+4);
                                g.drawLine(wx, space+1, wx+wth-2, space+1);
                            }
                            wx += wth;
                        }
                    }
                }
                g.setColor(bc);
                // The bright line runs from the last tab to the right border.
                if (current == nwidgets-1) {
                    g.drawLine(wx, space+1, width-2, space+1);
                } else {
                    g.drawLine(wx-1, space+1, width-2, space+1);
                }
            }
            // Later drawing is limited to the area inside the border and below the tabs.
            g.clipRect(2, space+2, width-4, height-(space+4));
            break;

          default:
            break;
        }
    }

    /** Find the tabMode under point (x, y)
     */
     public int findTab(int x, int y) {
        switch (tabMode) {
          case 13:
            FontMetrics fn = getFontMetrics(tabFont);
            FontMetrics fs = getFontMetrics(selectFont);

            int fx = 2;
            // Only points within the tab strip, between space-hh and space, can hit a tab.
            if (x>=fx && y<=getTabSpace() && y>=getTabSpace()-getTabHeight()) {
                for (int i=0 ; i<nwidgets ; i++) {
                    String name = getPage(i).title;
                    if (name != null) {
                        if (i == current) {
                            fx += fs.stringWidth(name) + 14;
                        } else {
                            fx += fn.stringWidth(name) + 14;
                        }
                        if ((x < fx) && (getPage(i).title != null)) {
                            return (i);
                        }
                    }
                }
            }
            break;
        }
        return -1;
    }

    /**
     * Get the tip of the tab under point (x, y), else the default tip.
     */
    public String getTip(int x, int y) {
        int i = findTab(x, y);
        if (i >= 0) {
            String tip = getPage(i).getTip();
            if (tip != null) {
                return tip;
            }
        }
        return super.getTip(x, y);
    }

    /**
     * Handle events.
     */
    public boolean handleEvent(Event evt) {
        if (disabled) {
            return super.handleEvent(evt);
        } else {
            int i;
            switch (evt.id) {
              case Event.MOUSE_DOWN:
                i = findTab(evt.x, evt.y); // is folder clicked?
                if (i>=0) {
                    if (i != current) { // change page
                        // action() is posted before the page changes, so the event's argument is
                        // the page being left.
                        action();
                        // With request false, the focus is handled here: a folder without focus
                        // applies its focus mode, and one with focus keeps it on the tabs.
                        gotoPage(i, false);
                        if (!hasFocus()) {
                            focusFolder();
                        } else {
                            requestFocus();
                        }
                        repaint();
                        return true;
                    } else {
                        requestFocus();
                    }
                }
                return false;

              case Event.KEY_ACTION:
                // Arrow and Home/End keys act only while the folder itself holds the focus. They
                // skip untitled pages, which have no tab.
                if (focus) {
                    switch (evt.key) {
                      case Event.RIGHT:
                      case Event.DOWN:
                        action();
                        nextTitledPage(false);
                        return true;

                      case Event.LEFT:
                      case Event.UP:
                        action();
                        previousTitledPage(false);
                        return true;

                      case Event.HOME:
                        action();
                        firstTitledPage(false);
                        return true;

                      case Event.END:
                        action();
                        lastTitledPage(false);
                        return true;
                    }
                }
                break;

              case Event.KEY_PRESS:
                switch (evt.key) {
                  case '\t':
                    // Ctrl-Tab switches pages even without focus; a plain Tab falls through to the
                    // superclass.
                    if (evt.controlDown()) {
                        if (evt.shiftDown()) {
                            action();
                            previousTitledPage(false);
                        } else {
                            action();
                            nextTitledPage(false);
                        }
                        if (!hasFocus()) {
                            focusFolder();
                        }
                        repaint();
                        return true;
                    }
                    break;
                }
            }
            return super.handleEvent(evt);
        }
    }

    /**
     * Actions are 'action target current_page'
     */
    public void action() {
        // The argument is the current page, or null when none is selected.
        postEvent(new Event(this, Event.ACTION_EVENT, currentPage()));
    }

    /**
     * A folder is interested in focus for its tabs when it is enabled,
     * shows tabs and at least one page has a title.
     **/

    public boolean focusInterest() {
        // Tabs are drawn only for titled pages, so without a title there is nothing to focus.
        if (!disabled && hasTitels() && (tabMode != 9)) {
            return true;
        } else {
            return false;
        }
    }
}
