package com.qo.android.am.pdflib.app;

/**
 * Constants of the PDF viewer.
 */
public class Const
{
    /** Half a period of the caret's blinking, in milliseconds. */
    public static final int QO_CURSOR_BLINK_DELAY = 500;
}
