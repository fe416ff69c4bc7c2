package marimba.text;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import marimba.io.FastOutputStream;

public final
class StylePool
{
    static final Style[] defaultStyleArray = new Style[2];
    static final int[] defaultStylePositions = new int[2];

    /**
     * Run i uses styles[i] from positions[i] up to positions[i+1]; nstyles counts the default and
     * sentinel entries too.
     */
    Style[] styles = defaultStyleArray;
    int[] positions = defaultStylePositions;
    int nstyles = 2;

    static
    {
	Style style = new Style();

	style.family = new FontFamily("Courier");
	style.fontSize = 12;
	style.color = Color.black;
	style.rightMargin = 0;
	style.leftMargin  = 0;
		
 	defaultStyleArray[0] = style;
	defaultStyleArray[1] = new Style();

	defaultStylePositions[0] = -1;
	defaultStylePositions[1] = Integer.MAX_VALUE;
    }

    /**
     * Constructor.
     */
    StylePool()
    {
    }

    Style getDefaultStyle()
    {
	Style cs = styles[0];
	checkStyles();
	if (cs == defaultStyleArray[0])
	{
	    // The shared default is cloned so changes to the returned style stay in this pool.
	    cs = styles[0] = (Style) cs.clone();
	}
	return cs;
    }

    private void checkStyles()
    {
	if (styles == defaultStyleArray)
	{
	    styles = new Style[2];
	    System.arraycopy(defaultStyleArray, 0, styles, 0, 2);
	}
    }

    void notifyInsert(int pos, int len)
    {
	int[] p = positions;
	// Starts after pos move by len, skipping the sentinel; a run starting exactly at pos stays, so
	// text inserted there takes its style. With starts 0 and 5, inserting 3 at 4 moves 5 to 8,
	// while inserting at 5 leaves it.
	for (int i = nstyles - 1; --i >= 0 && p[i] > pos;)
	{
	    p[i] += len;
	}
    }

    void notifyDelete(int pos, int len)
    {
	// Example: starts -1,0,5,10, deleting 4 at 3: si is run 1 and ei run 2, so run 2 now starts at
	// 3 and run 3 moves to 6.
	int si = findStyleIndexFor(pos);
	int ei = findStyleIndexFor(pos + len);

	if (positions[si] == pos)
	{
	    --si;
	}
	int s = si + 1;

	if (si < ei)
	{
	    if (ei - si > 1)
	    {
		delete(si + 1, ei - 1);
	    }
	    s = si + 2;
	    positions[si + 1] = pos;
	}
	
	for (int e = nstyles - 1; s < e;)
	{
	    positions[s++] -= len;
	}

	// Merges equal neighbours at the cut, stopping at two entries.
	while (nstyles > 2 && styles[si].equals(styles[si + 1]))
	{
	    delete(si + 1, si + 1);
	}
    }
	
    /**
     * Returns the first index whose start is at or past pos: with starts -1,0,5,MAX, pos 3 and pos
     * 5 both give 2.
     */
    public int findStyle(int pos)
    {
	int top = nstyles - 1;
	int bot = 0;
	if (top == 0)
	{
	    return 0;
	}

	while (top - bot > 1)
	{
	    int mid = (top + bot) / 2;
	    int ms = positions[mid];
	    if (ms < pos)
	    {
		bot = mid;
	    }
	    else if (ms >= pos)
	    {
		top = mid;
	    }
	}

	if (positions[bot] >= pos)
	{
	    return bot;
	}
	return bot + 1;
    }

    /**
     * Run containing pos: with starts -1,0,5,MAX, pos 3 gives 1 and pos 5 gives 2.
     */
    public int findStyleIndexFor(int pos)
    {
	int i = findStyle(pos);
	if (positions[i] == pos)
	{
	    return i;
	}
	return i - 1;
    }

    public Style getStyleAt(int i)
    {
	return styles[i];
    }

    public int getStylePosAt(int i)
    {
	return positions[i];
    }

    /**
     * Returns 0 or 1, the entries added. A run already starting at pos just takes the style, and a
     * style equal to the preceding run adds nothing since that run already covers pos.
     */
    int addStyle(Style style, int pos)
    {
	if (nstyles >= styles.length)
	{
	    // Growing by half, to at least 10, also moves a pool off the shared default arrays.
	    Style[] newStyles = new Style[Math.max((int) (styles.length * 1.5), 
						   10)];
	    int[] newPositions = new int[newStyles.length];
	    System.arraycopy(styles, 0, newStyles, 0, styles.length);
	    System.arraycopy(positions, 0, newPositions, 0, styles.length);
	    styles = newStyles;
	    positions = newPositions;
	}

	int i = 0;
	if (nstyles == 0)
	{
	    // First style ...
	}
	else
	{
	    i = findStyle(pos);
	    if (pos == positions[i])
	    {
		// We replace the style!
		styles[i] = style;
		return 0; // No new style added.
	    }
	    if (i > 0 && styles[i - 1].equals(style))
	    {
		return 0;
	    }
	    System.arraycopy(styles, i, styles, i + 1, nstyles - i);
	    System.arraycopy(positions, i, positions, i + 1, nstyles - i);
	}
	styles[i] = style;
	positions[i] = pos;
	++nstyles;
	return 1; // One new style added.
    }

    void delete(int start, int end)
    {
	// Removes entries start through end inclusive; an end of start-1 removes nothing.
	int len = 1 + end - start;
	System.arraycopy(styles, end + 1, styles, start, nstyles - end - 1);
	System.arraycopy(positions, end + 1, positions, start, 
			 nstyles - end - 1);
	nstyles -= len;
    }

    /**
     * Drops runs starting in [start, end), so that text takes the preceding run's style.
     */
    public void deleteStyles(Text text, int start, int end)
    {
	int s = findStyle(start);
	int e = findStyle(end);
	delete(s, e - 1);
	text.notifyDirtyRegion(start, end);
    }

    /**
     * Example: starts -1,10 with styles D,A; applying to [3,7) inserts the changed style at 3,
     * then D again at 7, giving starts -1,3,7,10.
     */
    boolean applyStyle(StyleChange sc, int start, int end)
    {
	if (start == end)
	{
	    return false;
	}

	checkStyles();
	
	int s  = findStyleIndexFor(start);
	int e  = findStyleIndexFor(end);
	Style sstyle = styles[s];
	Style estyle = styles[e];

	Style style = sc.makeStyleFrom(sstyle);
	// The range stays in one run or ends exactly at the next start; an unchanged style there needs
	// no new run.
	if (s == e || (s + 1 == e && positions[e] == end))
	{
	    if (sstyle.equals(style))
	    {
		return false;
	    }
	}

	int added = addStyle(style, start);
	int i = s + added;
	int l = e + added;
	while (++i < l)
	{
	    styles[i] = sc.makeStyleFrom(styles[i]);
	    if (styles[i - 1].equals(styles[i]))
	    {
		delete(i, i);
		--l;
		--i;
	    }
	}
	// The range ends inside run l. Restyle it unless addStyle already set it, then put back at end
	// the style run e had, so text from end on keeps its old look.
	if (end > positions[l])
	{
	    if (l > s + added)
	    {
		styles[l] = sc.makeStyleFrom(styles[l]);
	    }
	    if (l > 0 && styles[l - 1].equals(styles[l]))
	    {
		delete(l, l);
	    }
	    addStyle(estyle, end);
	}
	return true;
    }

    /**
     * In every run between default and sentinel, attributes equal to the old default's follow the
     * new default, while differing ones stay. Margins are not compared.
     */
    public void setDefaultStyle(Style ns)
    {
	Style os = getDefaultStyle();
	Style[] s = styles;
	int j = 1;
	if (os.family == ns.family &&
	    os.fontFace == ns.fontFace &&
	    os.fontSize == ns.fontSize &&
	    os.color.equals(ns.color) &&
	    os.wrapStyle == ns.wrapStyle &&
	    os.justifyStyle == ns.justifyStyle)
	{
	    return;
	}
	s[0] = ns;
	for (int l = nstyles - 1; j < l;)
	{
	    Style s0 = s[j++];
	    if (s0.family == os.family)
	    {
		s0.family = ns.family;
	    }
	    if (s0.fontFace == os.fontFace)
	    {
		s0.fontFace  = ns.fontFace;
	    }
	    if (s0.fontSize == os.fontSize)
	    {
		s0.fontSize = ns.fontSize;
	    }
	    if (s0.color.equals(os.color))
	    {
		s0.color = ns.color;
	    }
	    if (s0.wrapStyle == os.wrapStyle)
	    {
		s0.wrapStyle = ns.wrapStyle;
	    }
	    if (s0.justifyStyle == os.justifyStyle)
	    {
		s0.justifyStyle = ns.justifyStyle;
	    }
	}
    }

    /**
     * Styles get numbers in order of first appearance, the default being 0; a first appearance
     * writes its diff from the last written style, later ones only the number.
     */
    public void writeStyles(byte[] chars, int start, int end,
			    OutputStream output) throws
	IOException
    {
	Hashtable styleTable = new Hashtable();
	int cn = 0;
	int s = findStyleIndexFor(start);
	int os = start;
	Style curStyle;
	DataOutputStream dos = new DataOutputStream(output);
	Style lastStyle = curStyle = styles[0];
	styleTable.put(lastStyle, new Integer(cn++));
	
	while (os < end)
	{
	    if (s > 0)
	    {
		curStyle = styles[s];
		Integer sn = (Integer) styleTable.get(curStyle);
		output.write('{');
		if (sn == null)
		{
		    styleTable.put(curStyle, new Integer(cn++));
		    dos.writeBytes(curStyle.toString(lastStyle));
		}
		else
		{
		    dos.writeBytes(String.valueOf(sn.intValue()));
		}
		output.write('}');
		
		lastStyle = curStyle;
	    }

	    int ps = positions[++s];
	    if (ps > end)
	    {
		ps = end;
	    }
	    for (; os < ps; os++)
	    {
		byte b = chars[os];
		switch (b)
		{
		// Braces and backslashes in the text are escaped with a backslash.
		case '\\':
		case '{':
		case '}':
		    output.write('\\');
		}
		output.write(b);
	    }
	}
    }

    /**
     * The local styles table numbers records in the writer's order and is separate from the pool
     * arrays that addStyle fills; a new record is read onto a clone of the current style, the same
     * base the writer diffed against.
     */
    public void readStyles(ByteString bs, InputStream input) throws
	IOException
    {
	Style[] styles = new Style[10];
	int nstyles = 0;
	Style style;

	int pos = 0;
	FastOutputStream fos = new FastOutputStream();
	int c;
	style = styles[nstyles++] = this.styles[0];
	while ((c = input.read()) != -1)
	{
	    switch (c)
	    {
	    case '{':
		if ((c = input.read()) >= '0' && c <= '9')
		{
		    int sn = c - '0';
		    while ((c = input.read()) >= 0 && c <= '9')
		    {
			sn = sn * 10 + c - '0';
		    }
		    if (c != '}')
		    {
			throw new RuntimeException("Bad format");
		    }
		    style = styles[sn];
		}
		else
		{
		    if (style == null)
		    {
			style = (new Style()).fromStream(c, input);
		    }
		    else
		    {
			style = (Style) style.clone();
			style.fromStream(c, input);
		    }
		    if (nstyles == styles.length)
		    {
			Style[] t = new Style[nstyles + 10];
			System.arraycopy(styles, 0, t, 0, nstyles);
			styles = t;
		    }
		    styles[nstyles++] = style;
		}
		addStyle(style, pos);
		continue;

	    // The byte after a backslash is kept as text.
	    case '\\':
		if ((c = input.read()) == -1)
		{
		    throw new RuntimeException("Unexpected EOF");
		}
	    }
	    fos.write(c);
	    ++pos;
	}
	bs.length = fos.size();
	bs.data = fos.toByteArray();
    }

    void dumpStyles()
    {
	System.out.println(nstyles + " styles");
	for(int i = 0; i < nstyles; i++)
	{
	    System.out.println(i + "@" + positions[i] + " = " + styles[i]);
	}
   }
}
