package com.qo.android.spans;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in the app's rich text: a tap opens its URL; it is drawn underlined in its own colour.
 */
public class QOClickableSpan extends URLSpan {

    private int color;

    public QOClickableSpan(String url) {
        super(url);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
