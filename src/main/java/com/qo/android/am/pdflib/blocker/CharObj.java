package com.qo.android.am.pdflib.blocker;

import com.qo.android.am.pdflib.render.TextObj;

/**
 * The box of one laid-out char (device units), linked to its neighbours, for caret placement.
 */
public class CharObj
{
    public CharObj prevChar, nextChar;
    public int index;
    public int xBegin, yBegin, xEnd, yEnd, baseline;
    public char unicodeValue;
    public char letter;
    public TextObj textObj;

    public CharObj(int xBegin, int yBegin, int xEnd, int yEnd, int baseline, char unicodeValue, char letter,
            TextObj textObj)
    {
        this.xBegin = xBegin;
        this.yBegin = yBegin;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.baseline = baseline;
        this.unicodeValue = unicodeValue;
        this.letter = letter;
        this.textObj = textObj;
    }
}
