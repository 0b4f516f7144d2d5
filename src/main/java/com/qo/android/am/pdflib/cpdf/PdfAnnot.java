package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFString;
import com.qo.android.am.pdflib.pdf.XRef;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * An annotation of a page. Its rectangle is kept twice: userRect in 1/100 point (y up, as in the
 * file) and devRect in device units of the page (y down); the renderer converts between them.
 * Subtypes are numbered as the PDF standard lists them (1 Text, 3 FreeText, 4 Line, 5 Square, 6
 * Circle, 7 Polygon, 8 PolyLine, 9-12 text markup, 15 Ink, 16 Popup, 20 Widget); type is the
 * viewer's kind (1 note, 7-9 text box, 10/11 line and arrow, 12 square, 13 circle, 14-16 polygon
 * and polyline, 18 freehand, 21 widget).
 */
public class PdfAnnot
{
    static final String[] SUBTYPES = { null, "Text", "Link", "FreeText", "Line", "Square", "Circle", "Polygon",
            "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Movie", "Widget" };
    private static final String[] BORDER_STYLES = { null, "/S", "/D", "/B", "/I", "/U" };
    /** Entries the classes write themselves; any other entry of a read annotation is kept. */
    private static final Set<String> WRITTEN = new HashSet<String>(Arrays.asList("/Type", "/Subtype", "/Rect",
            "/F", "/C", "/IC", "/CA", "/Contents", "/M", "/AP", "/AS", "/BS", "/Border", "/MK", "/DA", "/DS", "/Q",
            "/Rotate", "/RD", "/AA", "/Parent", "/FT", "/T", "/TU", "/TM", "/Ff", "/V", "/DV", "/Opt", "/I",
            "/MaxLen", "/Kids", "/comb", "/Popup", "/IRT", "/IT", "/RT", "/L"));
    /** Entries this class itself writes; an annotation of exactly this class keeps any other entry. */
    private static final Set<String> BASE_WRITTEN = new HashSet<String>(Arrays.asList("/Type", "/Subtype",
            "/Rect", "/F", "/Contents", "/M", "/Popup", "/IRT", "/RT"));

    protected int type;
    protected int subtype;
    protected int intent;
    protected int rotate;
    protected int flags;
    protected int opacity = 100;
    protected int borderStyle = 1;
    /** In points. */
    protected float borderWidth = 1;
    protected PdfColor color;
    protected XYRect userRect;
    protected EncryptionContext ectx;
    protected Vector renderObjs = new Vector();
    protected AnnotRenderer renderer;
    protected PdfAnnotList annotList;

    private PDFDict dict;
    private PDFRef ref;
    private PDFRef irtRef;
    private PDFRef popupRef;
    private boolean groupReply;
    private XYRect devRect;
    private int pageNum;
    private int groupNum;
    private String contents;
    private long modDate;
    private boolean dirty;
    private boolean deleted;
    private PDFRef[] appearanceRefs;

    /**
     * An annotation read from its dictionary.
     */
    protected PdfAnnot(int subtype, PDFDict dict, PDFRef ref, int pageRotate, int pageNum, PdfAnnotList annotList)
    {
        this.subtype = subtype;
        this.dict = dict;
        this.ref = ref;
        this.pageNum = pageNum;
        this.annotList = annotList;
        // Read annotations are matched with the renderer's objects by their object number.
        groupNum = ref.getNum();
        ectx = new EncryptionContext(dict.getXRef(), ref.getNum(), ref.getGen());
        Object o = dict.lookup("/IT");
        if (o instanceof String)
            intent = parseIntent((String) o);
        type = getType(subtype);
        o = dict.lookup("/Rotate");
        rotate = o instanceof Integer ? (Integer) o : pageRotate;
        userRect = parseRect(dict, "/Rect");
        devRect = userToDevRect(userRect);
        if (subtype == 4 && dict.lookup("/L") instanceof PDFArray)
        {
            // A line runs from the first end point to the second, so its rectangle may be turned.
            int[] l = parseNumericArray(dict, "/L");
            XYPoint p1 = render().cvtUserToDev(l[0], l[1], pageNum), p2 = render().cvtUserToDev(l[2], l[3], pageNum);
            devRect = new XYRect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
        }
        o = dict.lookup("/F");
        if (o instanceof Integer)
            flags = (Integer) o;
        color = parseColor(dict.lookup("/C"));
        o = dict.lookup("/CA");
        if (o instanceof Number)
            opacity = Math.round(((Number) o).floatValue() * 100);
        o = dict.lookup("/Contents");
        if (o instanceof PDFString)
            contents = PdfUtils.decodeText(((PDFString) o).getString());
        parseBorder(dict);
        o = dict.lookupNF("/IRT");
        if (o instanceof PDFRef)
        {
            irtRef = (PDFRef) o;
            groupReply = "/Group".equals(dict.lookup("/RT"));
        }
        o = dict.lookupNF("/Popup");
        if (o instanceof PDFRef)
            popupRef = (PDFRef) o;
    }

    /**
     * A new annotation drawn by the user over the device rectangles in rects.
     */
    protected PdfAnnot(int subtype, String contents, Vector rects, int pageRotate, int pageNum, String date,
            int intent, float borderWidth, PdfAnnotList annotList)
    {
        this.subtype = subtype;
        this.contents = contents == null ? "" : contents;
        this.rotate = pageRotate;
        this.pageNum = pageNum;
        this.intent = intent;
        this.borderWidth = borderWidth;
        this.annotList = annotList;
        this.type = getType(subtype);
        this.modDate = System.currentTimeMillis();
        this.dirty = true;
        XYRect bounds = null;
        for (Object o : rects)
        {
            XYRect r = makeScalarRect((XYRect) o);
            if (bounds == null)
                bounds = r;
            else
            {
                int x2 = Math.max(bounds.x + bounds.width, r.x + r.width);
                int y2 = Math.max(bounds.y + bounds.height, r.y + r.height);
                bounds.x = Math.min(bounds.x, r.x);
                bounds.y = Math.min(bounds.y, r.y);
                bounds.width = x2 - bounds.x;
                bounds.height = y2 - bounds.y;
            }
        }
        assignDevRect(bounds == null ? new XYRect() : bounds);
        XRef xref = annotList.getPdfRender().getDoc().getXRef();
        ectx = new EncryptionContext(xref, 0, 0);
    }

    /**
     * The annotation of a dictionary, as its /Subtype says.
     */
    public static PdfAnnot createInstance(PDFDict dict, PDFRef ref, int pageRotate, int pageNum,
            PdfAnnotList annotList)
    {
        Object name = dict.lookup("/Subtype");
        int subtype = name instanceof String ? Arrays.asList(SUBTYPES).indexOf(((String) name).substring(1)) : -1;
        switch (subtype)
        {
        case 20:
            return new PdfWidgetAnnot(subtype, dict, ref, pageRotate, pageNum, annotList);
        case 3:
            return new PdfTextBoxAnnot(subtype, dict, ref, pageRotate, pageNum, annotList);
        case 5:
        case 6:
        case 7:
        case 8:
            return new PdfDrawingAnnot(subtype, dict, ref, pageRotate, pageNum, annotList);
        case 1:
            return new PdfTextAnnot(subtype, dict, ref, pageRotate, pageNum, annotList);
        case -1:
        case 2:
        case 16:
        case 19:
            return new PdfAnnot(Math.max(subtype, 0), dict, ref, pageRotate, pageNum, annotList);
        default:
            return new PdfMarkupAnnot(subtype, dict, ref, pageRotate, pageNum, annotList);
        }
    }

    /**
     * A new annotation the user puts on a page: a note (type 1), a text box (7), a square (12) or a
     * circle (13) over the device rectangle, in the colour (text colour for a text box) and border
     * width given.
     */
    public static PdfAnnot createUserInstance(int type, XYRect devRect, int pageRotate, int pageNum, int argb,
            float borderWidth, PdfAnnotList annotList)
    {
        Vector rects = PdfTextAnnot.vectorOf(devRect);
        switch (type)
        {
        case 1:
            return new PdfTextAnnot("", devRect, pageRotate, pageNum, argb, annotList);
        case 7:
            return new PdfTextBoxAnnot(3, "", rects, pageRotate, pageNum, null, 1, argb, borderWidth, annotList);
        default:
            PdfDrawingAnnot drawing = new PdfDrawingAnnot(type == 13 ? 6 : 5, "", rects, pageRotate, pageNum, null, 0,
                    borderWidth, annotList);
            drawing.color = new PdfColor(argb);
            return drawing;
        }
    }

    // ---- parsing -------------------------------------------------------------------------------

    private void parseBorder(PDFDict dict)
    {
        Object o = dict.lookup("/BS");
        if (o instanceof PDFDict)
        {
            Object w = ((PDFDict) o).lookup("/W");
            if (w instanceof Number)
                borderWidth = ((Number) w).floatValue();
            int s = Arrays.asList(BORDER_STYLES).indexOf(((PDFDict) o).lookup("/S"));
            if (s > 0)
                borderStyle = s;
        }
        else if ((o = dict.lookup("/Border")) instanceof PDFArray && ((PDFArray) o).get(2) instanceof Number)
            borderWidth = ((Number) ((PDFArray) o).get(2)).floatValue();
    }

    /**
     * A colour array of one (gray) or three (RGB) components; an array of another length gives
     * the invalid colour (no colour); null when there is no array.
     */
    static PdfColor parseColor(Object o)
    {
        if (!(o instanceof PDFArray))
            return null;
        PDFArray a = (PDFArray) o;
        double[] c = new double[3];
        for (int i = 0; i < a.getLength() && i < 3; i++)
            c[i] = a.get(i) instanceof Number ? ((Number) a.get(i)).doubleValue() : 0;
        return a.getLength() == 1 ? new PdfColor(c[0], c[0], c[0]) : a.getLength() == 3 ? new PdfColor(c[0], c[1], c[2])
                : new PdfColor(0);
    }

    protected int parseIntent(String intentValue)
    {
        return 0;
    }

    /**
     * A rectangle entry in 1/100 point, with positive width and height.
     */
    protected XYRect parseRect(PDFDict pdfDict, String key)
    {
        int[] v = parseNumericArray(pdfDict, key);
        return makeScalarRect(new XYRect(v[0], v[1], v[2] - v[0], v[3] - v[1]));
    }

    /**
     * A number array entry in 1/100 unit; throws when the entry is not a number array.
     */
    protected int[] parseNumericArray(PDFDict pdfDict, String key)
    {
        Object o = pdfDict.lookup(key);
        if (!(o instanceof PDFArray))
            throw new IllegalArgumentException(key);
        PDFArray a = (PDFArray) o;
        int[] v = new int[a.getLength()];
        for (int i = 0; i < v.length; i++)
            v[i] = Math.round(((Number) a.get(i)).floatValue() * 100);
        return v;
    }

    // ---- geometry ------------------------------------------------------------------------------

    /**
     * The rectangle with negative sizes turned around, so that x, y is its top left corner.
     */
    public XYRect makeScalarRect(XYRect r)
    {
        XYRect s = new XYRect(r);
        if (s.width < 0)
        {
            s.x += s.width;
            s.width = -s.width;
        }
        if (s.height < 0)
        {
            s.y += s.height;
            s.height = -s.height;
        }
        return s;
    }

    private CpdfRender render()
    {
        return annotList.getPdfRender();
    }

    /**
     * A user rectangle (1/100 point, y up) in device units of this annotation's page (y down).
     */
    public XYRect userToDevRect(XYRect r)
    {
        XYPoint p = render().cvtUserToDev(r.x, r.y + r.height, pageNum);
        return new XYRect(p.x, p.y, Math.round(r.width / 24f), Math.round(r.height / 24f));
    }

    XYRect devToUserRect(XYRect r)
    {
        XYRect s = makeScalarRect(r);
        XYPoint p = render().cvtDevToScaledUser(s.x, s.y + s.height, pageNum);
        return new XYRect(p.x, p.y, s.width * 24, s.height * 24);
    }

    public XYRect getDevRect()
    {
        return new XYRect(devRect);
    }

    /**
     * Moves the annotation to a device rectangle without marking it changed.
     */
    public void assignDevRect(XYRect r)
    {
        devRect = new XYRect(r);
        userRect = devToUserRect(r);
    }

    /**
     * Moves or resizes the annotation as the user does it.
     */
    public void setDevRect(XYRect r)
    {
        assignDevRect(r);
        createRenderObjs();
        setDirty(true);
    }

    public XYRect getUserRect()
    {
        return new XYRect(userRect);
    }

    /**
     * True when the device point lies in the annotation's rectangle.
     */
    public boolean contains(int x, int y, boolean readMode)
    {
        XYRect r = makeScalarRect(devRect);
        return x >= r.x && x < r.x + Math.max(r.width, 1) && y >= r.y && y < r.y + Math.max(r.height, 1);
    }

    // ---- identity and state --------------------------------------------------------------------

    public int getType()
    {
        return type;
    }

    protected int getType(int subtype)
    {
        switch (subtype)
        {
        case 1: return 1;
        case 4: return 10;
        case 9: case 10: case 11: case 12: return subtype - 7;
        case 15: return 18;
        case 16: return 17;
        default: return 0;
        }
    }

    protected int getSubtype(int type)
    {
        return subtype;
    }

    protected String getSubtypeName()
    {
        if (subtype == 0 && dict != null && dict.lookup("/Subtype") instanceof String)
            return ((String) dict.lookup("/Subtype")).substring(1);
        return subtype > 0 && subtype < SUBTYPES.length ? SUBTYPES[subtype] : "Text";
    }

    public int getPageNum()
    {
        return pageNum;
    }

    public int getRotate()
    {
        return rotate;
    }

    public PDFRef getRef()
    {
        return ref;
    }

    /**
     * Gives a new annotation its object number when it is saved; null takes it back.
     */
    public void setRef(PDFRef ref, XRef xref)
    {
        this.ref = ref;
        if (ref != null)
            ectx = new EncryptionContext(xref != null ? xref : ectx.getXRef(), ref.getNum(), ref.getGen());
    }

    public PDFRef getIRTRef()
    {
        return irtRef;
    }

    public PDFRef getPopupRef()
    {
        return popupRef;
    }

    /**
     * 0: not a reply; 1: a reply shown as part of its parent's group; 2: a reply of its own.
     */
    public int inReplyTo()
    {
        return irtRef == null ? 0 : groupReply ? 1 : 2;
    }

    public int getGroupNum()
    {
        return groupNum;
    }

    public void setGroupNum(int groupNum)
    {
        this.groupNum = groupNum;
        for (Object o : renderObjs)
            ((RenderObj) o).setGroupNum(groupNum);
    }

    /**
     * Shown unless deleted, hidden (flag 2) or not to be viewed (flag 32); popups open on demand.
     */
    public boolean isDisplayable()
    {
        return !deleted && (flags & 34) == 0 && subtype != 16;
    }

    public boolean isMarkup()
    {
        return false;
    }

    public boolean isFormField()
    {
        return false;
    }

    public boolean isSupported()
    {
        return false;
    }

    public boolean isDrawing()
    {
        return false;
    }

    public boolean isNew()
    {
        return ref == null;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
        if (dirty)
        {
            modDate = System.currentTimeMillis();
            if (annotList != null)
                annotList.markAnnotsModified();
        }
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void markDeleted()
    {
        deleted = true;
    }

    public String getContents()
    {
        return contents == null ? "" : contents;
    }

    public void setContents(String contents)
    {
        this.contents = contents;
    }

    public EncryptionContext getEctx()
    {
        return ectx;
    }

    // ---- style ---------------------------------------------------------------------------------

    public int getBorderStyle()
    {
        return borderStyle;
    }

    /**
     * The border width in device units.
     */
    public int getBorderWidth()
    {
        return Math.round(borderWidth * PdfUtils.SCALE_USER_TO_DEV);
    }

    public float getUserBorderWidth()
    {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth)
    {
        updateBoundingRect(this.borderWidth, borderWidth);
        this.borderWidth = borderWidth;
        createRenderObjs();
        setDirty(true);
    }

    protected void updateBoundingRect(float oldBorderWidth, float newBorderWidth)
    {
    }

    public PdfColor getForeColor()
    {
        return color == null ? new PdfColor(0) : color;
    }

    public PdfColor getFillColor()
    {
        return new PdfColor(0);
    }

    /**
     * Sets the colour; its alpha byte is the opacity.
     */
    public void setForeColor(int argb)
    {
        color = new PdfColor(argb);
        opacity = ((argb >> 24) & 0xff) * 100 / 255;
        createRenderObjs();
        setDirty(true);
    }

    public int getOpacity()
    {
        return opacity;
    }

    // ---- render objects ------------------------------------------------------------------------

    public void addRenderObj(RenderObj renderObj)
    {
        renderObjs.addElement(renderObj);
    }

    public void clearRenderObjs()
    {
        renderObjs = new Vector();
    }

    public Vector getRenderObjs()
    {
        return renderObjs;
    }

    public void createRenderObjs()
    {
        Vector objs = createRenderObjs(getDevRect(), rotate, false);
        renderObjs = objs == null ? new Vector() : objs;
        for (Object o : renderObjs)
            ((RenderObj) o).setGroupNum(groupNum);
    }

    public Vector createRenderObjs(XYRect devRect, int rotate, boolean clip)
    {
        if (renderer == null && subtype == 4)
        {
            Vector objs = new Vector();
            android.graphics.Path path = new android.graphics.Path();
            path.moveTo(devRect.x, devRect.y);
            path.lineTo(devRect.x + devRect.width, devRect.y + devRect.height);
            objs.addElement(new com.qo.android.am.pdflib.render.PathObj(makeScalarRect(devRect),
                    getForeColor().intValue(), getBorderWidth(), path, 2, 1, null, null, null));
            return objs;
        }
        return renderer == null ? new Vector() : renderer.renderToObjects(devRect, rotate, clip);
    }

    // ---- writing -------------------------------------------------------------------------------

    /**
     * New objects the annotation writes beside its own (appearance streams).
     */
    public int getNumAppearanceRefs()
    {
        return 0;
    }

    public PDFRef[] getAppearanceRefs()
    {
        return appearanceRefs;
    }

    public void setAppearanceRefs(PDFRef[] refs)
    {
        appearanceRefs = refs;
    }

    /**
     * New objects the annotation writes for its fonts.
     */
    public int getNumFontRefs()
    {
        return 0;
    }

    public void setFontRefs(PDFRef[] refs)
    {
    }

    /**
     * Existing objects of the file the annotation writes again (widget appearances), or null.
     */
    public PDFRef[] getModifiedRefs()
    {
        return null;
    }

    public byte[] writeModifiedObject(int id) throws IOException
    {
        return null;
    }

    /**
     * The object of new reference id, counting the appearance references first, then the fonts.
     */
    public byte[] writeSubObject(int id) throws IOException
    {
        return null;
    }

    /**
     * The annotation's own object, "num gen obj << ... >> endobj".
     */
    public byte[] writePDF() throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(buf);
        os.writeBytes(ref.getNum() + " " + ref.getGen() + " obj\n<<");
        writeDictEntries(os);
        os.writeBytes(">>\nendobj\n");
        os.flush();
        return buf.toByteArray();
    }

    protected void writeDictEntries(DataOutputStream os) throws IOException
    {
        os.writeBytes("/Type/Annot/Subtype/" + getSubtypeName());
        writeRect(os, "/Rect", userRect);
        if (flags != 0)
            os.writeBytes("/F " + flags);
        if (contents != null && contents.length() > 0)
        {
            os.writeBytes("/Contents");
            ectx.writePdfString(contents, os);
        }
        if (modDate != 0)
        {
            os.writeBytes("/M");
            ectx.writePdfLongDate(modDate, os);
        }
        if (subtype == 4)
        {
            XYPoint p1 = render().cvtDevToScaledUser(devRect.x, devRect.y, pageNum);
            XYPoint p2 = render().cvtDevToScaledUser(devRect.x + devRect.width, devRect.y + devRect.height, pageNum);
            writeRect(os, "/L", new XYRect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y));
        }
        if (popupRef != null)
            os.writeBytes("/Popup " + popupRef);
        if (irtRef != null)
            os.writeBytes("/IRT " + irtRef + (groupReply ? "/RT/Group" : ""));
        if (dict != null)
        {
            for (Object key : dict.keySet())
            {
                if ((getClass() == PdfAnnot.class ? BASE_WRITTEN : WRITTEN).contains(key)
                        || !((String) key).startsWith("/"))
                    continue;
                ParseObject value = ParseObject.createObject(dict.get((String) key));
                if (value != null)
                {
                    os.writeBytes((String) key + " ");
                    value.writePdf(os, ectx);
                }
            }
        }
    }

    protected void writeRect(DataOutputStream ds, String rectName, XYRect rect) throws IOException
    {
        StringBuffer b = new StringBuffer();
        writeRect(b, rectName, rect);
        ds.writeBytes(b.toString());
    }

    protected void writeRect(StringBuffer buf, String rectName, XYRect rect)
    {
        buf.append(rectName).append('[');
        buf.append(PdfUtils.intToFloatStr(rect.x, 4, 100)).append(' ');
        buf.append(PdfUtils.intToFloatStr(rect.y, 4, 100)).append(' ');
        buf.append(PdfUtils.intToFloatStr(rect.x + rect.width, 4, 100)).append(' ');
        buf.append(PdfUtils.intToFloatStr(rect.y + rect.height, 4, 100)).append(']');
    }
}
