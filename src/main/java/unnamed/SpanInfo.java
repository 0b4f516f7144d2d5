/*
 * Holds one span with its start, end and flags. start and end are package-visible so that
 * SpanInfoComparator can read them directly.
 */
package unnamed;

import java.util.Comparator;

public final class SpanInfo {
    private Object span;
    
    int start;
    
    int end;
    
    private int flags;
    
    /**
     * A shared comparator with no state, so one instance serves every sort; it orders spans by
     * start and then by end.
     */
    public static final Comparator COMPARATOR = new SpanInfoComparator();

    public SpanInfo(Object span, int start, int end, int flags) {
        this.span = span;
        this.start = start;
        this.end = end;
        this.flags = flags;
    }

    public final int getStart() {
        return start;
    }

    public final Object getSpan() {
        return span;
    }

    public final int getEnd() {
        return end;
    }

    public final int getFlags() {
        return flags;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        return "span: " + span.getClass().getSimpleName() + ", from: " + start + ", to: " + end + ", flag: " + flags;
    }
}
