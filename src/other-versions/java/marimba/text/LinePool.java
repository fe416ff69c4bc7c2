package marimba.text;

final class LinePool {
    /**
     * The position of the first character (inclusive) in the pool.
     */
    int pos0;

    /**
     * The position of the last character (exclusive) in the pool.
     */
    int pos1;

    /**
     * The number of lines that are loaded and valid.
     */
    int lineCount;

    /**
     * An array of lines. The number of valid lines (the pool size) is given by
     * <code>lineCount</code>.
     * 
     * @see #lineCount
     */
    Line[] lines = new Line[10];

    /**
     * the index of the last line found. (Optimizes
     * <code>lineIndexContainingPos</code>)
     */
    int lastIndex = -1;

    /**
     * Clears the pool.
     */
    void clear() {
        lines = new Line[10];
        lineCount = 0;
    }

    /**
     * Gets the cached line at the specified index, creating it if needed.
     * 
     * @param i
     *            an index into the line pool.
     */
    Line getLineAt(int i) {
        // The pool can grow only one past its end. Skipping ahead throws, so lines must be filled
        // in order.
        if (i >= lines.length) {
            if (i > lines.length) {
                throw new ArrayIndexOutOfBoundsException(i + " "
                        + lines.length);
            }
            Line[] t = new Line[i + 10];
            System.arraycopy(lines, 0, t, 0, lines.length);
            lines = t;
        }
        Line p = lines[i];
        if (p == null) {
            lines[i] = p = new Line();
        }
        // Touching an index extends the valid count to include it.
        if (i >= lineCount) {
            lineCount = i + 1;
        }
        return p;
    }

    /**
     * Releases all lines from the specified index on.
     * 
     * @param i
     *            the new number of lines.
     */
    void finishLines(int i) {
        // Needs at least one line, since pos0 and pos1 are read from the first and last lines.
        lineCount = i;

        pos0 = lines[0].pos;
        pos1 = lines[lineCount - 1].pos1;

        int len = lines.length;
        while (i < len && lines[i] != null) {
            lines[i++] = null;
        }
        // Cached lookup index is dropped, since line indices may now differ.
        lastIndex = -1;
    }

    boolean posVisible(int pos, TextView owner) {
        Line l;

        if (pos < pos0) {
            return false;
        }
        if (lineCount > 1) {
            // For multiple lines pos1 can be greater than the
            // last screen position. So, we use an estimate.
            l = lines[lineCount - 1];
            // With several lines, a position on the last line counts as visible only if it is
            // before that line's pos1 and the line ends above the bottom inset.
            if (pos >= l.pos && (pos >= l.pos1 || l.y + l.height
                    >= (owner.height - owner.insets.bottom))) {
                return false;
            }
        } else if (pos >= pos1) {
            return false;
        }

        return true;
    }

    /**
     * Gets the page size based on the display area
     * 
     * @return number of characters that fit in area.
     */
    int getPageSize(TextView owner) {
        Line l;

        int pos2 = pos1;
        if (lineCount > 1) {
            // For multiple lines pos1 can be greater than the
            // last screen position. So, we use an estimate.
            l = lines[lineCount - 1];
            // If the last line reaches the bottom inset, the page ends just before it. Otherwise
            // the page ends at its posV.
            pos2 = (l.y + l.height >= (owner.height - owner.insets.bottom))
                    ? 0 : 1;
            pos2 = (pos2 == 0) ? l.pos : l.posV;
        }

        return (pos2 - pos0);

    }

    /**
     * Finds the line index from the purged cache.
     * 
     * @param pos
     *            the pos to use for the query.
     * @return int `-1' if that position does not fall in the current set of
     *         valid line cache nodes.
     */
    int lineIndexContainingPos(int pos) {
        // pos1 passes this check but no line matches it, since the loop requires l.pos1 > pos.
        if (pos < pos0 || pos > pos1) {
            return -1;
        }
        int i = 0;
        // Resumes from the last hit when that line starts before pos. Earlier positions rescan
        // from 0.
        if (lastIndex != -1 && lastIndex < lineCount && lines[lastIndex].pos
                < pos) {
            i = lastIndex;
        }
        int lineCount = this.lineCount;
        for (; i < lineCount; i++) {
            Line l = lines[i];
            if (l.pos > pos) {
                break;
            }
            if (l.pos1 > pos) {
                lastIndex = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the line cache from the purged cache.
     * 
     * @param pos
     *            the position to use for the query.
     * @return `null' If the position does not fit in the current set of valid
     *         line cache nodes.
     */
    Line lineContainingPos(int pos) {
        int indx = lineIndexContainingPos(pos);
        if (indx == -1) {
            return null;
        }
        return lines[indx];
    }

    /**
     * Finds the unmodified cached line starting at the given position.
     * 
     * @param charStartingRunsPos
     *            The char position of the line start in the document
     */
    Line findLineAt(int charStartingRunsPos) {
        Line l = lineContainingPos(charStartingRunsPos);
        // Only an unmodified line starting exactly at the position is reused.
        if (l != null && !l.modified && l.pos == charStartingRunsPos) {
            return l;
        } else {
            return null;
        }
    }

    Line lineContainingY(int y) {
        int i;
        Line line;
        int lineCount = this.lineCount;

        // Needs at least one line. A y at or above the first line returns it; otherwise the last
        // line whose top is above y is returned.
        if (y <= lines[0].y) {
            return lines[0];
        }
        for (i = lineCount; --i >= 0;) {
            line = lines[i];
            if (line.y < y) {
                return line;
            }
        }
        return null;
    }

    /**
     * Updates the cached positions to account for text inserted into the model.
     * 
     * @param pos
     *            the position of the insertion
     * @param n
     *            the number of characters inserted
     */
    void notifyInsert(int pos, int n) {
        // Text inserted past the pool end shifts no cached line.
        if (pos > pos1) {
            return;
        }
        // Walks back from the last line and stops at the first line ending before pos. The line
        // holding pos keeps its start and is marked modified; later lines shift. Inserting 3 at 10
        // moves a line starting at 12 to 15.
        for (int i = lineCount; --i >= 0;) {
            Line l = lines[i];
            if (l.posE < pos) {
                break;
            }
            if (l.pos <= pos) {
                l.modified = true;
            } else {
                l.pos += n;
            }
            l.posE += n;
            l.pos1 += n;
            l.posV += n;
        }
    }

    /**
     * Updates the cached positions to account for text deleted from the model.
     * 
     * @param pos
     *            the position of the deletion
     * @param nameDelete
     *            the number of characters deleted
     */
    void notifyDelete(int pos, int nameDelete) {
        if (pos > pos1) {
            return;
        }
        // Lines starting at or after the end of the deleted range shift back. Lines overlapping it
        // shrink their posE, never below their start, and are left for relayout.
        int pos2 = pos + nameDelete;
        for (int i = lineCount; --i >= 0;) {
            Line l = lines[i];
            if (l.posE <= pos) {
                break;
            }
            if (l.pos >= pos2) {
                l.pos -= nameDelete;
                l.pos1 -= nameDelete;
                l.posV -= nameDelete;
                l.posE -= nameDelete;
                continue;
            }
            l.posE -= nameDelete;
            if (l.posE < l.pos) {
                l.posE = l.pos;
            }
            l.modified = true;
        }
    }

    /**
     * Marks the lines between the given positions as modified.
     * 
     * @param startPos
     *            the starting position
     * @param endPos
     *            the ending position
     */
    public void dirtyRegion(int startPos, int endPos) {
        if (endPos < pos0 || startPos >= pos1) {
            return;
        }
        int i = lineIndexContainingPos(startPos);
        int lineCount = this.lineCount;
        // Steps back when the previous line's end reaches past startPos, so that line is dirtied
        // too.
        if (i > 0 && lines[i - 1].posE > startPos) {
            i--;
        }
        if (i < 0) {
            i = 0;
        }
        while (i < lineCount) {
            Line l = lines[i++];
            // A line starting exactly at endPos is still marked.
            if (l.pos > endPos) {
                break;
            }
            l.modified = true;
        }
    }

}
