package unnamed;

import com.qo.android.utils.QOSpannableStringBuilder;

/**
 * Class to easily remember position and get information about spans.
 * 
 */
public final class SpanCursor {
    /**
     * Must be a valid index into the builder's span arrays; no bounds check is done here.
     */
    public int index;
    
    public boolean atEnd;
    
    private QOSpannableStringBuilder builder;

    public SpanCursor(QOSpannableStringBuilder b) {
        builder = b;
        atEnd = false;
    }

    public final int getStart() {
        // subtract gap if position is after it
        int start = QOSpannableStringBuilder.getSpanStarts(builder)[index];
        // Example: gap start 10, gap length 5 and stored position 17 give 12. A position equal to
        // the gap start is not shifted.
        return start > QOSpannableStringBuilder.getGapStart(builder) ? start - QOSpannableStringBuilder.getGapLength(builder) : start;
    }

    public final Object getSpan() {
        return QOSpannableStringBuilder.getSpanObjects(builder)[index];
    }

    public final int getEnd() {
        // subtract gap if position is after it
        int end = QOSpannableStringBuilder.getSpanEnds(builder)[index];
        return end > QOSpannableStringBuilder.getGapStart(builder) ? end - QOSpannableStringBuilder.getGapLength(builder) : end;
    }

    public final int getFlags() {
        return QOSpannableStringBuilder.getSpanFlags(builder)[index];
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        return "span: " + getSpan().getClass().getSimpleName() + ", from: " + getStart() + ", to: " + getEnd() + ", flag: "
            + getFlags();
    }
}
