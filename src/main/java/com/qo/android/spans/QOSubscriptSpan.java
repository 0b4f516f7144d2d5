package com.qo.android.spans;

import android.text.style.SubscriptSpan;

/**
 * Subscript text in the app's rich text.
 */
public class QOSubscriptSpan extends SubscriptSpan {
}
