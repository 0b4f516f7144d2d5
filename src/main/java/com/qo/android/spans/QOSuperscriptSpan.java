package com.qo.android.spans;

import android.text.style.SuperscriptSpan;

/**
 * Superscript text in the app's rich text.
 */
public class QOSuperscriptSpan extends SuperscriptSpan {
}
