package marimba.gui;

class RectList {
int nrects;
Rect rects[];

    /**
     * Add a Rect to the list.
     */
    void add(Rect r) {
	add(nrects, r);
    }

    /**
     * Add a Rect to the list at a given position.
     */
    void add(int where, Rect r) {
	if (rects == null) {
	    rects = new Rect[4];

	} else if (rects.length == nrects) {
	    Rect newrects[] = new Rect[Math.max(4, nrects * 2)];
	    System.arraycopy(rects, 0, newrects, 0, nrects);
	    rects = newrects;
	}
	// Shift the entries from where onward up one slot; where must lie between 0 and nrects, or
	// arraycopy throws.
	System.arraycopy(rects, where, rects, where+1, (nrects++)-where);
	rects[where] = r;
    }

    /**
     * Delete a Rect from the list.
     */
    void delete(int where) {
	System.arraycopy(rects, where+1, rects, where, (--nrects)-where);
	// Clear the vacated slot so no stale reference remains.
	rects[nrects] = null;
    }

    /**
     * Clear the list.
     */
    void clear() {
	while (nrects > 0) {
	    rects[--nrects] = null;
	}
    }

    void list() {
	for (int i = 0 ; i < nrects ; i++) {
	    System.out.println(i + " : " + rects[i]);
	}
    }
}
