/*
 * Holds the laid-out Line records of a TextView in a growable array, with pos0 and pos1 caching
 * the start of the first line and the end of the last. Callers fill lines through getLineAt in
 * increasing order and then call finishLines. Lookups by text position or y read those lines.
 * Insert and delete notices shift later lines and mark overlapping ones modified.
 */
package marimba.text;

/* package */ final
class LinePool {
    Line lines[] = new Line[10];
    int lineCount;
    int lastIndex = -1;

    int pos0;
    int pos1;

    LinePool() {}

    void clear() {
	lines = new Line[10];
	lineCount = 0;
    }

    /**
     * The array grows only when i equals its length, so lines must be requested without gaps: with
     * length 10, i=10 grows it to 20, while i=11 throws. lineCount is raised to cover i.
     */
    Line getLineAt(int i) {
	if (i >= lines.length) {
	    if (i > lines.length) {
		throw new ArrayIndexOutOfBoundsException(i + " " + lines.length);
	    }
	    Line nl[] = new Line[i + 10];
	    System.arraycopy(lines, 0, nl, 0, lines.length);
	    lines = nl;
	}
	Line l = lines[i];
	if (l == null) {
	    lines[i] = l = new Line();
	}
	if (i >= lineCount) {
	    lineCount = i + 1;
	}
	return l;
    }
	
    /**
     * n must be at least 1, since lines[0] and lines[n-1] are read. Trailing entries are nulled up
     * to the first null, so a later getLineAt builds a fresh Line there. The lastIndex cache is
     * reset because indices may now point to different lines.
     */
    void finishLines(int n) {
	lineCount = n;
	pos0 = lines[0].pos;
	pos1 = lines[n - 1].pos1;
	for (int i = n, len = lines.length; 
	     (i < len) && (lines[i] != null); ) {
	    lines[i++] = null;
	}
	lastIndex = -1;
    }

    boolean posVisible(int pos, TextView view) {
	if (pos < pos0) {
	    return false;
	}
	if (lineCount > 1) {
	    Line l = lines[lineCount - 1];
	    // With several lines, a position on the last line counts as hidden if it lies past that
	    // line's end or the line reaches the bottom inset, so it is partly clipped.
	    if ((pos >= l.pos) && (pos >= l.pos1 || 
		(l.y + l.height >= (view.height - view.insets.bottom)))) {
		return false;
	    }
	} else if (pos >= pos1) {
	    return false;
	}
	return true;
    }

    int getPageSize(TextView view) {
	int size = pos1;
	if (lineCount > 1) {
	    Line l = lines[lineCount - 1];
	    // A clipped last line is excluded from the page: with pos0=100 and a clipped last line
	    // starting at 400, the size is 300.
	    if (l.y + l.height >= (view.height - view.insets.bottom)) {
		size = l.pos;
	    } else {
		size = l.posV;
	    }
	}
	return size - pos0;
    }

    /**
     * Finds a line that contains pos. Note: lines' ranges are
     * [pos, pos1) -- that is, pos1 is not included in the range.
     */
    int lineIndexContainingPos(int pos) {
	if (pos < pos0 || pos > pos1) {
	    return -1;
	}
	int start = 0;
	// Lines are in increasing position order, so the scan can resume at the last hit when that
	// line starts before pos. The guard allows pos == pos1, but no line's range includes pos1, so
	// that case falls through to -1.
	if (lastIndex != -1 && lastIndex < lineCount && 
	    lines[lastIndex].pos < pos) {
	    start = lastIndex;
	}
	for (int i = start, n = lineCount; i < n; i++) {
	    Line l = lines[i];
	    if (l.pos > pos) {
		return -1;
	    }
	    if (l.pos1 > pos) {
		lastIndex = i;
		return i;
	    }
	}
	return -1;
    }

    Line lineContainingPos(int pos) {
	int index = lineIndexContainingPos(pos);
	return index == -1 ? null : lines[index];
    }

    Line findLineAt(int pos) {
	Line l = lineContainingPos(pos);
	return (l == null || l.modified || l.pos != pos) ? null : l;
    }

    Line lineContainingY(int y) {
	int n = lineCount;
	if (y <= lines[0].y) {
	    return lines[0];
	}
	for (int i = n; --i >= 0; ) {
	    Line l = lines[i];
	    if (l.y < y) {
		return l;
	    }
	}
	return null;
    }

    void notifyInsert(int pos, int size) {
	if (pos > pos1) {
	    return;
	}
	// Walks back from the last line and stops at the first line ending before pos, since earlier
	// lines are unaffected. Inserting 5 at 50 into a line [40,60) marks it modified and moves its
	// pos1 to 65; a line starting at 60 moves to 65.
	for (int i = lineCount; --i >= 0; ) {
	    Line l = lines[i];
	    if (l.posE < pos) {
		break;
	    }
	    if (l.pos <= pos) {
		l.modified = true;
	    } else {
		l.pos += size;
	    }
	    l.posE += size;
	    l.pos1 += size;
	    l.posV += size;
	}
    }

    void notifyDelete(int pos, int size) {
	if (pos > pos1) {
	    return;
	}
	int end = pos + size;
	// Lines starting at or after the deleted range shift down whole. Overlapping lines keep their
	// start, lose size from posE (clamped so it never drops below pos), and are marked modified.
	for (int i = lineCount; --i >= 0; ) {
	    Line l = lines[i];
	    if (l.posE <= pos) {
		break;
	    }
	    if (l.pos >= end) {
		l.pos -= size;
		l.pos1 -= size;
		l.posV -= size;
		l.posE -= size;
	    } else {
		l.posE -= size;
		if (l.posE < l.pos) {
		    l.posE = l.pos;
		}
		l.modified = true;
	    }
	}
    }

    public void dirtyRegion(int pos0, int pos1) {
	if (pos1 < this.pos0 || pos0 >= this.pos1) {
	    return;
	}
	int i = lineIndexContainingPos(pos0);
	int n = lineCount;
	if (i > 0 && lines[i - 1].posE > pos0) {
	    i--;
	}
	for (i = (i < 0 ? 0 : i); i < n; ) {
	    Line l = lines[i++];
	    if (l.pos > pos1) {
		break;
	    }
	    l.modified = true;
	}
    }

}
