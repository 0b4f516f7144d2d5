/*
 * Lays out a form text widget's display text into TextObj lines and one linked CharObj per
 * character, and writes the same text as a PDF appearance stream. renderToObjects runs the layout.
 * It adds comb divider PathObjs through renderCombObjs, which fills combSegments, and then the
 * lines from renderTextObjs, which rebuilds the shared charObjs vector on each pass. getCharObjPos
 * and getCharObjRect map between device points and half-character positions using that vector.
 * renderAppearanceStream walks widget.getRenderObjs(), and renderBorders reads combSegments, which
 * in this class only renderToObjects sets. The font is made in the constructor and replaced by
 * recalcFontSize or during auto-sizing.
 */
package com.qo.android.am.pdflib.cpdf;

import android.graphics.Path;
import android.util.Pair;

import com.qo.android.am.pdflib.blocker.CharObj;
import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.GfxFont;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TextRenderer extends WidgetRenderer {
    protected static final int ALIGN_LEFT = 0;
    protected static final int ALIGN_CENTER = 1;
    protected static final int ALIGN_RIGHT = 2;
    protected static final int ALIGN_TOP = 0;
    protected static final int ALIGN_MIDDLE = 16;
    protected static final int ALIGN_BOTTOM = 32;
    /**
     * The horizontal part comes from the field's quadding (1 center, 2 right, anything else left)
     * and a vertical flag is OR'd in; of the vertical flags, only ALIGN_MIDDLE (16) is tested, in
     * adjustVertAlignment.
     */
    protected int align;
    /**
     * True when the widget's font size is 0; renderTextObjs then shrinks the font and repeats the
     * layout until the last line fits.
     */
    protected boolean autoFontSizing;
    /**
     * Set through setAllowGrow; when true, lines that run past the bottom of the text rect make
     * resizeAnnot grow the annotation's device rect height.
     */
    protected boolean allowAnnotResize;
    protected PdfFont font;
    /**
     * One CharObj per laid-out character in layout order, doubly linked by addChar; cleared at the
     * start of every layout pass in renderTextObjs and read by the hit-test and rectangle lookups.
     */
    protected Vector charObjs = new Vector();
    // Start/end point pairs of the comb divider lines, relative to the inner border edge.
    protected List combSegments;

    /**
     * A quadding of -1 is treated as left. A widget font size of 0 switches on auto-sizing, and
     * the starting size then comes from calcAutoFontSize using the current text rect.
     */
    TextRenderer(PdfWidgetAnnot widget) {
        super(widget);

        int quadding = widget.getField().getQuadding();
        if (quadding == -1) {
            quadding = ALIGN_LEFT;
        }

        align = ALIGN_TOP | quadding;

        float fontSize = widget.getFontSize();
        if (fontSize == 0) {
            autoFontSizing = true;
            fontSize = calcAutoFontSize();
        }

        font = createFont(widget.getFontName(), fontSize, widget.getTextColor().intValue());
    }

    /**
     * Both yEnd and baseline get yBegin + height. The new char is chained after the last stored
     * one and takes that char's index plus one; the first char keeps whatever index CharObj starts
     * with.
     */
    private void addChar(int xBegin, int yBegin, int width, int height, char unicode, char letter, TextObj parent) {
        CharObj charObj = new CharObj(xBegin, yBegin, xBegin + width, yBegin + height, yBegin + height, unicode, letter, parent);

        if (!charObjs.isEmpty()) {
            CharObj prevChar = (CharObj) charObjs.lastElement();
            charObj.prevChar = prevChar;

            if (prevChar != null) {
                prevChar.nextChar = charObj;
                charObj.index = prevChar.index + 1;
            }

        }

        charObjs.add(charObj);
    }

    /**
     * Single-line unless FLAG_MULTILINE is set; with FLAG_DONOTSCROLL also set, it is still
     * single-line when the height holds fewer than two font heights (integer division, e.g. 30 / 16
     * is 1).
     */
    private boolean isSingleLineField() {
        boolean isSingleLineField = true;
        if (!widget.getField().flagIsClear(PdfField.FLAG_MULTILINE)) {
            if (widget.getField().flagIsSet(PdfField.FLAG_DONOTSCROLL)) {
                isSingleLineField = (widget.getDevRect().height / font.getFontHeight()) < 2;
            } else {
                isSingleLineField = false;
            }
        }
        return isSingleLineField;
    }

    /**
     * Grows the device rect height by the overflow and returns the new bottom limit, which the
     * caller keeps. Example: with a limit of 100 and a line bottom of 112, the height grows by 12
     * and 112 is returned.
     */
    private int resizeAnnot(int textYBotJ, int textYTopJ) {
        XYRect r = widget.getDevRect();
        r.height += textYBotJ - textYTopJ;
        widget.assignDevRect(r);
        textYTopJ = textYBotJ;
        return textYTopJ;
    }

    /**
     * Shifts the line just finished so it is centered or right-aligned in userTextRect. The width
     * is the rounded advanceX minus the rect's left edge: x 10, width 100 and advanceX 70.4 give a
     * width of 60, so center shifts by 20 and right by 40. Even entries of xyUserPts are x values.
     * The last n CharObjs, n being the number of point pairs, are taken as this line's characters,
     * so it must run right after the line's chars were added.
     */
    protected void adjustHorzAlignment(TextObj textObj, XYRect userTextRect, float advanceX) {
        if ((align & ALIGN_CENTER) != 0) {
            int xTextWidth = (int) (advanceX + 0.5f) - userTextRect.x;
            int xOffset = (userTextRect.width - xTextWidth) / 2;

            int nPoints = textObj.getUserPtsSize();
            int[] pts = textObj.xyUserPts;

            for (int i = 0; i < nPoints; i += 2) {
                pts[i] += xOffset;
            }

            int n = nPoints / 2;
            int start = charObjs.size() - n;
            translateCharObjs(start, n, xOffset, 0);

        } else if ((align & ALIGN_RIGHT) != 0) {

            int xTextWidth = (int) (advanceX + 0.5f) - userTextRect.x;

            int xOffset = userTextRect.width - xTextWidth;

            int nPoints = textObj.getUserPtsSize();
            int[] pts = textObj.xyUserPts;

            for (int i = 0; i < nPoints; i += 2) {
                pts[i] += xOffset;
            }

            int n = nPoints / 2;
            int start = charObjs.size() - n;
            translateCharObjs(start, n, xOffset, 0);
        }
    }

    /**
     * Only middle alignment moves anything. The offset uses the font ascent, not the height of all
     * lines: rect height 40 and ascent 12 give 14. The offset is added to the odd (y) entries of
     * every TextObj and to every CharObj. currentVertTextPos plays no part.
     */
    protected void adjustVertAlignment(Vector textObjs, XYRect userTextRect, float currentVertTextPos) {
        if ((align & ALIGN_MIDDLE) != 0) {

            int yOffset = (userTextRect.height - font.getAscent()) / 2;

            Enumeration en = textObjs.elements();
            while (en.hasMoreElements()) {
                TextObj t = (TextObj) en.nextElement();

                int nPoints = t.getUserPtsSize();
                int[] pts = t.xyUserPts;

                for (int i = 1; i < nPoints; i += 2) {
                    pts[i] += yOffset;
                }
            }

            translateCharObjs(0, yOffset);
        }
    }

    /**
     * Starts from a floor of 4 and takes 0.7 of 24% of the text rect height when that is larger.
     * The width candidate is 24% of the width, divided by maxLength for comb fields. When it is
     * below the unscaled height candidate, 0.75 of it is used even if that is under 4. Choice and
     * multiline fields are capped at 12. Example: a 200 by 50 rect gives 12 and 48, so 8.4; as a
     * 10-cell comb the width gives 4.8, which is under 12, so 3.6.
     */
    @Override
    protected float calcAutoFontSize() {
        float size = 4.0f;

        XYRect userTextRect = getTextRect();
        float vertSize = userTextRect.height * 0.24f;

        float horzSize = userTextRect.width * 0.24f;

        float vertScaled = vertSize * 0.7f;

        if (vertScaled >= size) {
            size = vertScaled;
        }

        PdfField f = widget.getField();

        if (f.isCombField()) {
            int maxLen = f.getMaxLength();
            horzSize /= maxLen;
        }

        if (horzSize < vertSize) {
            horzSize *= 0.75f;
            size = horzSize;
        }

        if ((f.getType() == PdfField.TYPE_CHOICE) || f.flagIsSet(PdfField.FLAG_MULTILINE)) {
            if (size > 12.0f) {
                size = 12.0f;
            }
        }

        return size;
    }

    /**
     * Scales the current font size by the ratio of available to used extent. Example: size 12 with
     * 100 available and 150 used gives 8.
     */
    protected float calcAutoFontSize(int devHeight, int textHeight) {
        float fontSize;

        fontSize = (font.size * devHeight) / textHeight;

        return fontSize;
    }

    /**
     * Looks for glyph data in this order: the current font when its short name matches, then the
     * renderer's font cache, then the widget's form font resource loaded through xref. If none is
     * found, the font is made from the name alone.
     */
    PdfFont createFont(String fontName, float fontSize, int color) {
        GfxFont gfxFont = null;
        CpdfRender pdfRender = widget.annotList.getPdfRender();

        if (font != null && (font.getShortName().equals(fontName))) {
            gfxFont = font.fontObj.gfxFont;
        } else {
            FontObj fontObj = pdfRender.fontObjCacheGet(fontName);

            if (fontObj != null) {
                gfxFont = fontObj.gfxFont;
            } else {
                ParseObject.ParseIndirect indirect = widget.findFormFontResource(fontName);

                if (indirect != null) {
                    PDFRef fontRef = (PDFRef) indirect.getXpdfObj();
                    gfxFont = PdfFont.makeGfxFont(widget.xref, fontRef, fontName);
                }
            }
        }

        return (gfxFont != null ? PdfFont.createInstance(gfxFont, fontSize, color, pdfRender) : PdfFont.createInstance(fontName, fontSize, color,
                pdfRender));
    }

    /**
     * Positions count half-characters: 2*i is before char i and 2*i+1 is after it. With no chars,
     * or when both coordinates are Integer.MAX_VALUE, the result is nChars*2, the end of the text.
     * Chars are scanned in layout order, so the first candidate whose right edge reaches devX
     * decides.
     */
    public int getCharObjPos(int devX, int devY) {

        boolean singleLineField = isSingleLineField();
        int pos;

        Vector charObjs = getCharObjs();

        int nChars = charObjs.size();
        pos = nChars * 2;

        if (nChars > 0) {
            if (devX != Integer.MAX_VALUE || devY != Integer.MAX_VALUE) {

                CharObj prevCharObj = null;
                for (int i = 0; i < nChars; i++) {
                    CharObj currCharObj = (CharObj) charObjs.elementAt(i);
                    // In a single-line field every char is a candidate whatever devY is; otherwise
                    // only chars whose bottom is at or below the point qualify.
                    if (devY <= currCharObj.yEnd || singleLineField) {
                        int n;

                        // The point lies above this char's row. Before the very first char, it
                        // maps to position 0.
                        if ((devY < currCharObj.yBegin) && !singleLineField) {

                            if (prevCharObj == null) {

                                return 0;
                            }
                            // The previous char was passed over because the point lies right of
                            // it, on an earlier row that the point still reaches, so the click is
                            // past that row's end and maps to after that char.
                            if ((devY < prevCharObj.yEnd) && (prevCharObj.yEnd < currCharObj.yBegin)) {
                                return (i - 1) * 2 + 1;
                            }
                        }

                        // The point is left of this char, so it maps to before this char. It maps
                        // to after the previous char instead when that char is not a newline, lies
                        // on a row reaching devY and is nearer. Example: the previous char ends at
                        // 40, this one begins at 50 and devX is 43, so the result is after the
                        // previous char.
                        if (devX <= currCharObj.xBegin) {
                            n = i * 2;

                            if (prevCharObj != null && prevCharObj.unicodeValue != '\n' && ((devX - prevCharObj.xEnd) < (currCharObj.xBegin - devX))
                                    && devY <= prevCharObj.yEnd) {
                                n = (i - 1) * 2 + 1;
                            }
                            return n;
                        } else if (devX <= currCharObj.xEnd) {
                            // Inside the char, the nearer half decides. Example: xBegin 20, xEnd
                            // 30 and devX 27 are 7 from the start and 3 from the end, so the
                            // result is 2*i+1.
                            n = i * 2;

                            if ((devX - currCharObj.xBegin) > (currCharObj.xEnd - devX)) {
                                n += 1;
                            }
                            return n;
                        }

                        else if (currCharObj.unicodeValue == '\n') {
                            // A point right of a row that ends in a newline lands before the
                            // newline, that is, at the row's end.
                            return i * 2;
                        }
                    }
                    prevCharObj = currCharObj;
                }
            }
        }
        return pos;

    }

    /**
     * Returns a rectangle of width 1 where no char exists; otherwise it returns the char's box.
     * With no chars, comb and single-line fields center the rectangle vertically in the text rect.
     * Its x is half a comb cell in (float division: width 101, border 1 and 4 cells add 12.5,
     * truncated into xBegin) or the aligned x. Multiline fields put it at the rect top, with the
     * font size as its height.
     */
    public XYRect getCharObjRect(int pos) {
        XYRect rect;
        Vector charObjs = getCharObjs();

        if (charObjs.size() == 0) {
            XYRect userTextRect = getTextRect();
            PdfField f = widget.getField();

            if (f.flagIsSet(PdfField.FLAG_COMB) || f.flagIsClear(PdfField.FLAG_MULTILINE)) {
                int xBegin = userTextRect.x;
                int yBegin;

                if (f.isCombField()) {

                    XYRect devRect = widget.getDevRect();
                    float borderWidth = widget.getBorderWidth();
                    int maxLen = widget.getField().getMaxLength();
                    float combCellSize = (devRect.width - borderWidth) / maxLen;
                    xBegin += combCellSize / 2.0f;
                } else {

                    if ((align & ALIGN_CENTER) != 0) {
                        xBegin += (userTextRect.width / 2);
                    } else if ((align & ALIGN_RIGHT) != 0) {
                        xBegin += userTextRect.width;
                    }
                }

                int charHeight = font.getFontHeight();

                yBegin = userTextRect.y + ((userTextRect.height - charHeight) / 2);
                rect = new XYRect(xBegin, yBegin, 1, charHeight);
            } else {
                int xBegin = userTextRect.x;
                if ((align & ALIGN_CENTER) != 0) {
                    xBegin += (userTextRect.width / 2);
                } else if ((align & ALIGN_RIGHT) != 0) {
                    xBegin += userTextRect.width;
                }
                rect = new XYRect(xBegin, userTextRect.y, 1, font.getFontObj().fontSize);
            }
        } else {
            // pos/2 picks the char, and the height and y come from its line's bounding box. A char
            // box of width xEnd - xBegin + 1 is returned for either side. The exception is the
            // after side of a newline, which is placed one line spacing lower, at the x of the
            // first char in the vector.
            int n = pos / 2;
            if (n < charObjs.size()) {
                CharObj charObj = (CharObj) charObjs.elementAt(n);
                TextObj textObj = charObj.textObj;

                int height = textObj.userBBox.height;

                if (charObj.unicodeValue != '\n' || pos % 2 == 0) {
                    rect = new XYRect(charObj.xBegin, textObj.userBBox.y, charObj.xEnd - charObj.xBegin + 1, height);
                } else {

                    CharObj prevCharObj = (CharObj) charObjs.elementAt(0);
                    int yTweek = getLineSpacing();

                    rect = new XYRect(prevCharObj.xBegin, textObj.userBBox.y + yTweek, 1, height);
                }
            } else {

                // A position past the last char sits after that char's right edge. If the last
                // char is a newline, it sits one line spacing lower at the first char's x.
                CharObj prevCharObj = (CharObj) charObjs.elementAt(charObjs.size() - 1);
                TextObj textObj = prevCharObj.textObj;
                int height = textObj.userBBox.height;
                if (prevCharObj.unicodeValue != '\n') {
                    rect = new XYRect(prevCharObj.xEnd, textObj.userBBox.y, 1, height);
                } else {

                    CharObj charObj = (CharObj) charObjs.elementAt(0);
                    int yTweek = getLineSpacing();
                    rect = new XYRect(charObj.xBegin, textObj.userBBox.y + yTweek, 1, height);
                }
            }
        }

        return rect;
    }

    /**
     * charObjs starts non-null. If it has been set to null, the widget is asked to rebuild its
     * render objects, and an empty vector is the fallback.
     */
    public Vector getCharObjs() {
        if (charObjs == null) {

            widget.createRenderObjs();

            if (charObjs == null) {
                charObjs = new Vector();
            }
        }

        return charObjs;
    }

    public int getFontHeight() {
        return font.getFontHeight();
    }

    @Override
    String getFontRsrcName() {
        return font.fontObj.gfxFont.rsrcName;
    }

    /**
     * Border styles 3 and 4 double the pad. Other styles pad by 1.5 border widths, and only when
     * the fore color is valid. Example: a border width of 2 gives 6, 3 or 0, truncated to int.
     */
    protected int getHorzTextPad() {
        int pad;

        if (widget.getBorderStyle() == 4 || widget.getBorderStyle() == 3) {
            pad = (int) (widget.getBorderWidth() * 1.5f * 2.0f);
        } else {
            if (widget.getForeColor().isValid()) {

                pad = (int) (widget.getBorderWidth() * 1.5f);
            } else {
                pad = 0;
            }
        }

        return pad;
    }

    /**
     * Line height factor. renderAppearanceStream lowers the baseline by ascent times (leading -
     * 1), so an ascent of 10 gives a drop of 2.
     */
    protected float getLeading() {
        return 1.2f;
    }

    public int getLineSpacing() {
        return (font.getLineSpacing(0));
    }

    /**
     * Insets the device rect by the pads on each side. Example: rect (0,0,100,40) with pad 3 gives
     * (3,3,94,34).
     */
    public XYRect getTextRect() {
        int vertPad, horzPad;
        XYRect devRect = widget.getDevRect();
        horzPad = getHorzTextPad();
        vertPad = getVertTextPad();
        XYRect userTextRect = new XYRect(devRect.x + horzPad, devRect.y + vertPad, devRect.width - 2 * horzPad, devRect.height - 2 * vertPad);

        return userTextRect;
    }

    /**
     * Uses the same rule as getHorzTextPad, applied to top and bottom.
     */
    protected int getVertTextPad() {
        int pad;
        if (widget.getBorderStyle() == 4 || widget.getBorderStyle() == 3) {
            pad = (int) (widget.getBorderWidth() * 1.5f * 2.0f);
        } else {
            if (widget.getForeColor().isValid()) {
                pad = (int) (widget.getBorderWidth() * 1.5f);
            } else {
                pad = 0;
            }
        }

        return pad;
    }

    /**
     * Recomputes the automatic size from the current text rect and replaces the font. charObjs and
     * the render objects keep their old layout until the next layout pass.
     */
    public void recalcFontSize() {
        float fontSize = calcAutoFontSize();
        font = createFont(widget.getFontName(), fontSize, widget.getTextColor().intValue());
    }

    /**
     * Writes the border, then a /Tx marked-content block. Inside it come a saved state, a clip to
     * the rect inset by the border, the highlight and color hooks, and one BT/ET text block in the
     * field font. userRect values are divided by 100 to match borderWidth's units.
     */
    @Override
    protected RenderAppearanceResult renderAppearanceStream(DataOutputStream os) throws IOException {

        RenderAppearanceResult result = new RenderAppearanceResult();
        result.fontName = widget.getFontName();

        renderBorders(os);

        os.writeBytes("/Tx BMC\n");
        {

            os.writeBytes("q\n");

            float borderWidth = widget.getUserBorderWidth();
            XYRect userRect = widget.getUserRect();

            os.writeBytes(PdfUtils.fltToNumberStr(borderWidth, 4));
            os.write(' ');
            os.writeBytes(PdfUtils.fltToNumberStr(borderWidth, 4));
            os.write(' ');
            // Rotated widgets have width and height swapped in the clip rectangle.
            if (widget.rotate == 0) {

                os.writeBytes(PdfUtils.fltToNumberStr(userRect.width / 100.0f - 2 * borderWidth, 4));
                os.write(' ');
                os.writeBytes(PdfUtils.fltToNumberStr(userRect.height / 100.0f - 2 * borderWidth, 4));
            } else {

                os.writeBytes(PdfUtils.fltToNumberStr(userRect.height / 100.0f - 2 * borderWidth, 4));
                os.write(' ');
                os.writeBytes(PdfUtils.fltToNumberStr(userRect.width / 100.0f - 2 * borderWidth, 4));
            }
            os.writeBytes(" re\n");
            os.writeBytes("W\n");
            os.writeBytes("n\n");

            // The hooks run inside the clipped state, so highlights and per-line colors are
            // clipped too; curColor starts at the widget's text color.
            renderHighlightsStream(os);
            int curColor = widget.getTextColor().intValue();
            os.writeBytes(PdfUtils.renderColorOp(widget.getTextColor(), false));
            os.write('\n');

            os.writeBytes("BT\n");

            // Tf names the font by the widget's font name, which is also returned in the result.
            os.write('/');
            os.writeBytes(result.fontName);
            os.write(' ');
            os.writeBytes(PdfUtils.fltToNumberStr(font.size, 2));
            os.writeBytes(" Tf\n");

            int textXJ, textYJ;

            int ascent = font.getAscent();
            // Extra baseline drop for leading. The text position starts at the rect origin, at the
            // right edge for a 90 rotation, or at the bottom for 270 or -90.
            int newLineYdelta = (int) (ascent * (getLeading() - 1));
            textXJ = userRect.x;
            textYJ = userRect.y;

            if (widget.rotate == 90) {
                textXJ = userRect.x + userRect.width;
                textYJ = userRect.y;
            } else if (widget.rotate == 270 || widget.rotate == -90) {
                textXJ = userRect.x;
                textYJ = userRect.y + userRect.height;
            }

            // Text positions are written as offsets (Td) from the previous text position.
            Vector renderObjs = widget.getRenderObjs();
            int nObjs = renderObjs.size();
            for (int i = 0; i < nObjs; i++) {
                RenderObj obj = (RenderObj) renderObjs.elementAt(i);

                if (obj instanceof TextObj) {
                    TextObj textObj = (TextObj) obj;

                    // The line height is scaled by 0.24 and 100 into the units of the Td offsets.
                    // Comb text is centered on the other axis by half the leftover space.
                    float textHeight = textObj.userBBox.height * 0.24f * 100.0f;

                    String textStr = new String(textObj.getStringBuffer());

                    textStr = PdfUtils.encodeText(textStr, font.getFontObj(), false);

                    if (combSegments != null && combSegments.size() > 0) {
                        int[] pts = textObj.getXYUserPts();
                        float x = 0.0f;
                        int gapLen = 0;

                        int textEndIndex;
                        if (widget.rotate != 0) {
                            // For rotated widgets the centering uses the rect width, since the
                            // text runs along the other axis.
                            x = (userRect.width - textHeight) / 2.0f;
                        } else {

                            x = (userRect.height - textHeight) / 2.0f;
                        }

                        float prevSegPtX = 0.0f;
                        // Strip the enclosing parentheses of the encoded string.
                        textEndIndex = textStr.length() - 1;
                        // The point pairs are walked with one char of segChars per pair, so the
                        // encoded string must hold one character per glyph between its
                        // parentheses.
                        char[] segChars = new char[textEndIndex - 1];
                        textStr.getChars(1, textEndIndex, segChars, 0);
                        for (int k = 0; k < pts.length / 2; k++) {

                            // Each char's x is measured from the line's left edge and written as a
                            // step from the previous char. Only the first Td carries the centering
                            // offset; after it, x, used as the y operand, is reset to 0. Example:
                            // chars at 0 and 25 with bbox x 0 give steps of 0 and 600.
                            float deltaX = (pts[k * 2] - (float) textObj.userBBox.x) * 0.24f * 100.0f;

                            os.writeBytes(PdfUtils.intToNumberStr((int) (deltaX - prevSegPtX), 4, 100));
                            os.write(' ');
                            os.writeBytes(PdfUtils.intToNumberStr((int) x, 4, 100));
                            os.writeBytes(" Td\n");
                            os.writeBytes(String.format("(%c)", segChars [gapLen++]));
                            os.writeBytes(" Tj\n");

                            prevSegPtX = deltaX;

                            x = 0;
                        }
                    } else {

                        // Non-comb lines put the whole encoded string in one Tj.
                        curColor = renderTextColor(textObj, curColor, os);

                        int xTextPos;
                        int yTextPos;
                        // The baseline is top + ascent + leading drop while that still falls
                        // inside the line box; otherwise the drop is left out.
                        int yTextBase = textObj.userBBox.y + ascent + newLineYdelta;

                        XYPoint pt;

                        if (yTextBase <= (textObj.userBBox.y + textObj.userBBox.height)) {
                            pt = widget.annotList.getPdfRender().cvtDevToScaledUser(textObj.xyUserPts[0], yTextBase, widget.getPageNum());

                            xTextPos = pt.x;
                            yTextPos = pt.y;
                        } else {
                            yTextBase = textObj.userBBox.y + ascent;
                            pt = widget.annotList.getPdfRender().cvtDevToScaledUser(textObj.xyUserPts[0], yTextBase, widget.getPageNum());

                            xTextPos = pt.x;
                            yTextPos = pt.y;
                        }

                        // For 90 degrees the offsets swap axes and negate the new y; for 270 or
                        // -90 they swap axes and negate the new x.
                        if (widget.rotate == 90) {
                            os.writeBytes(PdfUtils.intToNumberStr(yTextPos - textYJ, 4, 100));
                            os.write(' ');
                            os.writeBytes(PdfUtils.intToNumberStr(textXJ - xTextPos, 4, 100));
                        } else if (widget.rotate == -90 || widget.rotate == 270) {
                            os.writeBytes(PdfUtils.intToNumberStr(textYJ - yTextPos, 4, 100));
                            os.write(' ');
                            os.writeBytes(PdfUtils.intToNumberStr(xTextPos - textXJ, 4, 100));
                        } else {
                            {

                                os.writeBytes(PdfUtils.intToNumberStr(xTextPos - textXJ, 4, 100));
                                os.write(' ');
                                os.writeBytes(PdfUtils.intToNumberStr(yTextPos - textYJ, 4, 100));
                            }
                        }
                        os.writeBytes(" Td\n");
                        os.writeBytes(textStr);
                        os.writeBytes(" Tj\n");

                        // Stored so that the next line's Td is relative to this one.
                        textXJ = xTextPos;
                        textYJ = yTextPos;
                    }
                }
            }

            os.writeBytes("ET\n");

            os.writeBytes("Q\n");
        }
        os.writeBytes("EMC\n");

        return result;
    }

    /**
     * Adds comb dividers to the border, but only with comb segments, a positive border width and a
     * valid fore color. combSegments holds start and end points in turn, so it is read two entries
     * at a time. The start's x serves both ends, and each divider runs from the end y to the start
     * y. The s operator then closes and strokes all of them. Coordinates are scaled by 0.24 and
     * 100, so 50 becomes 1200.
     */
    @Override
    protected void renderBorders(DataOutputStream os) throws IOException {
        super.renderBorders(os);

        float borderWidth = widget.getUserBorderWidth();
        final PdfColor foreColor = widget.getForeColor();
        if ((combSegments != null && combSegments.size() > 0) && (borderWidth > 0.0f) && foreColor.isValid()) {
            Iterator it = combSegments.iterator();

            while (it.hasNext()) {
                Pair<Float, Float> segStart = (Pair<Float, Float>) it.next();
                float beg_segAxisX = segStart.first.floatValue();
                float beg_segAxisY = segStart.second.floatValue();
                Pair<Float, Float> segEnd = (Pair<Float, Float>) it.next();
                float end_segAxisY = segEnd.second.floatValue();

                int segX = (int) ((beg_segAxisX) * 0.24f * 100.0f);
                int beg_segY = (int) ((beg_segAxisY) * 0.24f * 100.0f);
                int end_segY = (int) ((end_segAxisY) * 0.24f * 100.0f);

                os.writeBytes(String.format("%s %s m\n",
                    PdfUtils.intToNumberStr(segX, 4, 100),
                    PdfUtils.intToNumberStr(end_segY, 4, 100)
                ));
                os.writeBytes(String.format("%s %s l\n",
                    PdfUtils.intToNumberStr(segX, 4, 100),
                    PdfUtils.intToNumberStr(beg_segY, 4, 100)
                ));
            }
            os.writeBytes("s\n");
        }
    }

    /**
     * Draws maxLength - 1 vertical dividers across the rect inset by half the border. Cell size is
     * (width - border) / maxLength in float: width 101, border 1 and 4 cells give 25, so lines sit
     * at x + 0.5 plus 25, 50 and 75. Each PathObj is clipped to the inset box. The same endpoints,
     * relative to the inset corner, are appended to combSegments, which the caller must set
     * non-null first.
     */
    protected Vector renderCombObjs(XYRect devRect, int dstAlpha) {
        Vector combObjs = new Vector();

        float borderWidth = widget.getBorderWidth();
        float halfBdrWdth = borderWidth / 2.0f;
        float v_start_left = devRect.x + halfBdrWdth;
        float h_start_top = devRect.y + halfBdrWdth;
        float v_start_right = devRect.x + devRect.width - 1 - halfBdrWdth;
        float h_start_bot = devRect.y + devRect.height - 1 - halfBdrWdth;

        XYRect clipBox = PdfUtils.createClipBox(devRect.x, devRect.y, v_start_right, h_start_bot, halfBdrWdth);

        int combColor = widget.getForeColor().intValue();
        int jmp = widget.getField().getMaxLength();

        float combCellSize = (devRect.width - borderWidth) / jmp;
        for (int i = 0; i < jmp - 1; i++) {
            Path pathR = new Path();
            v_start_left += combCellSize;
            float v_end_left = v_start_left;
            float h_end_bot = h_start_bot;
            pathR.moveTo(v_start_left, h_start_top);
            pathR.lineTo(v_end_left, h_end_bot);
            pathR.close();

            combObjs.addElement(new PathObj(clipBox, combColor, borderWidth, pathR, 2, 1, null, null, null));

            combSegments.add(new Pair(v_start_left - (devRect.x + halfBdrWdth), h_start_top - (devRect.y + halfBdrWdth)));
            combSegments.add(new Pair(v_end_left - (devRect.x + halfBdrWdth), h_end_bot - (devRect.y + halfBdrWdth)));
        }

        return combObjs;
    }

    /**
     * Hook for subclasses; it writes nothing here.
     */
    protected void renderHighlightsStream(DataOutputStream os) throws IOException {
    }

    /**
     * Hook that may emit a color change for a line; here it returns curColor unchanged.
     */
    protected int renderTextColor(TextObj textObj, int curColor, DataOutputStream os) throws IOException {
        return curColor;
    }

    /**
     * Breaks the display text into lines at newlines, at spaces or at the right edge, and builds
     * one TextObj per line and one CharObj per char. The result is empty when there is no display
     * text.
     */
    protected Vector renderTextObjs() {
        Vector result = new Vector();
        String str = widget.getDisplayText();
        if (str != null) {
            // codes will hold str's chars, unicodes the font's mapping of each char, and dx each
            // char's rounded start x.
            char[] alphaCodes = font.mapToCharCode(str, true);
            int nChars = alphaCodes.length;
            char[] codes = new char[nChars];
            char[] unicodes = new char[nChars];
            int[] dx = new int[nChars];
            boolean combComplete = false;
            // Choice fields wrap like multiline ones.
            boolean multiline = widget.getField().flagIsSet(PdfField.FLAG_MULTILINE) || (widget.getField().getType() == PdfField.TYPE_CHOICE);

            boolean combField = widget.getField().isCombField();

            int textColor = widget.getTextColor().intValue();

            // The border width counts only with a valid fore color. The comb cell size below uses
            // integer division: width 103, border 1 and 4 cells give 25.
            int borderWdth = widget.getForeColor().isValid() ? widget.getBorderWidth() : 0;

            XYRect userTextRect = getTextRect();

            // With auto font sizing the layout is repeated with a smaller font until the text fits.
            while (!combComplete) {
                // Each pass lays out from scratch with the current font. The loop ends unless
                // auto-sizing asks for another pass.
                combComplete = true;

                charObjs.removeAllElements();

                TextObj textObj;

                XYRect origUserTextRect = userTextRect;

                float[] gw = font.getGlyphWidths(alphaCodes, 0, nChars);

                float advanceX = userTextRect.x;
                float combCellSize = 0;
                if (combField) {

                    XYRect devRect = widget.getDevRect();

                    int nCombCells = widget.getField().getMaxLength();

                    combCellSize = (devRect.width - borderWdth) / nCombCells;
                    advanceX += (borderWdth / 2);
                }

                // Multiline fields without a drop-down start at the top plus the spare line
                // spacing. Other fields are centered vertically: height 30 with font height 16
                // gives top + 7.
                int fontHeight = font.getFontHeight();
                int lineSpacing = getLineSpacing();
                int yTop;
                if (multiline && !widget.getField().hasDropDown()) {
                    yTop = userTextRect.y + (lineSpacing - fontHeight);
                } else {
                    yTop = userTextRect.y + (userTextRect.height - fontHeight) / 2;
                }
                // yBotBase is the baseline and yBot the bottom of the line box.
                int yBotBase = yTop + font.getAscent() + (lineSpacing - fontHeight);

                int yBot = yTop + fontHeight;

                int endOfLine = userTextRect.x + (userTextRect.width - 1);
                int endOfTextRectY = userTextRect.y + (userTextRect.height - 1);

                // When the first line overflows the rect, the annotation grows if allowed.
                // Otherwise, for field type 2 at format type 0 without auto-sizing, the baseline
                // is pulled up to the smallest of rect bottom, line bottom and top + ascent.
                if (yBot > endOfTextRectY) {
                    if (allowAnnotResize) {
                        endOfTextRectY = resizeAnnot(yBot, endOfTextRectY);
                    } else if ((!autoFontSizing) && (widget.getField().getType() == 2) && (widget.getFormatType() == 0)) {
                        yBotBase = Math.min(Math.min(endOfTextRectY, yBot), (userTextRect.y + font.getAscent()));
                    }
                } else {

                    // For type 2 fields, a baseline below the line box is raised to the line
                    // bottom, but not above top + ascent.
                    if ((yBotBase > yBot) && (widget.getField().getType() == 2)) {
                        yBotBase = Math.max(yBot, userTextRect.y + font.getAscent());
                    }
                }

                XYRect clipRect;

                XYRect newUserTextRect = getTextRect();

                clipRect = newUserTextRect;
                // Each line starts as a zero-width TextObj at yTop. Widget opacity is a percentage
                // and is turned into a fraction.
                XYRect rect = new XYRect(userTextRect.x, yTop, 0, fontHeight);
                textObj = new TextObj(rect, font.getFontObj());
                textObj.color = textColor;

                if (widget.getOpacity() != 100) {
                    textObj.setFillOpacity(((double) widget.getOpacity()) / 100);
                    textObj.setBlendMode(0);
                }
                textObj.setUserClipBox(clipRect);

                int prevWordBreak = -1;
                int startCharIndex = 0;
                int endX;
                int endY;

                // lastGlyphWidth stays -1 until a zero-width glyph is seen; from then on it holds
                // the width substituted for it.
                int charIndex = 0;
                float lastGlyphWidth = -1;
                while (charIndex < nChars) {
                    char c = str.charAt(charIndex);

                    float glyphWidth = gw[charIndex];
                    // The first zero-width glyph gets the font's missing-char width; later ones
                    // reuse the previous substitute.
                    if (glyphWidth == 0) {
                        if (lastGlyphWidth == -1) {
                            glyphWidth = font.getMissingCharWidth(gw);
                        } else {
                            glyphWidth = lastGlyphWidth;
                        }
                        lastGlyphWidth = glyphWidth;
                    }

                    float combOffset = 0;
                    if (combField) {
                        // Comb chars are centered in their cell by equal padding before and after.
                        // Example: cell 25 and glyph 9 give 8 on each side, 25 per char. No
                        // padding is added after the last char.
                        combOffset = (combCellSize - glyphWidth) / 2.0f;
                        advanceX += combOffset;
                    }

                    boolean needLineBreak = false;

                    codes[charIndex] = c;
                    unicodes[charIndex] = font.mapToCharCode(c);
                    dx[charIndex] = (int) (advanceX + 0.5f);

                    // Newlines and spaces mark the latest break point, which is the last char kept
                    // on the current line.
                    if (c == '\n') {
                        needLineBreak = true;
                        prevWordBreak = charIndex;

                    } else if (c == ' ') {
                        prevWordBreak = charIndex;
                    }

                    // Wrapping applies only to multiline fields; single-line text runs on past the
                    // edge.
                    if (advanceX + glyphWidth > endOfLine) {
                        needLineBreak = true;
                    }

                    if (!multiline) {
                        needLineBreak = false;
                    }

                    // A line is never broken at char 0 unless that char is a newline. Without a
                    // break point the line is cut before the current char, or after the line's
                    // first char when that char alone is too wide.
                    if (needLineBreak && (charIndex > 0 || c == '\n')) {
                        if (prevWordBreak == -1) {
                            prevWordBreak = Math.max(charIndex - 1, startCharIndex);
                        }

                        int endCharIndex = prevWordBreak;

                        // A newline is drawn as a space in the TextObj but gets a zero-width
                        // CharObj, so positions still count it.
                        for (int i = startCharIndex; i <= endCharIndex; i++) {
                            if (codes[i] == '\n') {

                                textObj.addChar(' ', ' ', dx[i], yBotBase);

                                addChar(dx[i], yTop, 0, fontHeight, codes[i], unicodes[i], textObj);
                            } else {

                                textObj.addChar(codes[i], unicodes[i], dx[i], yBotBase);

                                glyphWidth = (gw[i] == 0 ? lastGlyphWidth : gw[i]);
                                int width = (int) (glyphWidth + 0.5f);
                                int charHeight = fontHeight;
                                addChar(dx[i], yTop, width, charHeight, codes[i], unicodes[i], textObj);
                            }
                        }

                        // The line ends where the char after the break begins, or at the current x
                        // when the break is the current char.
                        float lineEndX = (endCharIndex < charIndex) ? dx[endCharIndex + 1] : advanceX;
                        endX = (int) (1 + lineEndX);
                        endY = yTop + (int) (font.size + 0.5f);
                        textObj.finish(endX, endY);

                        result.addElement(textObj);
                        adjustHorzAlignment(textObj, userTextRect, lineEndX);

                        // For the next line, x returns to the left edge and the line moves down
                        // one line spacing. The annotation and clip box grow if allowed.
                        advanceX = userTextRect.x;
                        yBotBase += lineSpacing;
                        yTop += lineSpacing;
                        yBot += lineSpacing;

                        if (yBot > endOfTextRectY && allowAnnotResize) {
                            endOfTextRectY = resizeAnnot(yBot, endOfTextRectY);
                            clipRect = getTextRect();
                        }

                        XYRect r = new XYRect(userTextRect.x, yTop, 0, font.getFontHeight());
                        textObj = new TextObj(r, font.getFontObj());
                        textObj.color = textColor;
                        textObj.setUserClipBox(clipRect);

                        if (widget.getOpacity() != 100) {
                            textObj.setFillOpacity(((double) widget.getOpacity()) / 100);
                            textObj.setBlendMode(0);
                        }

                        // Layout resumes after the break char, so chars already measured past it
                        // are placed again on the new line.
                        charIndex = prevWordBreak + 1;
                        startCharIndex = charIndex;

                        prevWordBreak = -1;

                    } else {

                        advanceX += glyphWidth;
                        ++charIndex;
                        if (combField) {
                            if (charIndex < nChars) {
                                advanceX += combOffset;
                            }
                        }
                    }
                }

                // Leftover chars after the last break form the final line; text that ends in a
                // break leaves none.
                if (startCharIndex < nChars) {
                    endY = yBot;

                    if (endY > endOfTextRectY) {
                        if (allowAnnotResize) {
                            endOfTextRectY = resizeAnnot(endY, endOfTextRectY);
                            newUserTextRect = getTextRect();

                            clipRect = newUserTextRect;
                            textObj.setUserClipBox(clipRect);
                        }
                    }
                    int endCharIndex = nChars - 1;

                    for (int i = startCharIndex; i <= endCharIndex; i++) {
                        if (codes[i] == '\n') {

                            textObj.addChar(' ', ' ', dx[i], yBotBase);

                            addChar(dx[i], yTop, 0, fontHeight, codes[i], unicodes[i], textObj);
                        } else {

                            textObj.addChar(codes[i], unicodes[i], dx[i], yBotBase);

                            float glyphWidth = (gw[i] == 0 ? lastGlyphWidth : gw[i]);
                            int width = (int) (glyphWidth + 0.5f);
                            int charHeight = fontHeight;
                            addChar(dx[i], yTop, width, charHeight, codes[i], unicodes[i], textObj);
                        }
                    }

                    endX = (int) (1 + advanceX);
                    endY = yTop + (int) (font.size + 0.5f);
                    textObj.finish(endX, endY);

                    result.addElement(textObj);
                    adjustHorzAlignment(textObj, userTextRect, advanceX);
                }

                // Vertical alignment is applied once over all lines, against the text rect taken
                // before the loop.
                adjustVertAlignment(result, origUserTextRect, yBot);

                if (autoFontSizing) {

                    if (textObj.userBBox.x + (textObj.userBBox.width - 1) > endOfLine) {

                        result.removeAllElements();

                        float fontSize;
                        fontSize = calcAutoFontSize(userTextRect.width, textObj.userBBox.width);
                        combComplete = false;
                        font = createFont(widget.getFontName(), fontSize, textColor);
                    } else if (yBot > endOfTextRectY) {

                        result.removeAllElements();

                        float fontSize;
                        int textHeightEOL = userTextRect.height + (yBot - endOfTextRectY);
                        fontSize = calcAutoFontSize(userTextRect.height, textHeightEOL);
                        combComplete = false;
                        font = createFont(widget.getFontName(), fontSize, textColor);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Comb dividers are added only for comb fields with a valid fore color and border style 0, 1
     * or 2. combSegments is replaced on each call, so renderBorders sees only the latest dividers.
     * Text objects follow the base objects and the dividers.
     */
    @Override
    public Vector renderToObjects(XYRect mediaRect, int dstAlpha, boolean rotated) {
        Vector objs = super.renderToObjects(mediaRect, dstAlpha, rotated);

        final PdfColor foreColor = widget.getForeColor();
        final boolean isCombForeColorValid = widget.getField().isCombField() && foreColor.isValid();

        if (isCombForeColorValid) {
            int bs = widget.getBorderStyle();
            if ((bs == 1) || (bs == 2) || (bs == 0)) {
                combSegments = new ArrayList();
                Vector combObjs = renderCombObjs(mediaRect, dstAlpha);
                for (RenderObj obj : (Vector<RenderObj>) combObjs) {
                    objs.addElement(obj);
                }
            }
        }

        String textStr = widget.getDisplayText();

        if (textStr != null) {
            Vector renderedTextObjs = renderTextObjs();
            for (TextObj obj : (Vector<TextObj>) renderedTextObjs) {
                objs.addElement(obj);
            }
        }

        return objs;
    }

    /**
     * Returns null if writing the appearance stream throws; re is not used.
     */
    @Override
    public byte[] renderToStream(XYRect re) {

        byte[] buf = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(baos);

            renderAppearanceStream(os);

            os.flush();
            os.close();
            buf = baos.toByteArray();
        } catch (Exception e) {
        }

        return buf;
    }

    /**
     * Read by renderTextObjs on its next layout pass.
     */
    void setAllowGrow(boolean allowAnnotResize) {
        this.allowAnnotResize = allowAnnotResize;
    }

    /**
     * Shifts every CharObj's box and baseline by the same amounts.
     */
    public void translateCharObjs(int xAmt, int yAmt) {
        Vector charObjs = getCharObjs();
        Enumeration en = charObjs.elements();

        while (en.hasMoreElements()) {
            CharObj charObj = (CharObj) en.nextElement();

            charObj.xBegin += xAmt;
            charObj.yBegin += yAmt;
            charObj.xEnd += xAmt;
            charObj.yEnd += yAmt;
            charObj.baseline += yAmt;

        }
    }

    /**
     * Shifts the CharObjs from startIndex up to, but not including, startIndex + nChars.
     */
    protected void translateCharObjs(int startIndex, int nChars, int xAmt, int yAmt) {
        Vector charObjs = getCharObjs();

        int endIndex = startIndex + nChars;

        for (int i = startIndex; i < endIndex; i++) {
            CharObj charObj = (CharObj) charObjs.elementAt(i);

            charObj.xBegin += xAmt;
            charObj.yBegin += yAmt;
            charObj.xEnd += xAmt;
            charObj.yEnd += yAmt;
            charObj.baseline += yAmt;
        }
    }
}
