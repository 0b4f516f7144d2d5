/*
 * Orders LinkSpec values by ascending start and, for equal starts, puts the longer span first.
 */
package unnamed;

import java.util.Comparator;

final class LinkSpecComparator implements Comparator {


    LinkSpecComparator() {
    }

    public final int compare (Object a, Object b) {
        int retval = -1;
        LinkSpec spec1 = (LinkSpec)a;
        LinkSpec spec2 = (LinkSpec)b;
        // Example: two links both starting at 2 and ending at 9 and 5 compare as -1, so the one
        // ending at 9 sorts first.
        if (spec1.start >= spec2.start) {
            if (spec1.start > spec2.start) {
                retval = 1;
            } else if (spec1.end < spec2.end) {
                retval = 1;
            } else if (spec1.end > spec2.end) {
                retval = -1;
            } else {
                retval = 0;
            }
        }
        return retval;
    }

    public boolean equals (Object o) {
        return false;
    }

}
