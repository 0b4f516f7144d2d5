/*
 * Sorts SpanInfo by ascending start, then ascending end, so at equal starts the shorter span comes
 * first, unlike LinkSpecComparator. Example: [2,5) sorts before [2,9), and equal ranges compare as
 * 0.
 */
package unnamed;

import java.util.Comparator;

/**
 * Comparator which orders spans by start, then by end.
 * 
 */
final class SpanInfoComparator implements Comparator {

    /**
     * @see java.util.Comparator#compare(java.lang.Object,java.lang.Object)
     */
    public final int compare(Object o1, Object o2) {
        int retval = -1;
        SpanInfo info1 = (SpanInfo)o1;
        SpanInfo info2 = (SpanInfo)o2;
        if (info1.start < info2.start) {
            retval = -1;
        } else if (info1.start > info2.start) {
            retval = 1;
        } else if (info1.end < info2.end) {
            retval = -1;
        } else if (info1.end > info2.end) {
            retval = 1;
        } else {
            retval = 0;
        }
        return retval;
    }
}
