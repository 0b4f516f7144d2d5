package com.qo.android.utils;

import android.text.SpannableStringBuilder;

/**
 * The app's spannable text builder, built on the platform's SpannableStringBuilder. The static
 * accessors give its spans as parallel arrays in the order getSpans returns them; positions are
 * plain text offsets, so the gap is empty and starts at the end of the text.
 */
public class QOSpannableStringBuilder extends SpannableStringBuilder {

    public QOSpannableStringBuilder() {
        super();
    }

    public QOSpannableStringBuilder(CharSequence text) {
        super(text);
    }

    private static Object[] spans(QOSpannableStringBuilder b) {
        return b.getSpans(0, b.length(), Object.class);
    }

    /** One value per span: its start (what 0), end (1) or flags (2). */
    private static int[] values(QOSpannableStringBuilder b, int what) {
        Object[] spans = spans(b);
        int[] values = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            values[i] = what == 0 ? b.getSpanStart(spans[i]) : what == 1 ? b.getSpanEnd(spans[i]) : b.getSpanFlags(spans[i]);
        }
        return values;
    }

    public static Object[] getSpanObjects(QOSpannableStringBuilder b) {
        return spans(b);
    }

    public static int[] getSpanStarts(QOSpannableStringBuilder b) {
        return values(b, 0);
    }

    public static int[] getSpanEnds(QOSpannableStringBuilder b) {
        return values(b, 1);
    }

    public static int[] getSpanFlags(QOSpannableStringBuilder b) {
        return values(b, 2);
    }

    public static int getGapStart(QOSpannableStringBuilder b) {
        return b.length();
    }

    public static int getGapLength(QOSpannableStringBuilder b) {
        return 0;
    }
}
