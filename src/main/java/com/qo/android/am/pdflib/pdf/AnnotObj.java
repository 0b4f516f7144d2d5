/*
 * Turns a PDF annotation dictionary into an editable object, and writes it back out as an indirect
 * PDF object. Objects come from one of two createInstance factories. One reads a page's annotation
 * dictionary, parsing subtype, contents, dates and rectangle, plus name, flags, border and color
 * for the supported types. The other builds a user annotation from a list of rectangles. Geometry
 * and border width are kept as integers in hundredths of a PDF unit, and intToPdfFloat turns them
 * back into decimal text when serializing. Setters raise NEW or EDITED bits in state, which
 * isDirty reports and setDirty(false) clears; writeSubtypeEntries is the hook for extra dictionary
 * entries.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.app.Utils;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <code>AnnotObj</code> models a PDF annotation. It is responsible for converting a PDF
 * annotation's PDF dictionary into a meaningful Java object, and it is responsible for 
 * representing subsequent changes to the annotation as PDF code.
 *
 */
public class AnnotObj
{
    //flag constants to mark this annotation's current state
    private static final int NONE = 0;
    /**
     * Bits combined in state; isDirty tests NEW and EDITED together.
     */
    private static final int NEW = 1;
    private static final int EDITED = 2;
    private static final int NO_ZOOM = 4;

    //annotation type constants
    public static final int UNKNOWN = 0;
    /**
     * Values returned by parseType from a /Subtype name; UNKNOWN covers any name it does not
     * match.
     */
    public static final int TEXT = 1;
    public static final int LINK = 2;
    public static final int FREETEXT = 3;
    public static final int LINE = 4;
    public static final int SQUARE = 5;
    public static final int CIRCLE = 6;
    public static final int POLYGON = 7;
    public static final int POLYLINE = 8;
    public static final int HIGHLIGHT = 9;
    public static final int UNDERLINE = 10;
    public static final int SQUIGGLY = 11;
    public static final int STRIKEOUT = 12;
    public static final int STAMP = 13;
    public static final int CARET = 14;
    public static final int INK = 15;
    public static final int POPUP = 16;
    public static final int FILE_ATTACHMENT = 17;
    public static final int SOUND = 18;
    public static final int MOVIE = 19;
    public static final int WIDGET = 20;
    public static final int SCREEN = 21;
    public static final int PRINTER_MARK = 22;
    public static final int TRAP_NET = 23;
    public static final int WATERMARK = 24;
    public static final int ANNOT_3D = 25;
    public static final int REDACT = 26;

    public static final int NOSOURCE = 0;
    public static final int PDF = 1;
    public static final int USER = 2;
    
    protected static final int DEFAULT_OPACITY = 100;

    /**
     * Values returned by parseIntent for the /IT entry.
     */
    public static final int INTENT_NONE = 0;
    public static final int INTENT_FREETEXT = 1;
    public static final int INTENT_FREETEXT_CALLOUT = 2;
    public static final int INTENT_FREETEXT_TYPEWRITER = 3;

    /**
     * Written as /NM only when not null or empty.
     */
    public String annotName;
    public String subject;
    public String contents;
    public AnnotObjColor color;
    /**
     * Border width in hundredths of a unit, so 100 means a width of 1.
     */
    public int borderWidth;
    /**
     * Bounds in hundredths of PDF units; parseRect orders the corners so width and height are not
     * negative.
     */
    public XYRect rect;
    /**
     * One-based, since toString writes /Page as pageNum - 1.
     */
    public int pageNum;
    public int flags;
    public String author;
    public int opacity;

    public int type;
    public long modifiedDate;

    protected PDFRef ref;
    /**
     * Bit set of NEW and EDITED; NONE for an annotation read from the file and not yet changed.
     */
    protected int state;
    /**
     * Passed with pageNum to the manager's getRenderingObj when setColor looks up what is drawn.
     */
    protected int groupIndex;
    public long creationDate;
    /**
     * Set through setAnnotObjManager; setColor dereferences it.
     */
    protected AnnotObjManager annotObjManager;

    /**
     * Builds a new user annotation whose rect is the union of rects, so rects must hold at least
     * one XYRect; state starts as NEW, so it counts as dirty at once.
     */
    protected AnnotObj(int type, String subject, String contents, Vector rects, int pageNum, String author, int colorInt) 
    {
        this.type = type;
        this.subject = subject;
        // CRLF is replaced before lone LF; in the other order each CRLF would become two CRs.
        if (contents != null) {
        	this.contents = Utils.replace(contents, "\r\n", "\r");
        	this.contents = Utils.replace(this.contents, "\n", "\r"); 
        }

        this.author = author;

        color = new AnnotObjColor(this, colorInt);

        creationDate = System.currentTimeMillis();
        modifiedDate = System.currentTimeMillis();

        rect = calcBoundingRect(rects);

        this.pageNum = pageNum;
        borderWidth = 100;
        opacity = DEFAULT_OPACITY;
        flags = 4;
        state = NEW;
    }

    /**
     * Reads an annotation already in the file; state NONE keeps it clean until a setter runs.
     * Throws when /Rect is not a four-element array (see parseRect).
     */
    protected AnnotObj(PDFDict dict, PDFRef ref, int pageNum) 
    {
        Object obj;

        this.ref = ref;
        this.pageNum = pageNum;
        opacity = DEFAULT_OPACITY;

        state = NONE;

        type = UNKNOWN;
        obj = dict.lookup("/Subtype");
        // A name object arrives as a String with a leading slash; anything else leaves the type
        // UNKNOWN.
        if (obj instanceof String && ((String)obj).startsWith("/")) {
            type = parseType((String)obj);
        }

        obj = dict.lookup("/Contents");
        if (obj instanceof PDFString) {
            contents = ((PDFString)obj).getString();
        }

        obj = dict.lookup("/M");
        if (obj instanceof PDFString) {
            modifiedDate = pdfDateToLong(((PDFString)obj).getString());
        }

        obj = dict.lookup("/Subj");
        if (obj instanceof PDFString) {
            subject = ((PDFString)obj).getString();
        }

        rect = parseRect(dict, "/Rect");

        // Only the types isSupported(int) lists get name, flags, border and color; others keep
        // zero flags, zero border width and a null color.
        if (isSupported(type)) {
            obj = dict.lookup("/NM");
            if (obj instanceof PDFString) {
                annotName = ((PDFString)obj).getString();
            }

            obj = dict.lookup("/F");
            if (obj instanceof Integer) {
                flags = ((Integer)obj).intValue();
            }

            borderWidth = 100;
            // A /BS width wins over /Border; e.g. /W 1.5 gives 150.
            obj = dict.lookup("/BS");
            if (obj instanceof PDFDict) {
                obj = ((PDFDict)obj).lookup("/W");
                if (obj instanceof Number) {
                    borderWidth = (int)(100.0 * ((Number)obj).doubleValue());
                }
            } else {
                // /Border holds corner radii, width and an optional dash array; a fourth element
                // that is not an array sets the width to 0.
                obj = dict.lookup("/Border");
                if (obj instanceof PDFArray && ((PDFArray)obj).getLength() >= 3) {
                    PDFArray border = (PDFArray)obj;
                    obj = border.get(2);
                    if (obj instanceof Number) {
                        borderWidth = (int)(100.0 * ((Number)obj).doubleValue());
                    }
                    if (border.getLength() >= 4) {
                        obj = border.get(3);
                        if (!(obj instanceof PDFArray)) {
                            borderWidth = 0;
                        }
                    }
                }
            }

            obj = dict.lookup("/C");
            if (obj instanceof PDFArray) {
                Object component;
                double r;
                double g;
                double b;

                component = ((PDFArray)obj).get(0);
                if (component instanceof Number) {
                    r = ((Number)component).doubleValue();
                } else {
                    r = 0;
                }

                component = ((PDFArray)obj).get(1);
                if (component instanceof Number) {
                    g = ((Number)component).doubleValue();
                } else {
                    g = 0;
                }

                component = ((PDFArray)obj).get(2);
                if (component instanceof Number) {
                    b = ((Number)component).doubleValue();
                } else {
                    b = 0;
                }

                // One component is gray, copied to all three channels; three is RGB. Any other
                // length leaves color null, which getColor reports as 0.
                switch ( ((PDFArray)obj).getLength()) {
                case 1:
                    color = new AnnotObjColor(this, r, r, r);
                    break;
                case 3:
                    color = new AnnotObjColor(this, r, g, b);
                    break;
                }
            }
        }
    }

    /**
     * Picks the subclass for a new annotation by type, with the same mapping as the dictionary
     * factory below; types without a subclass get a plain AnnotObj.
     */
    public static AnnotObj createInstance(int type, String subject, String contents, Vector rects, int pageNum, String author, int colorInt) 
    {
        AnnotObj ao = null;
        switch (type) {
        case TEXT:
            ao = new TextAnnotObj(type, subject, contents, rects, pageNum, author, colorInt);
            break;
        case FREETEXT:
        case LINE:
        case SQUARE:
        case CIRCLE:
        case POLYGON:
        case POLYLINE:
        case STAMP:
        case CARET:
        case INK:
            ao = new MarkupAnnotObj(type, subject, contents, rects, pageNum, author, colorInt);
            break;
        case HIGHLIGHT:
        case UNDERLINE:
        case SQUIGGLY:
        case STRIKEOUT:
            ao = new TextMarkupAnnotObj(type, subject, contents, rects, pageNum, author, colorInt);
            break;
        default:
            ao = new AnnotObj(type, subject, contents, rects, pageNum, author, colorInt);
            break;
        }
        return ao;
    }

    /**
     * Reads /Subtype only to choose the subclass; the chosen constructor parses the whole
     * dictionary again.
     */
    public static AnnotObj createInstance(PDFDict dict, PDFRef ref, int pageNum) 
    {
    	Object obj = dict.lookup("/Subtype");
        AnnotObj ao = null;
        
        int type = UNKNOWN;
        if (obj instanceof String && ((String)obj).startsWith("/")) {
            type = parseType((String)obj);
        }
    	
    	switch (type) {
    	case TEXT:
    		ao = new TextAnnotObj(dict, ref, pageNum);
    		break;
    	case FREETEXT:
    	case LINE:
    	case SQUARE:
    	case CIRCLE:
    	case POLYGON:
    	case POLYLINE:
    	case STAMP:
    	case CARET:
    	case INK:
    		ao = new MarkupAnnotObj(dict, ref, pageNum);
    		break;
    	case HIGHLIGHT:
    	case UNDERLINE:
    	case SQUIGGLY:
    	case STRIKEOUT:
    		ao = new TextMarkupAnnotObj(dict, ref, pageNum);
    		break;
    	default:
    		ao = new AnnotObj(dict, ref, pageNum);
    	    break;
    	}
    	return ao;
    }
    
    /**
     * Only these types have name, flags, border and color read by the dictionary constructor.
     */
    public static boolean isSupported(int type) 
    {
        switch (type) {
        case HIGHLIGHT:
        case UNDERLINE:
        case SQUIGGLY:
        case STRIKEOUT:
        case TEXT:
            return true;
        default:
            return false;
        }
    }

    /**
     * Formats a millisecond time as a PDF date literal in the default time zone, parentheses
     * included. An exception part way leaves only what was appended before it, still closed by the
     * final parenthesis.
     */
    public static String longToPdfDate(long date) 
    {
        StringBuffer buf = new StringBuffer();
        buf.append('(');
        try {
            Date d = new Date(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            buf.append((new SimpleDateFormat("'D:'yyyyMMddHHmmss")).format(d));
            // 0x36ee80 is 3,600,000, the milliseconds in an hour. The offset in effect at this
            // instant is split into hours and minutes, so a +5:30 zone is written as +05'30'.
            int tzOffsetMs = TimeZone.getDefault().getOffset(date);
            int tzOffset = tzOffsetMs / 0x36ee80;
            int tzMinutes = Math.abs(tzOffsetMs) / 60000 % 60;
            if (tzOffsetMs == 0) {
                buf.append('Z');
            } else if (tzOffsetMs > 0) {
                buf.append('+');
            } else {
                buf.append('-');
            }
            if (tzOffset < 0) {
                tzOffset = -tzOffset;
            }
            if (tzOffset < 10) {
                buf.append('0');
            }
            buf.append(tzOffset);
            // A zero offset yields Z00'00'.
            buf.append('\'');
            if (tzMinutes < 10) {
                buf.append('0');
            }
            buf.append(tzMinutes);
            buf.append('\'');
        } catch (Exception e) {
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * Matches by prefix in this order, so a name only has to begin with a listed subtype; /Line
     * and /Link, and /Polygon and /PolyLine, still differ within their prefixes.
     */
    public static int parseType(String str) 
    {
        if (str.startsWith("/Text")) {
            return TEXT;
        } else if (str.startsWith("/Link")) {
            return LINK;
        } else if (str.startsWith("/FreeText")) {
            return FREETEXT;
        } else if (str.startsWith("/Line")) {
            return LINE;
        } else if (str.startsWith("/Square")) {
            return SQUARE;
        } else if (str.startsWith("/Circle")) {
            return CIRCLE;
        } else if (str.startsWith("/Polygon")) {
            return POLYGON;
        } else if (str.startsWith("/PolyLine")) {
            return POLYLINE;
        } else if (str.startsWith("/Highlight")) {
            return HIGHLIGHT;
        } else if (str.startsWith("/Underline")) {
            return UNDERLINE;
        } else if (str.startsWith("/Squiggly")) {
            return SQUIGGLY;
        } else if (str.startsWith("/StrikeOut")) {
            return STRIKEOUT;
        } else if (str.startsWith("/Popup")) {
            return POPUP;
        } else if (str.startsWith("/Stamp")) {
            return STAMP;
        } else if (str.startsWith("/Caret")) {
            return CARET;
        } else if (str.startsWith("/Ink")) {
            return INK;
        } else if (str.startsWith("/FileAttachment")) {
            return FILE_ATTACHMENT;
        } else if (str.startsWith("/Sound")) {
            return SOUND;
        } else if (str.startsWith("/Movie")) {
            return MOVIE;
        } else if (str.startsWith("/Widget")) {
            return WIDGET;
        } else if (str.startsWith("/Screen")) {
            return SCREEN;
        } else if (str.startsWith("/PrinterMark")) {
            return PRINTER_MARK;
        } else if (str.startsWith("/TrapNet")) {
            return TRAP_NET;
        } else if (str.startsWith("/Watermark")) {
            return WATERMARK;
        } else if(str.startsWith("/Redact")) {
        	return REDACT;
        } else if (str.startsWith("/3D")) {
            return ANNOT_3D;
        } else {
            return UNKNOWN;
        }
    }

    public static long pdfDateToLong(String str) 
    {
        // Expects a D: prefix and at least the year (D:yyyy); fields after the year that are
        // missing default to the start of their period. Non-digit input throws. Any zone suffix
        // is ignored, and the fields are read in the default time zone.
        int year = Integer.parseInt(str.substring(2, 6));
        // Calendar months are zero-based, so PDF month 01 becomes 0.
        int month = parseDateField(str, 6, 8, 1) - 1;
        int day = parseDateField(str, 8, 10, 1);
        int hour = parseDateField(str, 10, 12, 0);
        int minute = parseDateField(str, 12, 14, 0);
        int second = parseDateField(str, 14, 16, 0);
        GregorianCalendar gc = new GregorianCalendar(year, month, day,
                hour, minute, second);
        return gc.getTimeInMillis();
    }

    /**
     * Returns dflt when the string ends before this field's end index, so a partly present field,
     * such as a single digit, also falls back.
     */
    private static int parseDateField(String str, int start, int end, int dflt)
    {
        if (str.length() < end) {
            return dflt;
        }
        return Integer.parseInt(str.substring(start, end));
    }

    public static String toPDFString(String str)
    {
        // Wraps the text in a literal string and escapes backslashes and parentheses so they
        // cannot close it early.
        String string = Utils.replace(str, "\\", "\\\\");
        // Runs after backslashes are doubled, so the backslashes added here stay single; e.g. a(b)
        // becomes (a\(b\)).
        string = Utils.replace(string, "(", "\\(");
        string = Utils.replace(string, ")", "\\)");
        return "(" + string + ")";
    }

    /**
     * Unions the rectangles into one box and stores it in rect as well as returning it; e.g.
     * (0,0,10,10) and (5,20,10,5) give (0,0,15,25).
     */
    protected XYRect calcBoundingRect(Vector rects)
    {
        int minXPos = Integer.MAX_VALUE;
        int maxXPos = Integer.MIN_VALUE;
        int minYPos = Integer.MAX_VALUE;
        int maxYPos = Integer.MIN_VALUE;
        for (int i = 0, size = rects.size(); i < size; ++i) 
        {
            XYRect r = (XYRect)rects.elementAt(i);
            minXPos = Math.min(minXPos, r.x);
            maxXPos = Math.max(maxXPos, r.x + r.width);
            minYPos = Math.min(minYPos, r.y);
            maxYPos = Math.max(maxYPos, r.y + r.height);
        }
        rect = new XYRect(minXPos, minYPos, (maxXPos-minXPos), (maxYPos-minYPos));
        return rect;
    }

    /**
     * The base class has nothing to draw and returns null.
     */
    public RenderObj[] createRenderObjs(XYRect xyRect)
    {
    	return null;
    }
    
    public String getAuthor() 
    {
        return author;
    }

    public int getBorderWidth() 
    {
        return borderWidth;
    }

    public int getColor() 
    {
        // 0 when no color was set or parsed, e.g. when the /C array had four entries.
        return color == null ? 0 : color.intValue();
    }

    public String getContents() 
    {
        return contents;
    }

    public long getCreationDate() 
    {
        return creationDate;
    }

    public int getFlags() 
    {
        return flags;
    }

    public int getGroupIndex() 
    {
        return groupIndex;
    }

    public long getModifiedDate() 
    {
        return modifiedDate;
    }

    public int getPageNum() 
    {
        return pageNum;
    }

    public XYRect getRect() 
    {
        return rect;
    }

    /**
     * The base class keeps no rectangle list and returns null.
     */
    public Vector getRects() 
    {
        return null;
    }

    public PDFRef getRef() 
    {
        return ref;
    }

    public String getSubject() 
    {
        return subject;
    }

    /**
     * toString appends this right after /Subtype/, so it must be a name without the slash.
     */
    public String getSubtype() 
    {
        return "Unknown";
    }

    public int getType() 
    {
        return type;
    }

    /**
     * Prints num/denom as decimal text, cutting the fraction before the second of two adjacent
     * zeros that follow its first nonzero digit, which drops float noise. E.g. 1050/100 gives
     * 10.5, and 0.100000024 is cut to 0.1. Equal arguments give 1.0.
     */
    protected String intToPdfFloat(int num, int denom) 
    {
    	if(num != denom) {
    		String s = Float.toString((float)num / (float)denom);
    		int len = s.length();
    		int i = s.indexOf('.') + 1;
    		while(i < len && s.charAt(i) == '0') {
    			++i;
    		}
    		int n = 0;
    		while(i < len) {
    			if(s.charAt(i) == '0') {
    				if(n > 0) {
    					break;
    				}
    				++n;
    			} else {
    				n = 0;
    			}
    			++i;
    		}
    		// Steps back over the single zero already counted, so the cut falls before the run of
    		// zeros, or drops one trailing zero.
    		if(n > 0) {
    			i = i - n;
    		}
    		return s.substring(0, i);
    	}
        return "1.0";
    }

    /**
     * True while created or edited and not yet cleared by setDirty(false).
     */
    public boolean isDirty() 
    {
        return (state & (NEW | EDITED)) != 0;
    }

    public boolean isMarkup() 
    {
        return false;
    }

    public boolean isNew() 
    {
        return (state & NEW) != 0;
    }

    /**
     * The base class reports false whatever its type; compare the static isSupported(int).
     */
    public boolean isSupported() 
    {
        return false;
    }

    /**
     * Accepts the intent as a name or a string; any other value, or no entry, gives INTENT_NONE.
     */
    protected int parseIntent(PDFDict dict) 
    {
        Object obj = dict.lookup("/IT");
        if (obj instanceof PDFString || obj instanceof String) {
            String intentStr = obj instanceof String ? (String)obj : ((PDFString)obj).getString();
            if(intentStr.equals("/FreeText")) {
                return INTENT_FREETEXT;
            }
            else if(intentStr.equals("/FreeTextCallout")) {
                return INTENT_FREETEXT_CALLOUT;
            }
            else if(intentStr.equals("/FreeTextTypeWriter")) {
                return INTENT_FREETEXT_TYPEWRITER;
            }
        }
        
        return INTENT_NONE;
    }

    /**
     * Returns null when there is no /QuadPoints array; otherwise one bounding XYRect, in
     * hundredths, per group of eight numbers. Throws when the count is not a multiple of eight.
     */
    protected Vector parseQuadPoints(PDFDict dict) 
    {
        Object obj = dict.lookup("/QuadPoints");
        Vector vector = null;
        if (obj instanceof PDFArray) {
            if ( ((PDFArray)obj).getLength() % 8 != 0) {
                throw sneakyThrow(new Exception("Bad bounding box for annotation"));
            }
            vector = new Vector();
            for (int i = 0, length = ((PDFArray)obj).getLength(); i < length; ) {
                int xMin = Integer.MAX_VALUE;
                int xMax = Integer.MIN_VALUE;
                int yMin = Integer.MAX_VALUE;
                int yMax = Integer.MIN_VALUE;
                int x = 0;
                int y = 0;
                // each quadrilateral is four x/y pairs; keep its bounding box
                for (int j = 0; j < 4; ++j, ++i) {
                    Object component = ((PDFArray)obj).get(i);
                    if (component instanceof Number) {
                        x = (int)(100 * ((Number)component).doubleValue());
                    }
                    ++i;
                    component = ((PDFArray)obj).get(i);
                    if (component instanceof Number) {
                        y = (int)(100 * ((Number)component).doubleValue());
                    }
                    if (x < xMin) {
                        xMin = x;
                    }
                    if (x > xMax) {
                        xMax = x;
                    }
                    if (y < yMin) {
                        yMin = y;
                    }
                    if (y > yMax) {
                        yMax = y;
                    }
                }
                vector.addElement(new XYRect(xMin, yMin, xMax - xMin, yMax - yMin));
            }

        }
        return vector;
    }

    /**
     * Reads a four-number array as two corners in hundredths and orders them, so [10 20 5 40]
     * yields x 500, y 2000, width 500, height 2000. Non-numeric entries count as 0; a missing or
     * wrong-sized array throws.
     */
    protected XYRect parseRect(PDFDict dict, String key) 
    {
        int x0 = 0;
        int y0 = 0;
        int x1 = 0;
        int y1 = 0;
        Object obj = dict.lookup(key);
        if (!(obj instanceof PDFArray) || ((PDFArray)obj).getLength() != 4) {
            throw sneakyThrow(new Exception("Bad bounding box for annotation"));
        }
        Object component = ((PDFArray)obj).get(0);
        if (component instanceof Number) {
            x0 = (int)(100 * ((Number)component).doubleValue());
        }
        component = ((PDFArray)obj).get(1);
        if (component instanceof Number) {
            y0 = (int)(100 * ((Number)component).doubleValue());
        }
        component = ((PDFArray)obj).get(2);
        if (component instanceof Number) {
            x1 = (int)(100 * ((Number)component).doubleValue());
        }
        component = ((PDFArray)obj).get(3);
        if (component instanceof Number) {
            y1 = (int)(100 * ((Number)component).doubleValue());
        }
        if (x0 > x1) {
            int tmp = x0;
            x0 = x1;
            x1 = tmp;
        }
        if (y0 > y1) {
            int tmp = y0;
            y0 = y1;
            y1 = tmp;
        }
        return new XYRect(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * Must be set before setColor, which asks it for the page's render objects.
     */
    public void setAnnotObjManager(AnnotObjManager annotObjManager) 
    {
        this.annotObjManager = annotObjManager;
    }

    /**
     * Author, page, ref and type changes mark the annotation NEW, other setters EDITED; isDirty
     * treats both alike.
     */
    public void setAuthor(String author) 
    {
        this.author = author;
        state |= NEW;
    }

    /**
     * Also sets the color on the first render object of this group on pageNum, when that object is
     * a PathObj.
     */
    public void setColor(int i) 
    {
        color = new AnnotObjColor(this, i);
        RenderObj obj = (RenderObj)annotObjManager.getRenderingObj(pageNum, groupIndex).elementAt(0);
        if (obj instanceof PathObj) {
            ((PathObj)obj).color = i;
        }
        state |= EDITED;
    }

    /**
     * true adds EDITED; false clears both NEW and EDITED, so isNew turns false too.
     */
    public void setDirty(boolean flag) 
    {
        if (flag) {
            state |= EDITED;
        } else {
            state &= ~(NEW | EDITED);
        }
    }

    public void setGroupIndex(int groupIndex) 
    {
        this.groupIndex = groupIndex;
    }

    public void setModifiedDate(long date) 
    {
        modifiedDate = date;
        state |= EDITED;
    }

    public void setPageNum(int i) 
    {
        pageNum = i;
        state |= NEW;
    }

    public void setRef(PDFRef ref) 
    {
        this.ref = ref;
        state |= NEW;
    }

    /**
     * Normalizes line ends to CR in the same order as the creating constructor.
     */
    public void setText(String text) 
    {
        contents = text;
        if (contents != null) {
        	contents = Utils.replace(text, "\r\n", "\r");
        	contents = Utils.replace(contents, "\n", "\r");
        }
        state |= EDITED;
    }

    public void setType(int i) 
    {
        type = i;
        state |= NEW;
    }

    /**
     * Writes the annotation as an indirect object numbered by ref, which must be set. Optional
     * entries are left out when null, empty or zero; isPageRoot adds /Page with the zero-based
     * page index.
     */
    public String toString(boolean isPageRoot) 
    {
        StringBuffer buf = new StringBuffer();
        buf.append(this.ref.getNum());
        buf.append(' ');
        buf.append(this.ref.getGen());
        buf.append(" obj\n");
        buf.append("<<");
        buf.append("/Type/Annot");
        buf.append("/Subtype/");
        buf.append(getSubtype());
        // Corners go back out as decimals, e.g. an x of 1050 as 10.5.
        writeRect(buf, "/Rect", rect);
        if (modifiedDate != 0) {
            buf.append("/M");
            buf.append(longToPdfDate(modifiedDate));
        }
        if (annotName != null && annotName.length() > 0) {
            buf.append("/NM");
            buf.append(toPDFString(annotName));
        }
        if (color != null) {
            buf.append("/C");
            buf.append(color.toString());
        }
        if (flags != 0) {
            buf.append("/F ");
            buf.append(flags);
        }
        if (contents != null && contents.length() > 0) {
            buf.append("/Contents");
            buf.append(toPDFString(contents));
        }
        if (isPageRoot) {
            buf.append("/Page ");
            buf.append(pageNum - 1);
        }
        // Subclass entries go last, inside the dictionary before it is closed.
        writeSubtypeEntries(buf);
        buf.append(">>\n");
        buf.append("endobj\n");
        return buf.toString();
    }

    /**
     * Writes the rectangle as lower-left and upper-right corners, turning hundredths back into
     * units.
     */
    protected void writeRect(StringBuffer buf, String rectString, XYRect rect) 
    {
        buf.append(rectString);
        buf.append('[');
        buf.append(intToPdfFloat(rect.x, 100));
        buf.append(' ');
        buf.append(intToPdfFloat(rect.y, 100));
        buf.append(' ');
        buf.append(intToPdfFloat(rect.x + rect.width, 100));
        buf.append(' ');
        buf.append(intToPdfFloat(rect.y + rect.height, 100));
        buf.append(']');
    }

    protected void writeSubtypeEntries(StringBuffer buf) 
    {
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The return type of RuntimeException lets callers write throw sneakyThrow(...) so the
        // compiler sees the path end; the method never returns normally.
        throw (T) thrown;
    }
}
