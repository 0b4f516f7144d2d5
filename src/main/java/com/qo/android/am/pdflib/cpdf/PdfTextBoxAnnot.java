package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFString;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * A PDF FreeText markup annotation.
 */
public class PdfTextBoxAnnot extends PdfMarkupAnnot {
    private PdfColor   textColor;
    private PdfColor   borderColor;
    private int        quadding;
    private int        leading;
    private float      fontSize;
    private String     fontName;
    private XYRect     textRect;
    private boolean    inserting;

    public static final int FILL_COLOR   = 1;
    public static final int BORDER_COLOR = 2;
    public static final int TEXT_COLOR   = 3;
    /* Constants for setting horizontal Alignment of a FreeText annot */
    protected static final int ALIGN_LEFT   = 0;
    protected static final int ALIGN_CENTER = 1;
    protected static final int ALIGN_RIGHT  = 2;
    protected static final int ALIGN_TOP    = ALIGN_LEFT; // 0x0
    /**
     * Vertical alignment values sit in higher bits than the horizontal values 0..2, so they never
     * collide with them.
     */
    protected static final int ALIGN_MIDDLE = 0x10;
    protected static final int ALIGN_BOTTOM = 0x20;

    /**
     * Constructor, used when creating annotations from a PDF document.
     * @param docIndex
     * @param annotDict
     * @param ref
     */
    protected PdfTextBoxAnnot(int docIndex, PDFDict annotDict, PDFRef ref, int pgNum, int rotation,
            PdfAnnotList mgr) {
        super(docIndex, annotDict, ref, pgNum, rotation, mgr);
        parseFreeTextEntries(annotDict);
        getRenderer().setDefaultFont();
    }

    /*
     * Constructor. Used to create a new FreeText annotation.
     * @param contents - Text for the annotation.
     * @param colorRef - Text and border color.
     * @param mgr - Annotation manager that will maintain this annotation.
     */
    protected PdfTextBoxAnnot(int pgNum, String contents, Vector rects, int docIndex, int type, String name,
            int flags, int colorRef, float fontSize, PdfAnnotList mgr) {
        super(pgNum, contents, rects, docIndex, type, name, flags, fontSize, mgr);
        subtype = 3;
        textRect = getTextRect();
        // setDefaults() runs before the explicit colors and size below, which then override its
        // values.
        setDefaults();
        textColor = new PdfColor(colorRef);
        borderColor = textColor;
        this.fontSize = 12;
        getRenderer().setDefaultFont();
        // Runs after the default font is set because the minimum size reads the renderer font
        // height.
        setMinRectSize();
    }

    private String createTextAppearance() {
        StringBuffer b = new StringBuffer();
        b.append(PdfUtils.formatColorOp(textColor, false));
        if (leading != 0) {
            b.append(' ');
            // Leading is kept in hundredths of a text space unit, so 150 is written as "1.5 TL".
            b.append((float) leading / 100.0f);
            b.append(" TL");
        }
        b.append(" /").append(getRenderer().getDefaultFont().getRsrcName());
        b.append(' ').append(PdfUtils.fltToNumberStr(fontSize, 2));
        b.append(" Tf");

        return b.toString();
    }

    private String createTextStyle() {
        StringBuffer b = new StringBuffer("font: ");
        b.append(getRenderer().getDefaultFont().getBaseFontName());
        // The float is appended as is, so 12 appears as "12.0pt".
        b.append(' ').append(fontSize).append("pt");
        b.append("; text-align:");
        // Any value other than center or right is written as left, including vertical alignment
        // values.
        b.append(quadding == ALIGN_CENTER ? "center"
                : quadding == ALIGN_RIGHT ? "right" : "left")
                .append("; color:");
        b.append('#').append(textColor.toHexString());

        return b.toString();
    }

    private void setDefaults() {
        if (color == null) {
            color = new PdfColor(0xffffff);
        }
        if (textColor == null) {
            textColor = new PdfColor(0x000000);
        }
        if (borderColor == null) {
            borderColor = textColor;
        }
        if (quadding == 0) {
            quadding = ALIGN_LEFT;
        }
        if (fontSize == 0) {
            fontSize = 12.0f;
        }
        if (fontName == null) {
            fontName = "Helvetica";
        }
    }

    private void setMinRectSize() {
        XYRect r = getDevRect();
        // Four border widths matches the total inset taken by getTextRect(), so the text rect
        // stays at least one font height tall.
        int size = getRenderer().getFont().getFontHeight() + getBorderWidth() * 4;
        r.width = Math.max(r.width, size);
        r.height = Math.max(r.height, size);
        assignDevRect(r);
    }

    public void addRenderObj(RenderObj renderObj) {
        super.addRenderObj(renderObj);
        if (renderObj instanceof TextObj) {
            // Fonts used by text objects are registered with the renderer so they appear in the
            // resource list and font refs.
            FontObj fontObj = ((TextObj) renderObj).fontObj;
            getRenderer().addFont(fontObj);
        }
    }

    /**
     * @return True if automatic resizeing of the text rect is allowed.
     */
    public boolean allowAutoResize() {
        return inserting;
    }

    /**
     * Returns the renderer string used to create the appearance stream.
     */
    protected String createAppearanceStream() {
        byte[] rmrs = renderer.renderToStream(getUserRect());
        // Decodes the rendered bytes with the platform default charset.
        return new String(rmrs);
    }

    public Vector createRenderObjs(XYRect rect, int colorSpace, boolean clip) {
        return renderer.renderToObjects(rect, colorSpace, clip);
    }

    /**
     * @return The char object position computed by the renderer.
     */
    public int getCharObjPos(int col, int row) {
        return getRenderer().getCharObjPos(col, row);
    }

    public XYRect getCharObjRect(int pos) {
        return getRenderer().getCharObjRect(pos);
    }

    /**
     * @return The position of caret for the specified pos
     */
    public XYRect getCharRect(int pos) {
        XYRect r = getRenderer().getCharObjRect(pos);
        // Even positions are the left side of a char and odd positions the right side. The caret
        // is a 1-unit-wide rect on that edge.
        if (pos % 2 == 0) {
            return new XYRect(r.x, r.y, 1, r.height);
        } else {
            return new XYRect(r.x + r.width, r.y, 1, r.height);
        }
    }

    public String getDefaultFontName() {
        return fontName;
    }

    /**
     * @return The fill color of the annotation.
     * @see com.qo.android.am.pdflib.cpdf.PdfMarkupAnnot#getFillColor()
     */
    public PdfColor getFillColor() {
        return color;
    }

    /**
     * @return The font height.
     */
    public int getFontHeight() {
        return getRenderer().getFont().getFontHeight();
    }

    /**
     * Returns all font refs in the annotation appearance stream that are new or that have
     * been changed.
     * @return An array of font refs, or null if there are no new or changed fonts.
     */
    public PDFRef[] getFontRefs() {
        ArrayList refs = new ArrayList();
        for (Iterator iter = getRenderer().getFonts().iterator(); iter.hasNext();) {
            BaseFont font = (BaseFont) iter.next();
            if (font.getSource() == 2 && font.isDirty()) {
                for (int i = 0; i < font.getNumRefs(); i++) {
                    refs.add(font.getRef(i));
                }
            }
        }
        // Returns null rather than an empty array when no dirty source-2 font has refs.
        return refs.isEmpty() ? null : (PDFRef[]) refs.toArray(new PDFRef[refs.size()]);
    }

    public int getFontSize() {
        // Maps the point size to a percentage scale where 24pt is 100, rounded to nearest: 12pt
        // gives 12 * 4.1667 + 0.5 = 50.5, which truncates to 50.
        return (int) (fontSize * (100 / 24f) + 0.5f);
    }

    public ArrayList getFonts() {
        return getRenderer().getFonts();
    }

    /**
     * @return The text color of the annotation.
     * @see com.qo.android.am.pdflib.cpdf.PdfMarkupAnnot#getForeColor()
     */
    public PdfColor getForeColor() {
        return textColor;
    }

    public int getHorzAlignment() {
        return quadding;
    }

    /**
     * The number of font refs in the annotation.
     */
    public int getNumFontRefs() {
        int refs = 0;
        for (Iterator iter = getRenderer().getFonts().iterator(); iter.hasNext();) {
            BaseFont font = (BaseFont) iter.next();
            if (font.getSource() == 2 && font.isDirty()) {
                refs += font.getNumRefs();
            }
        }
        return refs;
    }

    TextBoxRenderer getRenderer() {
        return (TextBoxRenderer) renderer;
    }

    protected String getResourceList() {
        StringBuffer b = new StringBuffer();
        b.append("/ProcSet[/PDF");
        // With empty contents the resources carry only the /PDF proc set and no font dictionary.
        if (getContents().length() == 0) {
            b.append(']');
        } else {
            b.append("/Text]");

            b.append("/Font<<");
            for (Iterator i = getRenderer().getFonts().iterator(); i.hasNext();) {
                BaseFont fontObj = (BaseFont) i.next();
                b.append('/');
                b.append(fontObj.getRsrcName());
                b.append(' ');
                b.append(fontObj.getRef().toString());
            }
            b.append(">>"); //$NON-NLS-1$
        }

        return b.toString();
    }

    protected int getSubtype(int annotFlags) {
        return 3;
    }

    protected String getSubtypeName() {
        return "FreeText";
    }

    /**
     * @return The color of the text in the annotation.
     */
    public PdfColor getTextColor() {
        return textColor;
    }

    /**
     * @return Rectangle representing the text rect. The clip rect is approximated from the bounds
     *         rect and the border thickness.
     */
    public XYRect getTextRect() {
        XYRect r = getDevRect();
        int border = getBorderWidth() * 2;
        // Insets by twice the border width on each side, so the width shrinks by four border
        // widths. With border 1, a 100-wide rect gives a 96-wide text rect starting 2 units in.
        return new XYRect(r.x + border, r.y + border, r.width - border * 2, r.height - border * 2);
    }

    protected int getType(int annotFlags) {
        // Maps intent 3 and intent 2 to their own types. Any other intent gives 7.
        return intent == 3 ? 8 : intent == 2 ? 9
                : 7;
    }

    /**
     * Inserts a char in the annotation text.
     * @param ch - The character to insert
     * @param side - The position to insert the char. This position is different from the position
     *            used by the view! Each char is assigned two positions, one for the left side of the
     *            char, and one for the right side. Thus letter 'A' has position=0 for its left
     *            side, and 1 for its right side. The view position on the other hand is simply the
     *            char index (of 0, 1, 2, 3,...). So to insert at the beginning of the doc set
     *            side=0. To insert at the end of the doc set side=1. To insert in between two chars
     *            set side to 2,4,6,8, etc. To insert to the right of char 'positon' set pos=position*2+1
     *            To insert to the left of char 'position' set side=position*2. If the editing view
     *            uses char indexes, call getCharObjPos(startPos,sideOfBox) to convert char index
     *            and side (0 or 1) to the format used by this method.
     * @return The position of the first char after the inserted chars in wide position.
     */
    public int insertChar(char ch, int side) {
        StringBuffer b = new StringBuffer(getContents());
        // Converts a wide position to a char index by rounding up to the next char boundary: side
        // 0 gives 0, sides 1 and 2 give 1, sides 3 and 4 give 2. Adding 2 moves the same side one
        // char to the right.
        b.insert((side + 1) / 2, ch);
        setContents(b.toString());
        createRenderObjs();
        setDirty(true);
        return side + 2;
    }

    /**
     * Checks whether conversion of the annot is supported.
     */
    public boolean isSupported() {
        // Callout (2) and typewriter (3) intents, as set by parseIntent(), are reported as
        // unsupported.
        return intent != 3 && intent != 2;
    }

    /**
     * Parse the default style
     */
    protected void parseDefaultStyle(String s) {
    }

    protected void parseFreeTextEntries(PDFDict annotDict) {
        DefaultAppearance da;
        Object value;

        // Font name, text color, font size, line spacing come from the default
        // appearance string
        value = annotDict.lookup("/DA");
        if (value instanceof PDFString) {
            da = new DefaultAppearance();
            String s = ((PDFString) value).getString();
            da.parse(s);
            if (da.getFontName() != null) {
                fontName = da.getFontName();
            }
            if (da.getTextColor() != null) {
                textColor = da.getTextColor();
                borderColor = textColor;
            }
            if (da.getFontSize() != null) {
                fontSize = da.getFontSize().floatValue();
            }
            if (da.getLeading() != null) {
                leading = da.getLeading().intValue();
            }
        }
        value = annotDict.lookup("/DS");
        if (value instanceof PDFString) {
            parseDefaultStyle(((PDFString) value).getString());
        }
        value = annotDict.lookup("/Q");
        if (value instanceof Integer) {
            quadding = ((Integer) value).intValue();
        }
        // A missing or malformed /RD entry, or any failure converting it, falls back to the rect
        // inset by the border.
        try {
            textRect = parseRect(annotDict, "/RD");
            textRect = userToDevRect(textRect);
            textRect = makeScalarRect(textRect);
        } catch (Exception e) {
            textRect = getTextRect();
        }
        // Runs last so that defaults fill only the fields the dictionary left null or zero.
        setDefaults();
    }

    protected int parseIntent(String intentValue) {
        int intent;
        // Only the typewriter intent is matched ignoring case. Any unknown intent is treated as
        // plain FreeText.
        if (intentValue.equals("/FreeText")) {
            intent = 1;
        } else if (intentValue.equals("/FreeTextCallout")) {
            intent = 2;
        } else if (intentValue.equalsIgnoreCase("/FreeTextTypeWriter")) {
            intent = 3;
        } else {
            intent = 1;
        }

        return intent;
    }

    /**
     * Replaces a range of chars in the annotation text.<br>
     * <br>
     * For details on wide positions, see the remarks in insertChar().
     * @return The wide position of the right side of the last inserted char.
     */
    public int replaceChars(int wideOffset, int wideOffsetCount, String newText) {
        StringBuffer b = new StringBuffer(getContents());
        b.replace(wideOffset, wideOffset + wideOffsetCount, newText);
        setContents(b.toString());
        // The flag is true only while render objects are rebuilt here, so allowAutoResize() lets
        // the text rect grow during a replace and at no other time.
        inserting = true;
        createRenderObjs();
        inserting = false;
        setDirty(true);
        // With wideOffset 3 and newText "ab" this gives (2 + 3) * 2 - 1 = 9, the right side of the
        // last new char. The result is -1 only when both are zero, which is clamped to 0.
        int nextPos = (newText.length() + wideOffset) * 2 - 1;
        return nextPos != -1 ? nextPos : 0;
    }

    /**
     * Sets the annotation border width.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        createRenderObjs();
        setDirty(true);
    }

    /**
     * Sets 'dirty' property of the annotation.
     * @param dirty True if any of the attributes of the annotation has changed. When false, the
     *            PDF fonts are marked as not dirty as well.
     */
    public void setDirty(boolean dirty) {
        // Clearing the dirty flag also clears it on source-2 fonts, so getFontRefs() returns null
        // until a font changes again.
        if (!dirty) {
            for (Iterator iter = getRenderer().getFonts().iterator(); iter.hasNext();) {
                BaseFont font = (BaseFont) iter.next();
                if (font.getSource() == 2) {
                    font.setDirty(false);
                }
            }
        }
        super.setDirty(dirty);
    }

    /**
     * Set the color of the annotation.
     * @param colorRef
     * @see com.qo.android.am.pdflib.cpdf.PdfMarkupAnnot#setFillColor(int)
     */
    public void setFillColor(int colorRef) {
        super.setForeColor(colorRef);
    }

    /**
     * Refs are consumed in the same font order and with the same filter as getFontRefs() and
     * getNumFontRefs(), so the array must hold at least getNumFontRefs() entries in that order. A
     * null array instead clears the refs of every source-2 font and marks it dirty.
     */
    public void setFontRefs(PDFRef[] refs) {
        if (refs == null) {
            for (Iterator iter = getRenderer().getFonts().iterator(); iter.hasNext();) {
                BaseFont font = (BaseFont) iter.next();
                if (font.getSource() == 2) {
                    font.clearRefs();
                    font.setDirty(true);
                }
            }
        } else {
            int refIndex = 0;
            for (Iterator iter = getRenderer().getFonts().iterator(); iter.hasNext();) {
                BaseFont font = (BaseFont) iter.next();
                if (font.getSource() == 2 && font.isDirty()) {
                    int numRefs = font.getNumRefs();
                    for (int i = 0; i < numRefs; i++) {
                        font.addRef(refs[refIndex++]);
                    }
                }
            }
        }
    }

    /**
     * Sets the color of the text in the annotation.
     * @see com.qo.android.am.pdflib.cpdf.PdfMarkupAnnot#setForeColor(int)
     */
    public void setForeColor(int colorRef) {
        textColor = new PdfColor(colorRef);
        // The border shares the text color object, so the two always change together here and in
        // the parser.
        borderColor = textColor;
        // Scales the alpha byte to 0..100: 0xff gives 100 and 0x80 gives 128 * 100 / 255 = 50.
        opacity = ((colorRef >> 24) & 0xff) * 100 / 255;
        updateRenderObjsColor();
        setDirty(true);
    }

    /**
     * Sets the line spacing.
     * @param lineSpacing The spacing, in hundredths of a text space unit.
     */
    public void setLineSpacing(int lineSpacing) {
        leading = lineSpacing;
        createRenderObjs();
        setDirty(true);
    }

    protected void updateRenderObjsColor() {
        createRenderObjs();
    }

    protected void writeDictEntries(DataOutputStream out) throws IOException {
        super.writeDictEntries(out);
        // Default Appearance Style (Required)
        out.writeBytes("/DA");
        ectx.writePdfString(createTextAppearance(), out);
        // Border Style (Optional). If missing, set to defaults. Don't write if defaults
        if (borderWidth != 1.0f) {
            out.writeBytes("/BS<<");
            out.writeBytes("/W ");
            out.writeBytes(PdfUtils.fltToNumberStr(borderWidth, 3));

            out.writeBytes(">>");
        }
        // Quadding.
        if (quadding != ALIGN_LEFT) {
            out.writeBytes("/Q ");
            out.writeBytes(Integer.toString(quadding));
        }
        // Default Style (Optional)
        out.writeBytes("/DS");
        ectx.writePdfString(createTextStyle(), out);
        // Rotation.
        if (rotate != 0) {
            out.writeBytes("/Rotate ");
            out.writeBytes(Integer.toString(rotate));
        }
    }
}
