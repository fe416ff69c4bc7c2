/*
 * In-place quicksorts for String (natural order), int, and Sortable elements compared with a
 * caller context, all with the same partition step. Each public sort takes a start index and a
 * count, and sort0 works on inclusive bounds. The order of equal elements is not preserved.
 */
package marimba.util;

/**
 * Implementation of the QuickSort algorithm
 */

public final class QuickSort {
    QuickSort() {}

    /* Sort subarray of array v from l to (l + c - 1) */
    public static void sort(String v[], int l, int c) {
	// Count c becomes the inclusive right bound: sort(v, 2, 3) sorts v[2] through v[4]. A count of
	// 0 or 1 gives r <= l, and nothing happens.
	sort0(v, l, l + c - 1);
    }
	
    static void sort0(String v[], int l, int r) {
	int i = l, j = r;
	if (r > l) {
	    String p = v[(l + r) / 2];
	    // Partitions around the middle element: i skips elements below the pivot, j skips elements
	    // above it, and out-of-place pairs are swapped until i passes j. Then v[l..j] and v[i..r]
	    // are sorted recursively.
	    while (i <= j) {
		while ((i < r) && (v[i].compareTo(p) < 0)) {
		    i++;
		}
		while ((j > l) && (v[j].compareTo(p) > 0)) {
		    j--;
		}
		if (i <= j) {
		    String tmp = v[i];
		    v[i] = v[j];
		    v[j] = tmp;
		    i++;
		    j--;
		}
	    }
	    if (l < j) {
		sort0(v, l, j);
	    }
	    if (i < r) {
		sort0(v, i, r);
	    }
	}
    }

    /* Sort subarray of array v from l to (l + c - 1) */
    public static void sort(int v[], int l, int c) {
	sort0(v, l, l + c - 1);
    }
	
    static void sort0(int v[], int l, int r) {
	int i = l, j = r;
	if (r > l) {
	    int p = v[(l + r) / 2];
	    while (i <= j) {
		while ((i < r) && (v[i] < p)) {
		    i++;
		}
		while ((j > l) && (v[j] > p)) {
		    j--;
		}
		if (i <= j) {
		    int tmp = v[i];
		    v[i] = v[j];
		    v[j] = tmp;
		    i++;
		    j--;
		}
	    }
	    if (l < j) {
		sort0(v, l, j);
	    }
	    if (i < r) {
		sort0(v, i, r);
	    }
	}
    }

    /* Sort subarray of array v from l to (l + c - 1) */
    public static void sort(Sortable v[], int l, int c, Object ctx) {
	sort0(v, l, l + c - 1, ctx);
    }
	
    static void sort0(Sortable v[], int l, int r, Object ctx) {
	int i = l, j = r;
	if (r > l) {
	    Sortable p = v[(l + r) / 2];
	    while (i <= j) {
		while ((i < r) && (v[i].compareTo(p, ctx) < 0)) {
		    i++;
		}
		while ((j > l) && (v[j].compareTo(p, ctx) > 0)) {
		    j--;
		}
		if (i <= j) {
		    Sortable tmp = v[i];
		    v[i] = v[j];
		    v[j] = tmp;
		    i++;
		    j--;
		}
	    }
	    if (l < j) {
		sort0(v, l, j, ctx);
	    }
	    if (i < r) {
		sort0(v, i, r, ctx);
	    }
	}
    }
}
