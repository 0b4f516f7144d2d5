/*
 * Represents a form field's widget annotation. The constructor reads /AP, /MK, /DA, /AS, /AA and
 * /Parent from the source dictionary. setField then pairs a renderer and an appearance writer by
 * field type, and it must run before rendering, editing or writing, because those paths
 * dereference field and renderer. On save, writeDictEntries rewrites the dictionary. For an edited
 * text or choice value, writeModifiedObject(0) replaces an existing normal appearance stream,
 * while writeSubObject builds a new form XObject under appearanceRefs[0] when the widget had no
 * /AP. getModifiedRefs and getNumAppearanceRefs report which of the two applies.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.blocker.CharObj;
import com.qo.android.am.pdflib.cpdf.ParseObject.ParseArray;
import com.qo.android.am.pdflib.cpdf.ParseObject.ParseDictionary;
import com.qo.android.am.pdflib.cpdf.ParseObject.ParseIndirect;
import com.qo.android.am.pdflib.cpdf.ParseObject.ParseInteger;
import com.qo.android.am.pdflib.cpdf.ParseObject.ParseName;
import com.qo.android.am.pdflib.cpdf.ParseObject.ParseStream;
import com.qo.android.am.pdflib.cpdf.PdfField.FieldValue;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFString;
import com.qo.android.am.pdflib.pdf.XRef;
import com.qo.android.am.pdflib.render.TextObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class PdfWidgetAnnot extends PdfAnnot
{
    /**
     * Appearance dictionary from /AP, kept only when it has a normal entry; a null value sends
     * text and choice widgets down the new-stream path in TextAppearanceWriter and
     * getNumAppearanceRefs.
     */
    Appearance        appear;
    /**
     * Interior color from /MK /BG; parseWidgetEntries sets it to new PdfColor(0) when absent, so
     * it is not null after construction.
     */
    PdfColor          fillColor;
    /**
     * Caption from /MK /CA; setField gives buttons without one a default value.
     */
    String            caption;
    /**
     * The widget's own /DA; the font, size, leading and color getters fall back to the field's /DA
     * when this is null or lacks the entry.
     */
    DefaultAppearance defaultAppearance;
    /**
     * Parsed copy of /AA, written back unchanged by writeDictEntries.
     */
    ParseDictionary   aaDict;
    /**
     * /Parent reference, kept unresolved so that it can be written back as a reference.
     */
    ParseIndirect     widgetParent;
    /**
     * appearState is the stored /AS name; onState is the first normal appearance key that is not
     * Off, found by parseAppearanceOnState.
     */
    ParseName         appearState, onState;
    /**
     * Format type parsed from the widget's own /AA format action, or -1 when there is none, in
     * which case getFormatType defers to the field.
     */
    int               formatType;
    /**
     * Whether the widget's own /AA holds a calculation; isCalculatedField reads it only when no
     * field is attached.
     */
    boolean           calcAction;
    int               widgetType;
    PdfField          field;
    /**
     * Chosen by setField; while null, writeDictEntries writes neither /AP nor /AS.
     */
    AnnotAppearanceWriter appearanceWriter;
    /**
     * Object references reserved for new appearance streams; writeSubObject and
     * TextAppearanceWriter use only element 0.
     */
    PDFRef[]          appearanceRefs;
    XRef              xref;
    
    /**
     * Renderer paired with the field type by setField; it supplies the drawn objects, the
     * appearance stream bytes and the font resource name.
     */
    WidgetRenderer  renderer;
    
    protected PdfWidgetAnnot(int pageIndex, PDFDict xpdfObj,
            PDFRef xpdfRef, int pageWidth, int pageHeight, PdfAnnotList _owner)
    {
        super(pageIndex, xpdfObj, xpdfRef, pageWidth, pageHeight, _owner);
        type = 21;
        xref = xpdfObj.getXRef();
        // -1 marks "no widget-level format" before parseWidgetEntries runs, so only a non-empty
        // /AA format action replaces it.
        formatType = -1;
        
        // Parse the fields.
        parseWidgetEntries(xpdfObj);
    }
    
    private String createAppearanceStream()
    {
        StringBuffer stream = new StringBuffer();
        
        return stream.toString();
    }
    
    /**
     * Builds the /DA string that writeDictEntries writes: color operator, optional TL, then font
     * resource and size with Tf. Leading is held in hundredths, so a leading of 1200 appends "
     * 12.0 TL", and a leading of 0 omits TL. The font name comes from the renderer, so setField
     * must have run.
     */
    private String createTextAppearance()
    {
        StringBuffer str = new StringBuffer();
        str.append(PdfUtils.formatColorOp(getTextColor(), false));
        int leading = getLeading(); 
        if (leading != 0)
        {
            str.append(' ');
            str.append(leading/ 100f);
            str.append(" TL");
        }
        str.append(" /").append(renderer.getFontRsrcName());
        str.append(' ').append(PdfUtils.fltToNumberStr(getFontSize(), 2));
        str.append(" Tf");
        return str.toString();
    }


    /**
     * Maps borderStyle codes to /BS /S names; codes 2 to 5 have their own names and every other
     * code, including 1, falls through to solid /S.
     */
    private String getBorderStyleName()
    {
        if (borderStyle == 3)
            return "/B";
        else if (borderStyle == 4)
            return "/I";
        else if (borderStyle == 5)
            return "/U";
        else if (borderStyle == 2)
            return "/D";
        else // solid
            return "/S";
    }

    /**
     * Returns false for a null or empty array or a null or empty name, and otherwise true when any
     * element's string equals nameStr; each element is cast to ParseName, so an array holding
     * another type throws ClassCastException.
     */
    private boolean nameArrayContains(ParseArray arr, String nameStr)
    {
        if (arr == null || arr.size() <= 0 || nameStr == null || nameStr.length() <= 0)
            return false;
        ParseName name;
        for (Iterator<ParseObject> it = arr.iterator(); it.hasNext();)
        {
            name = (ParseName)it.next();
            if (name.getString().equals(nameStr))
                return true;
        }
        return false;
    }

    /**
     * Replaces the existing normal appearance stream of an edited text or choice widget, keeping
     * its object number and generation. The same stream object is reached as in getModifiedRefs,
     * so the object rewritten here is the one that was reported as modified. The stream gets fresh
     * deflated content from the renderer, updated /Filter and /Length, and resources that name the
     * rendered font and include /Text in /ProcSet.
     */
    private void replaceStreamAppearanceObject(DataOutputStream dos)
            throws IOException
    {
        // Get appearance ref.
        ParseObject apRefParse = appear.getNormal();
        // When /N is a dictionary of states, the first value is taken as the stream reference;
        // when /N is itself a reference, it is used directly.
        Object apRefObj = apRefParse.getXpdfObj();
        PDFRef apStmRef = null;
        if (apRefObj instanceof PDFDict)
            apStmRef = (PDFRef)((PDFDict)apRefObj).values().iterator().next();
        else if (apRefObj instanceof PDFRef)
            apStmRef = (PDFRef)apRefObj;
        
        // Parse original stream object.
        Object apVal = appear.getAppearanceDictionary().getXRef().fetch(apStmRef);
        ParseStream apStm = (ParseStream) ParseObject.createObject(apVal);

        // Render the new stream.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buf);
        WidgetRenderer.RenderAppearanceResult result = renderer.renderAppearanceStream(stream);
        stream.flush();
        stream.close();
        
        // Compress the stream.
        byte[] data = buf.toByteArray();
        // Empty output still deflates to a valid stream, so /Length always matches the stored
        // data.
        if (data == null)
            data = new byte[0];
        data = PdfUtils.deflate(data);
        apStm.setData(data);
        
        // Modify the stream dictionary.
        ParseDictionary apStmDict = apStm.getDictionary();
        apStmDict.setValue("/Filter", new ParseName("/FlateDecode"));
        // /Length is set from the compressed bytes, not the rendered ones, because the stored data
        // is the deflated form.
        apStmDict.setValue("/Length", new ParseInteger(data.length));
        // /Resources may be inline, indirect or missing; an indirect one is fetched so that it can
        // be edited, and the edited dictionary is written inline.
        ParseObject resourcesRes = apStmDict.getValue("/Resources");
        ParseDictionary resourcesDict = null;
        if (resourcesRes instanceof ParseDictionary)
            resourcesDict = (ParseDictionary) resourcesRes;
        else if (resourcesRes != null)
        {
            Object resourcesObj = appear.getAppearanceDictionary().getXRef().fetch((PDFRef)resourcesRes.getXpdfObj());
            resourcesDict = new ParseDictionary(resourcesObj);
        }
        if (resourcesDict == null)
            resourcesDict = new ParseDictionary(null);
        apStmDict.setValue("/Resources", resourcesDict);
        
        // The font is looked up under the name the renderer actually used; when the form resources
        // lack it, any existing /Font entry is left as it was.
        ParseIndirect fontIndirect = findFormFontResource(result.fontName);
        if (fontIndirect != null)
        {
            // Add the font resource object.
            ParseDictionary fontDict = new ParseDictionary(null);
            fontDict.setValue("/" + result.fontName, fontIndirect);
            resourcesDict.setValue("/Font", fontDict);
        }
        
        // Make sure that /Text is on the procset.
        ParseArray procSetArray = (ParseArray) resourcesDict.getValue("/ProcSet");
        // The /Text procset is added when missing, and the existing array is extended rather than
        // replaced, so other procsets are kept.
        if (procSetArray == null)
        {
            ParseObject[] procSetChildren = { new ParseName("/PDF"),
                    new ParseName("/Text"), };
            resourcesDict.setValue("/ProcSet", new ParseArray(procSetChildren));
        }
        else if (!nameArrayContains(procSetArray, "Text"))
            procSetArray.addChild(null, new ParseName("/Text"));
        
        // Encrypt strings in the object.
        EncryptionContext ectx = new EncryptionContext(this.ectx.getXRef(),
                apStmRef.getNum(), apStmRef.getGen());
        
        // Write the stream.
        ParseIndirect apStmRefParse = new ParseIndirect(apStmRef);
        apStmRefParse.writePdfDefine(dos, ectx, apStm);
    }

    /**
     * Writes /BS only when the width or style differs from the defaults of 1 and solid, and then
     * only the entries that differ. For example, width 2 with style 1 writes just /W, and width 1
     * with style 3 writes just /S/B.
     */
    private void writeBorderEntries(DataOutputStream os) throws IOException
    {
        if ((borderWidth == 1.0f) && (borderStyle == 1))
            return;
        os.writeBytes("/BS<<");
        if (borderWidth != 1.0f)
        {
            os.writeBytes("/W ");
            os.writeBytes(PdfUtils.fltToNumberStr(borderWidth, 3));
        }
        if (borderStyle != 1)
        {
            os.writeBytes("/S");
            os.writeBytes(getBorderStyleName());
        }
        os.writeBytes(">>");
    }

    /**
     * Each entry is written only when it has a value: colors must be valid, the caption non-empty,
     * and the rotation non-zero. The caption goes through the encryption context like any other
     * string.
     */
    private void writeMKEntries(DataOutputStream os) throws IOException
    {
        if (color.isValid())
            os.writeBytes(String.format("/BC %s", color.toPDFString()));
        if (fillColor.isValid())
            os.writeBytes(String.format("/BG %s ", fillColor.toPDFString()));
        if ((caption != null) && (caption.length() > 0))
        {
            os.writeBytes("/CA");
            ectx.writePdfString(caption, os);
        }
        if (rotate != 0)
            os.writeBytes(String.format("/R %d ", rotate));
    }

    /**
     * Decides whether appendString may be added to the field. It refuses only when a non-scrolling
     * text field would overflow its text rectangle, judged from the last rendered text object's
     * bounding box. Unsupported widgets are refused, while auto-sized fonts, empty strings, other
     * field types and scrolling fields are always accepted.
     */
    public boolean allowTextInput(String appendString)
    {
        if (!isSupported())
            return false;
        else if (isAutoFontSizing() || appendString.length() == 0)
            return true;
        else if (field.getType() != PdfField.TYPE_TEXT
                || field.flagIsClear(PdfField.FLAG_DONOTSCROLL))
            return true;
        
        // Determine whether appending the new string stays within the bboxes.
        int numRenderObjs = renderObjs.size();
        if (numRenderObjs > 0)
        {
            TextRenderer tmpRenderer = (TextRenderer) renderer;
            XYRect promptRect = tmpRenderer.getTextRect();
            Object renderObj = renderObjs.elementAt(numRenderObjs - 1);
            if (renderObj instanceof TextObj)
            {
                TextObj textObj = (TextObj) renderObj;
                int appendWidth = (int) tmpRenderer.font
                        .getTextWidth(appendString);
                // With FLAG_MULTILINE the text wraps onto lines. Otherwise the text must end 5
                // units before the right edge of the box.
                if (field.flagIsSet(PdfField.FLAG_MULTILINE))
                {
                    int txtTop = promptRect.y, txtBotty = txtTop
                            + promptRect.height - 1;
                    int lineSpacing = tmpRenderer.getLineSpacing();
                    int textBottom = textObj.userBBox.y
                            + (textObj.userBBox.height - 1);
                    // Each full box width of appended text moves the bottom down one line: with
                    // appendWidth 250 and a box width of 100, two lines are added and 50 units
                    // remain for the last line.
                    while (appendWidth > promptRect.width)
                    {
                        textBottom += lineSpacing;
                        appendWidth -= promptRect.width;
                    }

                    boolean outputsNewLine;
                    Vector charObjs = tmpRenderer.getCharObjs();
                    // A trailing newline in the rendered characters means the next text starts on
                    // a fresh line, so one more line is counted, and the remaining width is
                    // measured from the left edge.
                    if (charObjs.size() > 0
                            && ((CharObj) charObjs.lastElement()).unicodeValue == '\n')
                    {
                        textBottom += lineSpacing;
                        outputsNewLine = true;
                    }
                    else
                        outputsNewLine = false;

                    // The text is refused when its bottom already reaches the box bottom. When
                    // only one line is left, the input is refused if it holds a line break or if
                    // its leftover width runs past the right edge.
                    if (textBottom >= txtBotty)
                        return false;
                    else if (textBottom + lineSpacing >= txtBotty)
                    {
                        // Last line of text.  See if we're overflowing accross
                        // the last line.
                        if (appendString.indexOf('\n') != -1) // line break
                            return false;
                        else if (outputsNewLine)
                            return (appendWidth <= promptRect.width);
                        else
                        {
                            int textRight = textObj.userBBox.x
                                    + (textObj.userBBox.width - 1)
                                    + appendWidth;
                            if (textRight >= promptRect.x
                                    + (promptRect.width - 1))
                                return false;
                        }
                    }
                }
                else
                {
                    // Text can't go past visible rect limit.
                    return (textObj.userBBox.x + textObj.userBBox.width
                            + appendWidth + 5 < promptRect.x
                            + promptRect.width);
                }
            }
        }
        else if (field.flagIsSet(PdfField.FLAG_MULTILINE)
                && appendString.indexOf('\n') != -1)
        {
            TextRenderer tmpRenderer = (TextRenderer) renderer;
            XYRect promptRect = tmpRenderer.getTextRect();
            int fontH2L = tmpRenderer.getFontHeight() * 2;
            if (fontH2L >= promptRect.height)
                return false;
        }
        
        return true;
    }
    
    public Vector createRenderObjs(XYRect devRect, int rotate, boolean haltAtCaption)
    {
        Vector result = renderer.renderToObjects(devRect, rotate, haltAtCaption);
        return result;
    }
    
    /**
     * Draws a supported widget only when something is visible: a valid border color with non-zero
     * width, a valid fill, or a field value.
     */
    public void createRenderObjs()
    {
        if (isSupported()) // if the field is empty, don't render the border.
        {
            if ((borderWidth != 0.0f && color.isValid())
                    || fillColor.isValid() || field.getValue() != null)
            {
                super.createRenderObjs();
            }
        }
    }
    
    /**
     * Looks up fontName in the form-level /Resources /Font dictionary, which may be inline or an
     * indirect reference that is fetched and wrapped. The result is null when the resources, the
     * font dictionary or the entry is missing. The entry itself is cast to ParseIndirect, so a
     * direct font dictionary is not accepted.
     */
    protected ParseIndirect findFormFontResource(String fontName)
    {
        ParseIndirect fontIndirect = null;
        
        ParseDictionary fontResourceDict = null;
        ParseObject fontDict;
        // Get the form's /Resources , as these will contain the font.
        ParseDictionary resources = field.getFormResources();
        if (resources != null)
        {
            fontDict = resources.getValue("/Font");
            if (fontDict != null)
            {
                if (fontDict instanceof ParseIndirect)
                {
                    PDFRef fontRef = (PDFRef) fontDict.getXpdfObj();
                    Object resourcesObj = ((PDFDict) resources.getXpdfObj())
                            .getXRef().fetch(fontRef);
                    if (resourcesObj != null
                            && resourcesObj instanceof PDFDict)
                        fontResourceDict = new ParseDictionary(resourcesObj);
                }
                else if (fontDict instanceof ParseDictionary)
                    fontResourceDict = (ParseDictionary) fontDict;
            }
        }

        if (fontResourceDict != null)
           fontIndirect = (ParseIndirect) fontResourceDict.getValue("/" + fontName);

        return fontIndirect;
    }

    public PDFRef[] getAppearanceRefs()
    {
        return appearanceRefs;
    }

    public ParseName getAppearanceText()
    {
        return onState;
    }

    /**
     * A widget has a single device rectangle, so the vector always holds exactly one element.
     */
    public Vector getDevRects()
    {
        Vector result = new Vector(1);
        XYRect rect = getDevRect();
        result.addElement(rect);
        return result;
    }

    /**
     * Produces the text to draw for the field value. A button shows its caption only while its
     * name value equals the on state, or its string value is non-empty, and captions l (radio
     * buttons) and 8 are never shown. A text field shows its string with every non-line-terminator
     * character masked by the regex "." under FLAG_PASSWORD, so "abc" becomes "***". Other types
     * and missing values give null.
     */
    public String getDisplayText()
    {
        String displayStr = null;
        if (field.getType() == PdfField.TYPE_BUTTON)
        {
            PdfField.FieldValue val = field.getValue();
            if (caption != null && val != null)
            {
                if ((val.isName() && (onState == null || !val.getName().equals(
                        onState.getName())))
                        || (val.isString() && val.getString().length() == 0))
                {
                    // No caption
                }
                else if ((field.isRadioButton() && caption.equals("l")) ||
                        caption.equals("8"))
                {
                    // No caption
                }
                else
                    displayStr = caption;
            }
        }
        else if (field.getType() == PdfField.TYPE_TEXT)
        {
            PdfField.FieldValue val = field.getValue();
            if (val == null || !val.isString())
                displayStr = null;
            else
            {
                displayStr = val.getString();

                if (field.flagIsSet(PdfField.FLAG_PASSWORD))
                {
                    displayStr = displayStr.replaceAll(".", "*");
                }
            }
        }
        else if (field.getType() == PdfField.TYPE_CHOICE)
        {
            if (field.hasDropDown())
            {
                PdfField.FieldValue val = field.getValue();
                if (val == null)
                    displayStr = null;
                else
                {
                    String valStr = null;
                    if (val.isName())
                        valStr = val.getName().getName();
                    else if (val.isString())
                        valStr = val.getString();

                    if (valStr == null)
                        displayStr = null;
                    else
                    {
                        // A drop-down maps an export value to its display string by position: with
                        // exports ["a","b"], options ["Apple","Banana"] and value "b", the loop
                        // stops at i = 1 and "Banana" is shown. A value matching no export leaves
                        // i equal to the length, and null is returned.
                        Object[] optArray = field.getOptArray();
                        String[] optExportStrings = field.getOptExport();
                        if (optArray != null && optExportStrings != null
                                && optExportStrings[0] != null)
                        {
                            int i = 0;
                            for (String expStr : optExportStrings)
                            {
                                if (expStr != null && expStr.equals(valStr))
                                    break;
                                ++i;
                            }
                            if (i < optExportStrings.length)
                                displayStr = (String) optArray[i];
                        }
                        else
                            displayStr = valStr;
                    }
                }
            }
            else
            {
               // A list box shows every string option, one per line, so options "A" and "B" give
               // "A\nB"; elements that are not strings are skipped without adding a separator.
               Object[] optArray = field.getOptArray();
               
               if (optArray == null)
                   displayStr = null;
               else
               {
                   displayStr = new String();
                   int i = 0;
                   for (Object obj : optArray) 
                   {
                       if (obj instanceof String) 
                       {
                           if (i++ > 0)
                               displayStr = displayStr + "\n";
                           
                           displayStr = displayStr + (String)obj;
                       }
                   }
               }
            }


        }
        
        return displayStr;
    }

    public PdfField getField()
    {
        return field;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.qo.android.am.pdflib.cpdf.PdfAnnot#getFillColor()
     */
    public PdfColor getFillColor()
    {
        return fillColor;
    }
    
    /**
     * Resolves the font from the widget /DA, then the field /DA, and uses Helv when neither names
     * one.
     */
    String getFontName()
    {
        String fontName = null;
        if (defaultAppearance != null)
            fontName = defaultAppearance.getFontName();
        if (fontName == null)
        {
            DefaultAppearance appear = field.getDefaultAppearance();
            if (appear != null)
                fontName = appear.getFontName();
        }
        if (fontName == null)
            fontName = "Helv";
        
        return fontName;
    }
    
    /**
     * Returns 0 when neither /DA gives a size, which isAutoFontSizing treats as auto-sizing.
     */
    protected float getFontSize()
    {
        Float fontSize = null;
        if (defaultAppearance != null)
            fontSize = defaultAppearance.getFontSize();
        if (fontSize == null)
        {
            DefaultAppearance appear = field.getDefaultAppearance();
            if (appear != null)
                fontSize = appear.getFontSize();
        }
        return (fontSize == null) ? 0.0f : fontSize.floatValue();
    }
    

    /**
     * The widget's own format type wins, then the field's, and 0 is used when there is neither.
     */
    public int getFormatType()
    {
        return (formatType != -1) ? formatType : field != null ? field.getFormatType() : 
            0;
    }
    
    /**
     * Leading is in hundredths, as createTextAppearance divides it by 100; 0 means no TL operator.
     */
    protected int getLeading()
    {
        Integer leading = null;
        if (defaultAppearance != null)
            leading = defaultAppearance.getLeading();
        if (leading == null)
        {
            DefaultAppearance appear = field.getDefaultAppearance();
            if (appear != null)
                leading = appear.getLeading();
        }
        return (leading == null) ? 0 : leading.intValue();
    }
    
    /**
     * Reports the existing normal appearance stream that writeModifiedObject(0) will replace. It
     * applies only to text and choice widgets that have /AP and whose value is a string or dirty.
     * The single element stays null when /N is an empty dictionary, and the array itself is null
     * when nothing applies.
     */
    public PDFRef[] getModifiedRefs()
    {
        PDFRef[] result = null;
        if (field.getType() == PdfField.TYPE_TEXT
                || field.getType() == PdfField.TYPE_CHOICE)
        {
            if (appear != null)
            {
                FieldValue val = field.getValue();
                if (val != null && (val.isString() || val.isDirty()))
                {
                    result = new PDFRef[1];
                    ParseObject normalObj = appear.getNormal();
                    Object normalObjObj = normalObj.getXpdfObj();
                    if (normalObjObj instanceof PDFDict)
                    {
                        PDFDict appearDict = (PDFDict) normalObjObj;
                        if (appearDict.size() > 0)
                            result[0] = (PDFRef) appearDict.values().iterator()
                                    .next();
                    }
                    else if (normalObjObj instanceof PDFRef)
                        result[0] = (PDFRef) normalObjObj;
                }
            }
        }
        return result;
    }
    
    /**
     * Complements getModifiedRefs: it returns 1 exactly when a text or choice widget has no /AP
     * but its value needs drawing. That is the same condition under which TextAppearanceWriter
     * writes an /AP referencing appearanceRefs[0].
     */
    public int getNumAppearanceRefs()
    {
        if ((field.getType() == PdfField.TYPE_TEXT
                || field.getType() == PdfField.TYPE_CHOICE) 
                && appear == null)
        {
            FieldValue val = field.getValue();
            if (val != null && (val.isString() || val.isDirty()))
                return 1;
        }
        return 0;
    }

    public WidgetRenderer getRenderer()
    {
        return renderer;
    }

    protected int getSubtype(int _type)
    {
        return 20;
    }

    protected String getSubtypeName()
    {
        return "Widget";
    }
    
    /**
     * Falls back from the widget /DA to the field /DA, and then to new PdfColor(0).
     */
    protected PdfColor getTextColor()
    {
        PdfColor textColor = null;
        if (defaultAppearance != null)
            textColor = defaultAppearance.getTextColor();
        if (textColor == null)
        {
            DefaultAppearance appear = field.getDefaultAppearance();
            if (appear != null)
                textColor = appear.getTextColor();
        }
        return (textColor == null) ? new PdfColor(0) : textColor;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.qo.android.am.pdflib.cpdf.PdfAnnot#getUserRect()
     */
    public XYRect getUserRect()
    {
        return new XYRect(userRect);
    }

    public int getWidgetType()
    {
        return widgetType;
    }

    /**
     * True both for an explicit size of 0 and for a /DA without any size, since getFontSize
     * returns 0 in both cases.
     */
    public boolean isAutoFontSizing()
    {
        return getFontSize() == 0; 
    }
    
    /**
     * The attached field decides; the widget's own /AA calculation flag is used only when there is
     * no field.
     */
    public boolean isCalculatedField()
    {
        PdfField field = getField();
        return field != null ? field.isCalculatedField() : calcAction;
    }
    
    public boolean isFormField()
    {
        return true;
    }
    
    /**
     * Editing needs a field with FLAG_READONLY, flag 1048576 and FLAG_PASSWORD clear and annotation
     * flag 2 clear. Buttons also need FLAG_PUSHBUTTON clear.
     */
    public boolean isSupported()
    {
        boolean result = false;
        
        if (field != null)
        {
            if (!field.flagIsSet(PdfField.FLAG_READONLY)
                    && (flags & 2) == 0
                    && !field.flagIsSet(1048576)
                    && !field.flagIsSet(PdfField.FLAG_PASSWORD))
            {           
                if (field.getType() == PdfField.TYPE_TEXT
                        || field.getType() == PdfField.TYPE_CHOICE)
                    result = true;
                else if (field.getType() == PdfField.TYPE_BUTTON
                        && (field.flagIsClear(PdfField.FLAG_PUSHBUTTON)))
                    result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Sets onState to the first normal appearance key other than Off, leaving it null when none is
     * found. Keys of the parsed dictionary are compared without the slash, and keys of the raw
     * dictionary with it. When the parsed /N is not a dictionary, /AP /N is read from the raw
     * dictionary instead, and fetched through xref when it is a reference.
     */
    protected void parseAppearanceOnState(PDFDict pdfDict)
    {
        if (appear != null)
        {
            // Attempt to obtain the "on" state from the appearance dictionary
            ParseObject normalObj = appear.getNormal();
            if (normalObj instanceof ParseDictionary)
            {
                ParseDictionary nmlDict = (ParseDictionary) normalObj;
                Iterator i = nmlDict.keys().iterator();
                String key;
                while (i.hasNext())
                    if (!(key = (String)i.next()).equals("Off"))
                    {
                        onState = new ParseName(key);
                        break;
                    }
            }
            else
            {
                Object apResourcesRef = pdfDict.lookup("/AP");
                if (apResourcesRef instanceof PDFDict)
                {
                    PDFDict apResourcesDict = (PDFDict) apResourcesRef;
                    Object nmlRefObj = apResourcesDict.lookup("/N");
                    PDFDict nmlDict = null;
                    if (nmlRefObj instanceof PDFDict)
                        nmlDict = (PDFDict) nmlRefObj;
                    else if (nmlRefObj instanceof PDFRef)
                    {
                        PDFRef nmlRef = (PDFRef) nmlRefObj;
                        nmlDict = (PDFDict) xref.fetch(nmlRef);
                    }
                    if (nmlDict != null)
                    {
                        for (Iterator i = nmlDict.keySet().iterator(); i.hasNext();)
                        {
                            String key = (String) i.next();
                            if (!key.equals("/Off"))
                            {
                                onState = new ParseName(key);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    protected XYRect parseRect(PDFDict pdfDict, String key)
    {
        // Create a zero based user rect.
        XYRect result = super.parseRect(pdfDict, key);
        XYRect zeroRect = makeScalarRect(result);
        return zeroRect;
    }
    
    /**
     * Fills the widget state from the annotation dictionary. parseAppearanceOnState must come
     * last, because it needs appear.
     */
    protected void parseWidgetEntries(PDFDict pdfDict)
    {
        
        // Get the appearance information.
        Object xpdfObj = pdfDict.lookup("/AP");
        // An /AP without a normal entry is discarded, so the widget is treated as having no
        // appearance.
        if (xpdfObj instanceof PDFDict)
        {
            appear = new Appearance((PDFDict) xpdfObj);
            if (appear.getNormal() == null)
                appear = null;
        }
        
        // Get MK stuff.
        xpdfObj = pdfDict.lookup("/MK");
        if (xpdfObj instanceof PDFDict)
        {
            PDFDict mkDict = (PDFDict)xpdfObj;
            
            // Get border colors.
            double r = 0.0, g = 0.0, b = 0.0;
            xpdfObj = mkDict.lookup("/BC");
            if (xpdfObj instanceof PDFArray)
            {
                PDFArray colorArray = (PDFArray)xpdfObj;
                
                // Get colors.
                xpdfObj = colorArray.get(0);
                if (xpdfObj instanceof Number)
                    r = ((Number)xpdfObj).doubleValue();
                xpdfObj = colorArray.get(1);
                if (xpdfObj instanceof Number)
                    g = ((Number)xpdfObj).doubleValue();
                xpdfObj = colorArray.get(2);
                if (xpdfObj instanceof Number)
                    b = ((Number)xpdfObj).doubleValue();
                
                // Create the color.
                int numColors = colorArray.getLength();
                // One component is gray, copied into all three channels, and three are RGB. Any
                // other count, such as 0 or 4, leaves the color unset, and the default below
                // applies.
                if (numColors == 1)
                    color = new PdfColor(r, r, r);
                else if (numColors == 3)
                    color = new PdfColor(r, g, b);
            }

            // Get the interior fill color.
            xpdfObj = mkDict.lookup("/BG");
            if (xpdfObj instanceof PDFArray)
            {
                PDFArray colorArray = (PDFArray)xpdfObj;
                
                // Get colors.
                xpdfObj = colorArray.get(0);
                if (xpdfObj instanceof Number)
                    r = ((Number)xpdfObj).doubleValue();
                xpdfObj = colorArray.get(1);
                if (xpdfObj instanceof Number)
                    g = ((Number)xpdfObj).doubleValue();
                xpdfObj = colorArray.get(2);
                if (xpdfObj instanceof Number)
                    b = ((Number)xpdfObj).doubleValue();
                
                // Create the color.
                int numColors = colorArray.getLength();
                // Same rule as /BC; r, g and b are reused from the border color, so a missing or
                // non-numeric /BG component keeps the /BC value.
                if (numColors == 1)
                    fillColor = new PdfColor(r, r, r);
                else if (numColors == 3)
                    fillColor = new PdfColor(r, g, b);
            }

            // Get caption.
            xpdfObj = mkDict.lookup("/CA");
            if (xpdfObj instanceof PDFString)
                caption = ((PDFString)xpdfObj).getString();
            
            // Get rotation.
            xpdfObj = mkDict.lookup("/R");
            if (xpdfObj instanceof Integer)
                rotate = (Integer)xpdfObj;
        }

        // Defaults guarantee that color and fillColor are non-null for the isValid calls in
        // rendering and writing.
        if (color == null) // if still unassigned, use a default color.
            color = new PdfColor(0);
        if (fillColor == null)
            fillColor = new PdfColor(0);

        // Get the default appearance.
        xpdfObj = pdfDict.lookup("/DA");
        if (xpdfObj instanceof PDFString)
        {
            PDFString daStr = (PDFString)xpdfObj;
            String daText = daStr.getString();
            defaultAppearance = new DefaultAppearance();
            defaultAppearance.parse(daText);
        }
        
        // Get the appearance state.
        xpdfObj = pdfDict.lookup("/AS");
        // /AS is kept only when the lookup yields a String.
        if (xpdfObj instanceof String)
            appearState = new ParseName(xpdfObj);

        // Get "additional actions".
        xpdfObj = pdfDict.lookup("/AA");
        if (xpdfObj instanceof PDFDict)
        {
            // /AA is kept here so that it can be written back later.
            aaDict = (ParseDictionary)ParseObject.createObject(xpdfObj);
            // Format and calculate scripts are parsed now, so getFormatType and isCalculatedField
            // can answer without reading /AA again.
            String fmtJs = PdfField.parseFormatAction((PDFDict)xpdfObj);
            if (fmtJs != null && fmtJs.length() > 0)
                formatType = PdfField.parseFormatType(fmtJs);
            String calcJs = PdfField.parseCalculateAction((PDFDict)xpdfObj);
            if (calcJs != null && calcJs.length() > 0)
                calcAction = PdfField.parseCalculation(calcJs);
        }

        // Get parent, if it exists.
        xpdfObj = pdfDict.lookupNF("/Parent");
        if (xpdfObj instanceof PDFRef)
            widgetParent = new ParseIndirect((PDFRef)xpdfObj);
        
        // Try to obtain the 'onState'
        parseAppearanceOnState(pdfDict);
    }

    /**
     * A null or empty array is ignored, so previously set references stay in place.
     */
    public void setAppearanceRefs(PDFRef[] refs)
    {
        if (refs != null && refs.length != 0)
            appearanceRefs = refs;
    }
    
    /**
     * Pairs the renderer and appearance writer with the field type. Text and choice fields get
     * TextAppearanceWriter, which can point /AP at a generated stream, while buttons and other
     * types get the plain writer. Buttons without /MK /CA get a default caption: one value for
     * radio buttons and another for non-push buttons, while push buttons keep none.
     */
    void setField(PdfField field)
    {
        this.field = field;
        if (field.getType() == PdfField.TYPE_BUTTON)
        {
            renderer = new ButtonRenderer(this);
            appearanceWriter = new AnnotAppearanceWriter(this, this);
            
            // Buttons without a /CA get a default caption based on FLAG_RADIOBUTTON and
            // FLAG_PUSHBUTTON.
            if (caption == null)
            {
                if (field.flagIsSet(PdfField.FLAG_RADIOBUTTON))
                    caption = "l";
                else if (field.flagIsClear(PdfField.FLAG_PUSHBUTTON))
                    caption = "4";
            }
        }
        else if (field.getType() == PdfField.TYPE_TEXT)
        {
            renderer = new TextRenderer(this);
            appearanceWriter = new TextAppearanceWriter(this, this);
        }
        else if (field.getType() == PdfField.TYPE_CHOICE)
        {
            renderer = new ChoiceRenderer(this);
            appearanceWriter = new TextAppearanceWriter(this, this);
        }
        else
        {
            renderer = new WidgetRenderer(this);
            appearanceWriter = new AnnotAppearanceWriter(this, this);
        }
    }

    /**
     * Writes the widget-specific entries after the base annotation entries, in this order: /BS,
     * /AP and /AS, /MK, /DA or merged field entries, /AA, then /Parent.
     */
    protected void writeDictEntries(DataOutputStream os) throws IOException
    {
        super.writeDictEntries(os);
        
        // Write the /BS border dictionary, if it differs from the defaults.
        writeBorderEntries(os);
        
        // Write the appearance dictionary and /AS .
        if (appearanceWriter != null)
            appearanceWriter.writeAnnotAppearance(os);
        
        // Write the MK dictionary
        os.writeBytes("/MK <<");
        // /MK is always written, even with no entries, as an empty dictionary.
        writeMKEntries(os);
        os.writeBytes(">> ");
        
        // If this is a merged field, write the entries.
        if (field != null && field.isMerged())
            field.writeFieldDictionary(os);
        else // not a merged field -- write /DA
        {
            if (defaultAppearance != null)
            {
                os.writeBytes("/DA");
                // /DA is rebuilt from the resolved color, leading, font and size rather than
                // copied, so a missing widget entry is filled from the field /DA.
                String str = createTextAppearance();
                ectx.writePdfString(str, os);
            }
        }
        
        // If an /AA dictionary existed in the original file, write it back.
        if (aaDict != null)
        {
            os.writeBytes("/AA");
            aaDict.writePdf(os, ectx);
        }

        // If a /Parent reference existed in the original file, write it back.
        if (widgetParent != null && !field.isMerged())
        {
            os.writeBytes("/Parent ");
            widgetParent.writePdf(os, null);
        }
    }

    /**
     * Id 0 denotes the replaced normal appearance stream reported by getModifiedRefs; every other
     * id is written by the base class.
     */
    public byte[] writeModifiedObject(int id)
            throws IOException
    {
        byte[] result;
        
        if (id == 0)
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(buf);
            replaceStreamAppearanceObject(os);
            os.flush();
            result = buf.toByteArray();
        }
        else
            result = super.writeModifiedObject(id);
        
        return result;
    }

    /**
     * Writes a complete new form XObject for a widget without /AP, under appearanceRefs[0]; id is
     * not used. The bytes run from the "obj" header to "endobj" and hold the matrix, resources,
     * bounding box and deflated stream. The stream is encrypted when the document is.
     */
    public byte[] writeSubObject(int id) throws IOException
    {
        PDFRef ref = appearanceRefs[0];
        
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(buf);
        
        // Write the object header.
        os.writeBytes(String.format("%d %d obj\n", ref.getNum(), ref.getGen()));
        
        os.writeBytes("<<");
        
        // Write the object type information.
        os.writeBytes("/Type/XObject");
        os.writeBytes("/Subtype/Form");
        os.writeBytes("/FormType 1");
        
        // Write the transformation matrix, which corresponds to the
        // page rotation of the annotation.
        os.writeBytes("/Matrix");
        // The matrix undoes the widget rotation and shifts the content back into view: at 90
        // degrees the x offset is the rect width, and at 270 or -90 degrees the y offset is the
        // rect height.
        if (rotate == 90)
        {
            os.writeBytes("[0.0 1.0 -1.0 0.0 ");
            os.writeBytes(PdfUtils.intToFloatStr(userRect.width, 4, 100));
            os.writeBytes(" 0.0]");
        }
        else if (rotate == 270 || rotate == -90)
        {
            os.writeBytes("[0.0 -1.0 1.0 0.0 0.0 ");
            os.writeBytes(PdfUtils.intToFloatStr(userRect.height, 4, 100));
            os.writeBytes("]");
        }
        else
            os.writeBytes("[1.0 0.0 0.0 1.0 0.0 0.0]");
        
        // Create the object's resource dictionary, which must
        // include an entry for /Text in the procset.
        os.writeBytes("/Resources ");
        ParseDictionary resources = new ParseDictionary(null);
        String fontName = "Helv";
        // The font name comes from the field /DA only, defaulting to Helv, and the font entry is
        // added only when the form resources define it.
        DefaultAppearance appear = field.getDefaultAppearance();
        if (appear != null)
            fontName = appear.getFontName();
        ParseIndirect fontIndirect = findFormFontResource(fontName);
        if (fontIndirect != null)
        {
            // Add the font resource object.
            ParseDictionary fontDict = new ParseDictionary(null);
            fontDict.setValue("/" + fontName, fontIndirect);
            resources.setValue("/Font", fontDict);
        }
        
        // Make sure that /Text is on the procset.
        ParseArray procSetArray = (ParseArray)resources.getValue("/ProcSet");
        if (procSetArray == null)
        {
            ParseObject[] procSetChildren = { new ParseName("/PDF"), new ParseName("/Text"), };
            resources.setValue("/ProcSet", new ParseArray(procSetChildren));
        }
        else if (!nameArrayContains(procSetArray, "Text"))
            procSetArray.addChild(null, new ParseName("/Text"));
        resources.writePdf(os, null);
        
        // Write the object's BBox. Depending on the object page rotation,
        // the X and Y sizes may need to be interchanged to ensure that the
        // object contents are not clipped.
        XYRect bbox;
        // The bounding box swaps width and height for quarter turns: a 200 × 20 rect at 90 degrees
        // gives a box of 20 × 200, matching the rotated matrix.
        if (rotate == 90 || rotate == 270 || rotate == -90)
            bbox = new XYRect(0, 0, userRect.height, userRect.width);
        else
            bbox = new XYRect(0, 0, userRect.width, userRect.height);
        writeRect(os, "/BBox", bbox);
        
        // Write the stream filter.
        os.writeBytes("/Filter/FlateDecode");
        
        // Get the contents of the rendered field.
        ByteArrayOutputStream rendererbuf = new ByteArrayOutputStream();
        DataOutputStream streamWriter = new DataOutputStream(rendererbuf);
        renderer.renderAppearanceStream(streamWriter);
        streamWriter.flush();
        streamWriter.close();
        
        // Compress and optionally encrypt the datastream.
        byte[] data = rendererbuf.toByteArray();
        if (data == null)
            data = new byte[0];
        data = PdfUtils.deflate(data);
        // Compression comes before encryption, so the reader decrypts first and then inflates, and
        // /Length counts the encrypted bytes.
        if (xref.isEncrypted())
            data = xref.encryptData(data, ref.getNum(), ref.getGen());
        
        // Write the stream length and stream.
        os.writeBytes("/Length ");
        os.writeBytes(Integer.toString(data.length));
        os.writeBytes(">>\n");
        os.writeBytes("stream\n");
        os.write(data);
        os.write('\n');
        os.writeBytes("endstream\n");
        
        // Close the object.
        os.writeBytes("endobj\n");
        os.flush();
        
        os.close();
        buf.flush();
        buf.close();
        
        return buf.toByteArray();
    }
}
