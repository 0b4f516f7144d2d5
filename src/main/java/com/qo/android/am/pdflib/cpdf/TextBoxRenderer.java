package com.qo.android.am.pdflib.cpdf;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.qo.android.am.pdflib.blocker.CharObj;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class TextBoxRenderer extends DrawingRenderer
{
    
    protected static final int CS_CJKHAN   = 4;
    protected static final int CS_JAPANESE = 3;
    protected static final int CS_KOREAN   = 2;
    protected static final int CS_LATIN    = 1;
    protected static final int CS_NONE     = 0;
    
    // default font
    BaseFont defaultFont;
    protected Vector charObjs = new Vector();
    protected ArrayList fonts = new ArrayList();
    
    TextBoxRenderer(PdfAnnot a)
    {
        super(a);
    }
    
    /**
     * add char object to vector of objects
     * 
     * @param c the code point of the character
     * @param x x-coordinate (top left)
     * @param y y-coordinate
     * @param w the character's width
     * @param h the character's height
     * @param b the character's byte encoded value
     * @param t the text object where this character can be found
     */
    private void addChar(char c, int x, int y, int w, int h, char b, TextObj t)
    {
        CharObj cobj = new CharObj(x, y, x + w, y + h, y + h, c, b, t);
        if (!charObjs.isEmpty())
        {
            CharObj prevcobj = (CharObj) charObjs.lastElement();
            // Char objects form a doubly linked chain with consecutive indexes; the first char
            // keeps its default index.
            cobj.prevChar = prevcobj;
            if (prevcobj != null)
            {
                prevcobj.nextChar = cobj;
                cobj.index = prevcobj.index + 1;
            }
        }
        charObjs.add(cobj);
    }
    
    /**
     * Get the character set of the character at the given index.
     * 
     * @param text
     * @param index
     * @return the char set
     */
    private int getCharSet(String text, int index)
    {
        int cc = text.codePointAt(index);
        // The ranges do not overlap, so the order of the checks does not change the result;
        // everything else counts as Latin.
        return isKoreanChar(cc) ? CS_KOREAN : isJapaneseChar(cc) ? CS_JAPANESE : isCJKChar(cc) ? CS_CJKHAN : CS_LATIN;
    }
    
    /**
     * Get the encoding name for a charset
     * 
     * @param charset
     * @return the encoding name
     */
    private String getFontEncoding(int charset)
    {
        // CJK Han text uses the same encoding as Japanese text.
        return charset == CS_KOREAN ? "UniKS-UCS2-H" : charset == CS_JAPANESE ? "UniJIS-UCS2-H" : charset == CS_CJKHAN ? "UniJIS-UCS2-H" : "WinAnsiEncoding";
    }
    
    /**
     * Get the resource name for a charset
     * 
     * @param charset
     * @return the resource name
     */
    private String getFontRsrcName(int charset)
    {
        // Japanese and CJK Han share one resource name, so they also share one font in
        // makeFontSpan.
        return charset == CS_LATIN ? "Helv" : charset == CS_KOREAN ? "DroidSansFallback-UniKS-UCS2-H" : "DroidSansFallback-UniJIS-UCS2-H";
    }
    
    /**
     * Only UTF-16 units in the basic plane are matched; surrogate values fall outside every range.
     */
    private boolean hasCJKChars(String s)
    {
        boolean ret = false;
        for (int i = 0, N = s.length(); i < N; ++i)
        {
            int cc = s.codePointAt(i);
            if (isCJKChar(cc))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    private boolean hasJapaneseChars(String s)
    {
        boolean ret = false;
        for (int i = 0, N = s.length(); i < N; ++i)
        {
            int cc = s.codePointAt(i);
            if (isJapaneseChar(cc))
            {
                ret = true;
                break;
            }
        }
        
        return ret;
    }
    
    private boolean hasKoreanChars(String s)
    {
        boolean ret = false;
        for (int i = 0, N = s.length(); i < N; ++i)
        {
            int cc = s.codePointAt(i);
            if (isKoreanChar(cc))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    private boolean isCJKChar(int codepoint)
    {
        return codepoint >= 0x4e00 && codepoint <= 0x9fff;
    }
    
    private boolean isJapaneseChar(int codepoint)
    {
        return codepoint >= 0x3040 && codepoint <= 0x309F || codepoint >= 0x30A0 && codepoint <= 0x30FF;
    }
    
    private boolean isKoreanChar(int codepoint)
    {
        return codepoint >= 0x1100 && codepoint <= 0x11FF || codepoint >= 0x3130 && codepoint <= 0x318F || codepoint >= 0xAC00 && codepoint <= 0xD7A3;
    }
    
    /**
     * Resizes the annotation so that it always fully fits the text
     * 
     * @param clipBoxBtm the clipboxes bottom coordinate
     * @param top the current bottom coordinate of the text area
     * @return the new bottom coordinate
     */
    private int resizeAnnot(int clipBoxBtm, int top)
    {
        XYRect devRect = annot.getDevRect();
        // The box grows by the overflow: a bottom of 200 with text reaching 230 adds 30 to the
        // height and returns 230.
        devRect.height = devRect.height + clipBoxBtm - top;
        annot.assignDevRect(devRect);
        return clipBoxBtm;
    }
    
    BaseFont addFont(FontObj fontObj)
    {
        return BaseFont.getInstance(fontObj, annot.annotList.getPdfRender());
    }
    
    /**
     * appends a range of characters of a text string to a text object
     * 
     * @param textStr The string whose characters are appended to the text object
     * @param lineStart index of the first character to append
     * @param lineEnd index after the last character to append
     * @param y the top coordinate of the line
     * @param a the baseline coordinate of the line
     * @param textObj
     */
    protected void appendToTextObj(String textStr, int lineStart, int lineEnd, BaseFont f, char[] encodedStr, float[] widths, int[] x, int y, int a, TextObj textObj)
    {
        int fontHeight = f.getFontHeight();
        int idx = lineStart;
        for (; idx < lineEnd; idx++)
        {
            char ch = textStr.charAt(idx);
            if (ch == '\n')
            {
                // A linebreak is drawn as a space, but its char object keeps '\n' and has zero
                // width.
                textObj.addChar(' ', ' ', x[idx], a);
                // add linebreak character (zero width) so that it is possible to navigate with a cursor
                addChar(ch, x[idx], y, 0, fontHeight, encodedStr[idx], textObj);
            }
            else
            {
                textObj.addChar(ch, encodedStr[idx], x[idx], a);
                float advance = widths[idx] == 0 ? f.getMissingWidth(widths) : widths[idx];
                addChar(ch, x[idx], y, (int) (advance + 0.5f), fontHeight, encodedStr[idx], textObj);
            }
        }
        // lineEnd must be greater than lineStart, because the last char's width is read here.
        float lastWidth = widths[lineEnd - 1] == 0 ? f.getMissingWidth(widths) : widths[lineEnd - 1];
        // The right edge is the last char's x plus its width plus 1; for x 200 and width 9.7, that
        // is 210.
        textObj.finish((int) (lastWidth) + x[lineEnd - 1] + 1, (int) (f.getSize() + 0.5f) + y);
    }
    
    /**
     * The iniitial top y-location has to be adjusted depending on the current vertical alignment
     * 
     * @param xyRect the text area
     * @return the adjusted top y-coordinate
     */
    protected int calcInitialTop(XYRect xyRect)
    {
        return xyRect.y;
    }
    
    /**
     * gets the index into the char rects that points to the closest char rect to the given caret position.
     * 
     * @param x
     * @param y
     * @return the index of the char rect
     */
    public int getCharObjPos(int x, int y)
    {
        // Caret positions are encoded as twice the char index: an even value means before that
        // char, an odd value means after it.
        int index = 0;
        int retVal;
        CharObj prevCObj = null;
        Vector charObjs = getCharObjs();
        final int size = charObjs.size();
        // Returned as is when nothing matches or when both coordinates are Integer.MAX_VALUE,
        // placing the caret after the last char.
        retVal = size * 2;
        if (size > 0)
            if (x != Integer.MAX_VALUE || y != Integer.MAX_VALUE)
            {
                for (; index < size; ++index)
                {
                    CharObj curCObj = (CharObj) charObjs.elementAt(index);
                    // Chars whose bottom lies above y belong to earlier lines and are skipped, but
                    // remembered as the previous char.
                    if (y > curCObj.yEnd)
                    {
                        prevCObj = curCObj;
                        continue;
                    }
                    // The point is above this char's line; with no earlier char the caret goes to
                    // position 0.
                    if (y < curCObj.yBegin)
                    {
                        if (prevCObj == null)
                        {
                            retVal = 0;
                            break;
                        }
                        // The point is past the end of the previous line or in the gap below it,
                        // so the caret goes after the previous char.
                        if (prevCObj.yEnd < curCObj.yBegin)
                        {
                            retVal = (index - 1) * 2 + 1;
                            break;
                        }
                    }
                    
                    // Left of this char: the caret goes before it, unless the point is nearer the
                    // end of the previous char on the same line, which is not a linebreak.
                    if (x <= curCObj.xBegin)
                    {
                        retVal = index * 2;
                        if (prevCObj != null && prevCObj.unicodeValue != '\n' && x - prevCObj.xEnd < curCObj.xBegin - x && y <= prevCObj.yEnd)
                            retVal = (index - 1) * 2 + 1;
                        break;
                    }
                    
                    // Inside this char: the caret goes to the nearer edge; for xBegin 100, xEnd
                    // 120 and x 115, it lands after the char.
                    if (x <= curCObj.xEnd)
                    {
                        retVal = index * 2;
                        if (x - curCObj.xBegin > curCObj.xEnd - x)
                            retVal += +1;
                        break;
                    }
                    // Past the last char of a line, the caret goes in front of the linebreak
                    // rather than onto the next line.
                    if (curCObj.unicodeValue == '\n')
                    {
                        retVal = index * 2;
                        break;
                    }
                    prevCObj = curCObj;
                }
            }
        return retVal;
    }
    
    /**
     * Gets the char obj rect from the array of char obj rects
     * 
     * @param pos
     * @return the char obj rect
     */
    public XYRect getCharObjRect(int pos)
    {
        Vector cobjs = getCharObjs();
        XYRect objRect = null;
        // With no text the caret is one unit wide at the left edge, the middle (alignment 1) or
        // the right edge (alignment 2).
        if (cobjs.size() == 0)
        {
            XYRect xyRect = getTextRect();
            int x = xyRect.x;
            if (((PdfTextBoxAnnot) annot).getHorzAlignment() == 1)
                x = xyRect.x + xyRect.width / 2;
            else if (((PdfTextBoxAnnot) annot).getHorzAlignment() == 2)
                x = xyRect.x + xyRect.width;
            objRect = new XYRect(x, xyRect.y, 1, getFont().getFontHeight());
        }
        else
        {
            // An odd pos means after char pos / 2; a pos past the last char is handled below as
            // the end of the text.
            int c = pos / 2;
            if (c < cobjs.size())
            {
                CharObj cobj = (CharObj) cobjs.elementAt(c);
                TextObj tobj = cobj.textObj;
                int h = tobj.userBBox.height;
                // After a linebreak the caret sits one line spacing lower, at the x of the very
                // first char.
                if (cobj.unicodeValue == '\n' && (pos % 2) != 0)
                {
                    /*
                     * linebreak handling: return a caret which is positioned at the left border of the next line, using the x-location of the first character.
                     */
                    CharObj firstCobj = (CharObj) cobjs.elementAt(0);
                    int delta = getFont().getLineSpacing(0);
                    objRect = new XYRect(firstCobj.xBegin, tobj.userBBox.y + delta, 1, h);
                }
                else
                {
                    objRect = new XYRect(cobj.xBegin, tobj.userBBox.y, cobj.xEnd - cobj.xBegin + 1, h);
                }
            }
            else
            {
                // Positions beyond the char list put a one-unit caret at the end of the last char.
                CharObj cobj = (CharObj) cobjs.elementAt(cobjs.size() - 1);
                TextObj tobj = cobj.textObj;
                int h = tobj.userBBox.height;
                if (cobj.unicodeValue == '\n')
                {
                    /*
                     * linebreak handling: return a caret which is positioned at the left border of the next line, using the x-location of the first character.
                     */
                    CharObj firstCobj = (CharObj) cobjs.elementAt(0);
                    int delta = getFont().getLineSpacing(0);
                    objRect = new XYRect(firstCobj.xBegin, tobj.userBBox.y + delta, 1, h);
                }
                else
                    objRect = new XYRect(cobj.xEnd, tobj.userBBox.y, 1, h);
            }
        }
        return objRect;
    }
    
    public Vector getCharObjs()
    {
        // The char objects are rebuilt lazily when the list is empty but the contents are not.
        if (charObjs.size() == 0 && annot.getContents().length() > 0)
        {
            annot.createRenderObjs();
            if (charObjs == null)
                charObjs = new Vector();
        }
        return charObjs;
    }
    
    BaseFont getDefaultFont()
    {
        return defaultFont;
    }
    
    BaseFont getFont()
    {
        return fonts.isEmpty() ? defaultFont : (BaseFont) fonts.get(0);
    }
    
    /**
     * An annotation font size of 50 gives 12.
     */
    float getFontSize()
    {
        return ((PdfTextBoxAnnot) annot).getFontSize() * 0.24f;
    }
    
    ArrayList getFonts()
    {
        return fonts;
    }
    
    public XYRect getTextRect()
    {
        return ((PdfTextBoxAnnot) annot).getTextRect();
    }
    
    /*
     * Creates a mapping between the charset and the font
     * 
     * @param charset
     * @param start
     * @param end
     * @return the 'FontSpan'
     */
    protected FontSpan makeFontSpan(int charset, int start, int end)
    {
        FontSpan currFontSpan = null;
        String rsrcName = getFontRsrcName(charset);
        int count = fonts.size();
        boolean found = false;
        for (int idx = 0; idx < count; ++idx)
        {
            BaseFont currFont = (BaseFont) fonts.get(idx);
            // Fonts are reused by resource name, so each name is added to fonts at most once
            // through this path.
            if (currFont.getRsrcName().equals(rsrcName))
            {
                currFontSpan = new FontSpan(currFont, start, end);
                found = true;
                break;
            }
        }
        if (!found)
        {
            PdfTextBoxAnnot annot = (PdfTextBoxAnnot) this.annot;
            BaseFont newFont;
            // Latin text uses defaultFont, so setDefaultFont must have run before this.
            if (charset == CS_LATIN)
            {
                newFont = defaultFont;
            }
            else
            {
                String fontName = "DroidSansFallback";
                newFont = BaseFont.getInstance(fontName, getFontSize(), annot.getTextColor().intValue(), getFontEncoding(charset), annot.annotList.getPdfRender());
            }
            fonts.add(newFont);
            currFontSpan = new FontSpan(newFont, start, end);
        }
        return currFontSpan;
    }
    
    /**
     * Creates the mapping from font to text. This is where the font selection is done;
     * 
     * @param text
     * @return the array mapping fonts to text
     */

    protected ArrayList makeFontSpans(String text)
    {
        ArrayList fontSpans = new ArrayList();
        // Text without Korean, Japanese or CJK Han chars gets one Latin span covering it all.
        if (hasCJKChars(text) || hasKoreanChars(text) || hasJapaneseChars(text))
        {
            int cs = getCharSet(text, 0);
            int lastCharSet = cs;
            int lastMappedIdx = 0;
            for (int i = 0, N = text.length(); i < N; ++i)
            {
                cs = getCharSet(text, i);
                // A new span starts at each change of char set; spans are half-open, so "ab日本"
                // yields Latin 0–2 and Han 2–4.
                if (cs != lastCharSet)
                {
                    FontSpan fontSpan = makeFontSpan(lastCharSet, lastMappedIdx, i);
                    fontSpans.add(fontSpan);
                    lastMappedIdx = i;
                    lastCharSet = cs;
                }
            }
            // The last run is closed at the end of the text.
            FontSpan fontSpan = makeFontSpan(lastCharSet, lastMappedIdx, text.length());
            fontSpans.add(fontSpan);
        }
        else
        {
            FontSpan fontSpan = makeFontSpan(CS_LATIN, 0, text.length());
            fontSpans.add(fontSpan);
        }
        
        return fontSpans;
    }
    
    protected void renderAppearanceStream(DataOutputStream out) throws IOException
    {
        super.renderAppearanceStream(out);
        
        // The q/Q pair keeps the CTM, clip and colours from leaking out of this annotation's
        // stream.
        out.writeBytes("q\n");
        renderCTM(out);
        XYRect rect = annot.getUserRect();
        // The user rect is in hundredths: x 7250 becomes 72.5. The trailing 1 is subtracted
        // because the rect's right and bottom edges are inclusive.
        float left = rect.x / 100.0f;
        float top = rect.y / 100.0f;
        float right = (rect.x + rect.width - 1) / 100.0f; // subtract 1
        float bottom = (rect.y + rect.height - 1) / 100.0f; // subtract 1
        
        RectF retangle = new RectF(left, top, right, bottom);
        
        Matrix matrix = new Matrix();
        // The rect is rotated opposite to the page rotation, so that it matches the coordinate
        // system set by renderCTM.
        matrix.postRotate(-annot.getRotate());
        matrix.mapRect(retangle);
        
        renderClipBox(retangle, out);
        
        // Black fill and stroke are set here, so renderTextObjsStream starts with black as the
        // current colour.
        out.writeBytes("0 g\n");
        out.writeBytes("0 G\n");
        out.writeBytes("1 w\n");
        
        // Only non-empty contents produce a BT/ET text block.
        if (annot.getContents().length() > 0)
        {
            out.writeBytes("BT\n");
            renderTextObjsStream(matrix, out);
            out.writeBytes("ET\n");
        }
        
        out.writeBytes("Q\n");
    }
    
    void renderCTM(DataOutputStream out) throws IOException
    {
        int rotate = annot.getRotate();
        
        // Rotations of 90, 180 and 270 get matching rotation matrices; any other value gets the
        // identity.
        if (rotate == 90)
            out.writeBytes("0 1 -1 0 0 0 cm\n");
        else if (rotate == 180)
            out.writeBytes("-1 0 0 -1 0 0 cm\n");
        else if (rotate == 270)
            out.writeBytes("0 -1 1 0 0 0 cm\n");
        else
            out.writeBytes("1 0 0 1 0 0 cm\n");
        
    }
    
    void renderClipBox(RectF r, DataOutputStream out) throws IOException
    {
        float xMargin = annot.getUserBorderWidth();
        // The clip rect is inset by twice the border width on each side: border 1 on rect 0 0 100
        // 50 gives 2 2 96 46. The re, W, n sequence sets the clip without painting.
        out.writeBytes(PdfUtils.fltToNumberStr(r.left + xMargin * 2.0f, 4));
        out.write(' ');
        out.writeBytes(PdfUtils.fltToNumberStr(r.top + xMargin * 2.0f, 4));
        out.write(' ');
        out.writeBytes(PdfUtils.fltToNumberStr(r.width() - xMargin * 4.0f, 4));
        out.write(' ');
        out.writeBytes(PdfUtils.fltToNumberStr(r.height() - xMargin * 4.0f, 4));
        out.writeBytes(" re\n");
        out.writeBytes("W\n");
        out.writeBytes("n\n");
    }
    
    protected BaseFont renderFont(BaseFont font, DataOutputStream out) throws IOException
    {
        out.writeBytes("/");
        out.writeBytes(font.getRsrcName());
        out.write(' ');
        out.writeBytes(PdfUtils.fltToNumberStr(font.getSize(), 2));
        out.writeBytes(" Tf\n");
        return font;
    }
    
    protected void renderOpacity(DataOutputStream out)
    {
        // nop
    }
    
    protected int renderTextColor(int color, DataOutputStream out) throws IOException
    {
        PdfColor penColor = new PdfColor(color);
        out.writeBytes(PdfUtils.renderColorOp(penColor, false));
        out.write('\n');
        return color;
    }
    
    protected Vector renderTextObjs()
    {
        Vector textObjs = new Vector();
        // Char objects are rebuilt from scratch on every layout, through addChar.
        charObjs.removeAllElements();

        String contents = annot.getContents();
        if (contents.length() != 0)
        {
            ArrayList fontSpans = makeFontSpans(contents);
            XYRect textRect = getTextRect();
            // startPoint is updated by each renderTextString call, so the next span continues
            // where the previous one ended.
            PointF startPoint = new PointF(textRect.x, textRect.y);
            int count = fontSpans.size();
            for (int idx = 0; idx < count; ++idx)
            {
                FontSpan span = (FontSpan) fontSpans.get(idx);
                String textStr = contents.substring(span.start, span.end);

                renderTextString(textStr, span.font, startPoint, textObjs);
            }
        }
        return textObjs;
    }
    
    protected void renderTextObjsStream(Matrix matrix, DataOutputStream out) throws IOException
    {
        BaseFont lastFont = null;
        RenderObj rObj;
        FontObj rObjFont;
        int lastX = 0;
        int lastY = 0;
        int currX;
        int currY;
        // initalized with default colour black
        int lastColor = 0xFF000000;
        int curColor;
        int ascent = 0;
        int pageNo = annot.getPageNum();
        int hashCode;
        int baseX;
        int baseY;
        Vector<RenderObj> annotObjs = annot.getRenderObjs();
        final int count = annotObjs.size();
        float pts[] = new float[2];
        for (int idx = 0; idx < count; ++idx)
        {
            rObj = annotObjs.get(idx);
            if (rObj instanceof TextObj)
            {
                TextObj textObj = (TextObj) rObj;
                rObjFont = textObj.fontObj;
                hashCode = rObjFont.hashCode;
                BaseFont font;
                int jdx = 0;
                for (int cnt = fonts.size(); jdx < cnt; ++jdx)
                {
                    font = (BaseFont) fonts.get(jdx);
                    if (font.getFontObj().hashCode == hashCode)
                    {
                        // The Tf operator is written only when the font changes; if no font
                        // matches, the previous font stays in use.
                        if (lastFont != font)
                        {
                            lastFont = font;
                            lastFont = renderFont(lastFont, out);
                            ascent = lastFont.getAscent();
                        }
                        break;
                    }
                }
                
                // A colour is written only when it changes; black is already current from the "0
                // g" in the appearance stream.
                curColor = textObj.getColor();
                baseX = textObj.userBBox.x;
                // Td positions the baseline, so the ascent is added to the text object's top.
                baseY = textObj.userBBox.y + ascent;

                XYPoint curpt = annot.annotList.getPdfRender().cvtDevToScaledUser(baseX, baseY, pageNo);
                pts[0] = curpt.x;
                pts[1] = curpt.y;
                matrix.mapPoints(pts);
                // Supress the duplicate colour handling as one page may have several different colours
                if (lastColor != curColor)
                {
                    lastColor = curColor;
                    renderTextColor(lastColor, out);
                }
                currX = (int) pts[0];
                currY = (int) pts[1];
                
                // Td moves relative to the previous text position, so only the difference from the
                // last point is written.
                out.writeBytes(PdfUtils.intToNumberStr(currX - lastX, 4, 100));
                out.write(' ');
                out.writeBytes(PdfUtils.intToNumberStr(currY - lastY, 4, 100));
                out.writeBytes(" Td\n");
                
                out.writeBytes(PdfUtils.encodeText(new String(textObj.getStringBuffer()), lastFont.getFontObj(), false));
                out.writeBytes(" Tj\n");
                
                lastX = currX;
                lastY = currY;
            }
        }
    }
    
    protected void renderTextString(String textStr, BaseFont f, PointF p, Vector textObjs)
    {
        PdfTextBoxAnnot mAnnot = (PdfTextBoxAnnot) annot;

        float x = 0f;
        int y = 0;
        // The code expects the encoded string to have the same length as textStr, since both are
        // indexed with idx.
        char[] encodedStr = f.mapToCharCode(textStr, true);
        int len = encodedStr.length;
        int[] x1 = new int[len];
        XYRect rect = getTextRect();
        int curColor = mAnnot.getTextColor().intValue();
        // A string that is not the first span continues the line of the previous span.
        boolean isCarryOver = textObjs.size() > 0;

        x = p.x;
        y = (int) p.y;
        int b = y + f.getFontHeight();
        float[] widths = f.getGlyphWidths(encodedStr, 0, len);
        int height = f.getFontHeight();
        // determine linespacing
        int lineSpacing = f.getLineSpacing(0);
        int a = y + f.getAscent();
        int right = rect.x + (rect.width - 1);
        int bottom = rect.y + (rect.height - 1);

        // check if annot must grow
        if (b > bottom && mAnnot.allowAutoResize())
        {
            bottom = resizeAnnot(b, bottom);
            // re-use rect
            rect = getTextRect();
        }
        
        // create a new text object for this string segment
        XYRect bbox = new XYRect((int) x, y, 0, height);
        TextObj currTextObj = new TextObj(bbox, f.getFontObj());
        currTextObj.color = curColor;
        renderOpacity(currTextObj);
        currTextObj.setUserClipBox(rect);
        
        int idx = 0;
        int lineStart = 0;
        int breakPos = -1;
        // width used for characters without a glyph width, determined on first use
        float missingWidth = -1;

        // idx can move backwards after a break, because it restarts at breakPos + 1; chars after
        // the break are measured again from the new line start.
        while (idx < len)
        {
            boolean hyphenation = false;
            char ch = textStr.charAt(idx);
            float deltaX = widths[idx];
            // The fallback width for chars without a glyph width is computed once, on first need.
            if (deltaX == 0 && missingWidth == -1)
                missingWidth = f.getMissingWidth(widths);
            float charWidth = deltaX == 0 ? missingWidth : deltaX;
            // This records the rounded start x of each char; a line break overwrites it for chars
            // that are measured again.
            x1[idx] = (int) (x + 0.5f);
            if (ch == '\n')
            {
                hyphenation = true;
                breakPos = idx;
            }
            // if char is a whitespace...
            // memorize position.
            else if (ch == ' ')
            {
                breakPos = idx;
            }

            // if the text does not fit anymore, append to last memorized wordend...
            if (x + charWidth > right)
            {
                // The line overflows at this char; the break goes to the last space or linebreak
                // seen on this line.
                hyphenation = true;
            }
            // the first char of a string continuing a previous one only breaks on a linebreak
            if (hyphenation && (!isCarryOver || ch == '\n'))
            {
                // Without a space to break at, the line ends before the current char, but never
                // before lineStart. Each line therefore keeps at least one char, so the loop
                // always moves on.
                if (breakPos == -1)
                    breakPos = Math.max(idx - 1, lineStart);
                // create TextObj with accumulated chars
                appendToTextObj(textStr, lineStart, breakPos + 1, f, encodedStr, widths, x1, y, a, currTextObj);
                // The space or linebreak at breakPos ends the finished line; it does not start the
                // next one.
                textObjs.addElement(currTextObj);
                // start a new line
                x = rect.x;
                a += lineSpacing;
                y += lineSpacing;
                b += lineSpacing;
                
                if (b > bottom && mAnnot.allowAutoResize())
                {
                    // annot must grow
                    bottom = resizeAnnot(b, bottom);
                    // re-use rect
                    rect = getTextRect();
                }
                
                bbox = new XYRect((int) x, y, 0, f.getFontHeight());
                currTextObj = new TextObj(bbox, f.getFontObj());
                currTextObj.color = curColor;
                currTextObj.setUserClipBox(rect);
                renderOpacity(currTextObj);

                // For example, a break at the space of "ab cd" at index 2 restarts the line at
                // "c", index 3.
                idx = breakPos + 1;
                breakPos = -1;
                lineStart = idx;
            }
            else
            {
                idx++;
                x += charWidth;
            }
            // Only the very first char of a continued span is exempt from wrapping.
            isCarryOver = false;
        } // while
        
        // handle the leftover if any
        if (lineStart < len)
        {
            
            // The leftover line may still overflow the box; it grows the box once more and clips
            // to the new rect.
            if (b > bottom && mAnnot.allowAutoResize())
            {
                // annot must grow
                resizeAnnot(b, bottom);
                // re-use rect
                rect = getTextRect();
                currTextObj.setUserClipBox(rect);
            }
            
            appendToTextObj(textStr, lineStart, len, f, encodedStr, widths, x1, y, a, currTextObj);
            textObjs.addElement(currTextObj);
        }
        // useful for appending strings to a text object. Position to y-location of end char. Caution, p is a reference and thus must be mutable.
        p.set(x, y);
    }
    
    public Vector renderToObjects(XYRect clipBox, int xDpi, boolean bAscii)
    {
        // Text objects come first in the list returned by the superclass's objects, then are
        // appended after them; building them also refreshes charObjs.
        Vector textObjs = renderTextObjs();
        Vector allObjs = super.renderToObjects(annot.getDevRect(), xDpi, bAscii);
        for (Iterator iter = textObjs.iterator(); iter.hasNext();)
            allObjs.addElement((TextObj) iter.next());
        return allObjs;
    }
    
    void setDefaultFont()
    {
        PdfTextBoxAnnot mAnnot = (PdfTextBoxAnnot) annot;
        defaultFont = BaseFont.getInstance(mAnnot.getDefaultFontName(), getFontSize(), mAnnot.getTextColor().intValue(), annot.getPageNum(), annot.annotList.getPdfRender());
    }
    
    /**
     * A font applied to the half-open char range from start to end; an index of -1 means no index
     * has been set.
     */
    protected class FontSpan
    {
        BaseFont  font;
        final int start;
        final int end;
        private int index;
        
        FontSpan(BaseFont font, int start, int end)
        {
            this.font = font;
            this.start = start;
            this.end = end;
            index = -1;
        }
        
        int getIndex()
        {
            return index;
        }
        
        void setIndex(int index)
        {
            this.index = index;
        }
    }
}
