package marimba.util;

/**
 * Ordering used by QuickSort for objects whose comparison needs an outside context.
 */
public interface Sortable {
    /**
     * Compares this Sortable with the specified Sortable for order.
     * Returns a negative integer, zero, or a positive integer as this Sortable is 
     * less than, equal to, or greater than the specified Sortable.<p>
     *
     * @param   o1 the Sortable to be compared.
     * @param   context the context passed through by the sorter.
     * @return  a negative integer, zero, or a positive integer as this Sortable 
     *		is less than, equal to, or greater than the specified 
     *		Sortable.
     */
    public int compareTo(Sortable o1, Object context);
}
