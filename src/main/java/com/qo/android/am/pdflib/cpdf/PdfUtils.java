package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.app.Utils;
import com.qo.android.am.pdflib.pdf.CharCodeToUnicode;
import com.qo.android.am.pdflib.pdf.XRef;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.Deflater;

public class PdfUtils {

    /**
     * The two scales are reciprocals: 1 / 0.24 = 4.1666665.
     */
    public static final float SCALE_DEV_TO_USER = 0.24F;
    public static final float SCALE_USER_TO_DEV = 4.1666665F;

    /**
     * Accepts corners in either order and returns an integer box that includes both edges, grown
     * by padding on every side. With x0=10, x1=20 and padding 2, x is 8 and width is (int)(11 +
     * 0.5 + 4) = 15. The cast truncates toward zero, so the 0.5 rounds only non-negative sizes.
     */
    static XYRect createClipBox(float x0, float y0, float x1, float y1, float padding) {
        XYRect clipBox = new XYRect();

        // create new clip box
        float rWidth = (x1 - x0) + 1.0f;
        float rHeight = (y1 - y0) + 1.0f;
        if (x0 < x1) {
            clipBox.x = (int) (x0 - padding);
            clipBox.width = (int) (rWidth + 0.5f + 2 * padding);
        } else {
            clipBox.x = (int) (x1 - padding);
            clipBox.width = (int) ((x0 - x1) + 1.0f + 0.5f + 2 * padding);            
        }
        if (y0 < y1) {
            clipBox.y = (int) (y0 - padding);
            clipBox.height = (int) (rHeight + 0.5f + 2 * padding);
        } else {
            clipBox.y = (int) (y1 - padding);
            clipBox.height = (int) ((y0 - y1) + 1.0f + 0.5f + 2 * padding);            
        }

        return clipBox;
    }

    public static String decodeText(String text) {
        String decoded = text;
        if (decoded != null) {
            // A leading FE FF marks UTF-16BE text stored one byte per char. Each pair of bytes is
            // joined into one char, and the mask keeps only the low byte of each.
            if (decoded.startsWith("\u00FE\u00FF")) {
                StringBuffer buf = new StringBuffer();
                for (int i = 2; i + 1 < decoded.length(); i += 2) {
                    int c0 = 0xFF & decoded.charAt(i);
                    int c1 = 0xFF & decoded.charAt(i + 1);
                    buf.append((char) ((c0 << 8) | c1));
                }
                decoded = buf.toString();
            }
            // CRLF must be replaced before a lone CR, or each CRLF would become two newlines.
            decoded = Utils.replace(decoded, "\r\n", "\n");
            decoded = Utils.replace(decoded, "\r", "\n");
        }
        return decoded;
    }

    public static byte[] deflate(byte[] buff) throws IOException {
        Deflater deflate = new Deflater();

        deflate.setInput(buff);
        // finish() must come before the loop, or the deflater never reports finished() and the
        // loop never ends.
        deflate.finish();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(buff.length);
        byte[] deflated = new byte[1024];
        while (!deflate.finished()) {
            int bytesDeflated = deflate.deflate(deflated);
            baos.write(deflated, 0, bytesDeflated);
        }
        baos.close();
        deflate.end();
        deflated = baos.toByteArray();
        return deflated;
    }

    public static String encodeName(String name) {
        String res = name;
        try {
            StringBuffer buf = new StringBuffer();
            char[] chars = name.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                // Delimiters, whitespace and anything outside printable ASCII are written as '#'
                // plus the char code in hex. For example, a space becomes "#20".
                if (c != '#' && c != '/' && c != '\t' && c != ' ' && c != '\r' && c != '\n'
                        && (c >= '!' && c <= '~')) {
                    buf.append(c);
                } else {
                    buf.append('#');
                    if (c < 0x10)
                        buf.append('0');
                    buf.append(Integer.toHexString(c));
                }
            }
            res = buf.toString();
        } catch (Exception ignored) {
        }

        return (res);
    }

    public static String encodeText(String decodedText, FontObj font, boolean always16) {
        String encoded = decodedText;
        StringBuffer buf = new StringBuffer();

        try {
            char[] chars = null;
            boolean cid = false;
            if (null == font) {
                chars = decodedText.toCharArray();
            } else {
                chars = PdfUtils.unicodeToCharCode(decodedText, font, false);
            }

            // A CID font, or any code above 0xFF, forces a hex string. Otherwise one byte per char
            // fits in a literal string.
            if ((font != null) && (font.gfxFont != null) && font.gfxFont.isCIDFont()) {
                cid = true;
            } else {
                for (int i = 0; i < chars.length; i++) {
                    if ((chars[i] & 0xFF00) != 0) {
                        cid = true;
                        break;
                    }
                }
            }

            if (!cid) {
                buf.append('(');
                for (int i = 0; i < chars.length; i++) {
                    int c = chars[i];
                    c = 0xFF & c; // fix sign extends
                    // High bytes and the string delimiters become three-digit octal escapes. For
                    // example, '(' (40) becomes "\050".
                    if (c > 127 || c == '(' || c == ')' || c == '\\') {
                        buf.append('\\');
                        buf.append((char) ('0' + ((c >> 6) & 7)));
                        buf.append((char) ('0' + ((c >> 3) & 7)));
                        buf.append((char) ('0' + (c & 7)));
                    } else if (c == '\n') {
                        // Without a font a newline becomes the escape "\r". With a font it is
                        // drawn as a space.
                        if (null == font)
                            buf.append("\\r");
                        else
                            buf.append(' ');
                    } else {
                        buf.append((char) c);
                    }
                }
                buf.append(')');
            } else {
                // The hex form encodes the original UTF-16 text, not the mapped codes in chars, as
                // four hex digits per char, and drops newlines.
                char[] hexData = decodedText.toCharArray();
                buf.append('<');
                if (always16) {
                    buf.append("FEFF"); // UTF-16 ByteOrder Mark
                }

                for (int i = 0; i < hexData.length; i++) {
                    if (hexData[i] == '\n')
                        continue;
                    char ch;
                    char nibble = (char) (((hexData[i] & 0xF000) >> 12) & 0xF);
                    ch = (char) (nibble + (nibble > 9 ? 'A' - 10 : '0'));
                    buf.append(ch);
                    nibble = (char) (((hexData[i] & 0x0F00) >> 8) & 0xF);
                    ch = (char) (nibble + (nibble > 9 ? 'A' - 10 : '0'));
                    buf.append(ch);
                    nibble = (char) (((hexData[i] & 0x00F0) >> 4) & 0xF);
                    ch = (char) (nibble + (nibble > 9 ? 'A' - 10 : '0'));
                    buf.append(ch);
                    nibble = (char) (((hexData[i] & 0x000F) >> 0) & 0xF);
                    ch = (char) (nibble + (nibble > 9 ? 'A' - 10 : '0'));
                    buf.append(ch);
                }
                buf.append('>');
            }

            encoded = buf.toString();
        } catch (Exception e) {
            // On failure the raw text is returned as a literal string with only the backslashes,
            // parentheses and newlines escaped.
            encoded = decodedText;
            encoded = Utils.replace(encoded, "\\", "\\134");
            encoded = Utils.replace(encoded, "(", "\\050");
            encoded = Utils.replace(encoded, ")", "\\051");
            encoded = Utils.replace(encoded, "\n", "\\r");
            encoded = "(" + encoded + ")";

        }
        return encoded;
    }

    /*
     * Converts a number with up to decPlaces digits after the dot, stopping at the first "00"
     */
    static String fltToFloatStr(float flt, int decPlaces) {
        String str = Float.toString(flt);
        if (str.indexOf("E-") >= 0)
            str = new BigDecimal(str).toPlainString();
        int length = str.length();

        int fractionStart = str.indexOf('.') + 1; // start pos after the dot
        int end = Math.min(length, fractionStart + decPlaces);// start pos after the last accepted digit

        int zeroCount = 0; // number of trailing '0' digits seen so far
        int pos = fractionStart;
        while (pos < end) {
            if (str.charAt(pos++) == '0') {
                zeroCount++;
                if (zeroCount == 2) {
                    end = pos;
                    break;
                }
            } else {
                zeroCount = 0;
            }
        }
        end = end - zeroCount;
        if (end == fractionStart)
            end++;

        return (str.substring(0, end));
    }

    /*
     * Same as fltToFloatStr, but drops a trailing ".0"
     */
    static String fltToNumberStr(float flt, int decPlaces) {
        String str = fltToFloatStr(flt, decPlaces);
        if (str.endsWith(".0"))
            str = str.substring(0, str.indexOf('.'));
        return (str);
    }

    static String formatColorOp(PdfColor color, boolean isStroking) {
        StringBuffer buf = new StringBuffer();
        // Uses the uppercase operator for stroking and the lowercase one for filling, as in the
        // PDF content-stream operators.
        if (color.isGrayscale()) {
            buf.append(color.toGrayString());
            if (isStroking)
                buf.append(" G");
            else
                buf.append(" g");
        } else {
            buf.append(color.toString());
            if (isStroking)
                buf.append(" RG");
            else
                buf.append(" rg");
        }
        return buf.toString();
    }

    /*
     * Returns val / divideBy as a number with up to decPlaces digits after the dot
     */
    static String intToFloatStr(int val, int decPlaces, int divideBy) {
        // An exact ratio of 1 skips the float division. For example, intToNumberStr(50, 2, 100)
        // gives "0.5", and intToNumberStr(200, 2, 100) gives "2".
        return (val == divideBy ? "1.0" : fltToFloatStr(val / (float) divideBy, decPlaces));
    }

    /*
     * Same as intToFloatStr, but drops a trailing ".0"
     */
    static String intToNumberStr(int val, int decPlaces, int divideBy) {
        String str = intToFloatStr(val, decPlaces, divideBy);
        if (str.endsWith(".0"))
            str = str.substring(0, str.indexOf('.'));
        return (str);
    }

    /**
     * Convert Date long to PDF date String
     * 
     * @param longDate milliseconds since the epoch
     * @return String date
     */
    public static String longToPdfDate(long longDate) {
        StringBuffer buf = new StringBuffer();
        try {
            Date date = new Date(longDate);

            Calendar gc = Calendar.getInstance();
            gc.setTime(date);

            /*
             * D:YYYYMMDDHHmmSSOHH'mm' Where: YYYY is the year MM is the month DD is the day (01-31)
             * HH is the hour (00-23) MM is the minute (00-59) SS is the second (00-59) 0 is the
             * relationship of local time to Universal Time (UT), denoted by one of the characters +
             * , - , or Z (see below) HH followed by ' is the absolute value of the offset from UT
             * in hours (00-23) mm followed by ' is the absolute value of the offset from UT in
             * minutes (00-59)
             */
            String pattern = "'D:'yyyyMMddHHmmss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String strDate = sdf.format(date);
            buf.append(strDate);

            // get sign of the time zone offset
            int tzOffset = TimeZone.getDefault().getOffset(longDate);
            // The offset is split into hours and minutes. An offset of +5:30 gives
            // 19800000 / 3600000 = 5 and 30 minutes, so "+05'30'". A zero offset writes "Z"
            // followed by "00'00'".
            int hours = tzOffset / 3600000;
            int minutes = Math.abs(tzOffset) / 60000 % 60;
            if (tzOffset == 0)
                buf.append('Z');
            else if (tzOffset > 0)
                buf.append('+');
            else
                buf.append('-');

            hours = Math.abs(hours);
            if (hours < 10)
                buf.append('0');
            buf.append(hours);
            buf.append('\'');
            if (minutes < 10)
                buf.append('0');
            buf.append(minutes);
            buf.append('\'');
        } catch (Exception e) {
        }
        return buf.toString();
    }

    static String renderColorOp(PdfColor color, boolean isStroking) {
        StringBuffer buf = new StringBuffer();
        if (color.isGrayscale()) {
            buf.append(color.toGrayString());
            if (isStroking)
                buf.append(" G");
            else
                buf.append(" g");
        } else {
            buf.append(color.toString());
            if (isStroking)
                buf.append(" RG");
            else
                buf.append(" rg");
        }
        return buf.toString();
    }

    public static char[] unicodeToCharCode(final String charCodeText, final FontObj font,
            final boolean keepUnmapped) {
        final char[] chars = charCodeText.toCharArray();

        final int length = charCodeText.length();         
        CharCodeToUnicode toUnicode = font.gfxFont.getToUnicode();
        
        for (int i = 0; i < length; i++) {
            // Only chars above 255 are looked up, and lower codes pass through unchanged.
            // font.gfxFont must not be null.
            if (chars[i] > 255) {
                int c = toUnicode.mapToCharCode(chars[i]);
                // unmapped characters become the currency sign unless keepUnmapped is set
                if (c == 0 && !keepUnmapped)
                    chars[i] = (char) 164;
                else
                    chars[i] = (char) c;
            }
        }
        return (chars);
    }

    /**
     * Writes text, encoded for font and encrypted by xref for the given object, to out as a
     * PDF string. Falls back to the unencrypted encoded text if encryption fails.
     */
    public static void writeEncodedText(String text, FontObj font, XRef xref, int objNum,
            int gen, DataOutputStream out) {
        byte[] encrypted = null;
        String encoded = PdfUtils.encodeText(text, font, false);
        // Strips the first and last char, which is "(" and ")" for a literal string or "<" and ">"
        // for a hex one, and turns the hex digit pairs or escapes back into the bytes they stand
        // for, one per char, before these are encrypted and escaped by xref.
        String content = encoded.substring(1, encoded.length() - 1); // remove the enclosing delimiters
        StringBuilder bytes = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            if (encoded.charAt(0) == '<')
                bytes.append((char) Integer.parseInt(content.substring(i, ++i + 1), 16));
            else if (content.charAt(i) != '\\')
                bytes.append(content.charAt(i));
            else if (content.charAt(++i) == 'r')
                bytes.append('\r');
            else
                bytes.append((char) Integer.parseInt(content.substring(i, (i += 2) + 1), 8));
        }
        content = bytes.toString();
        try {
            encrypted = xref.encodeText(content, objNum, gen);
            out.writeBytes("(");
            out.write(encrypted);
            out.writeBytes(")");
        } catch (IOException e) {
            try {
                out.writeBytes(encoded);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Get the values of the field's 'V' entry; export values are mapped to the matching
     * option entries when the field has export values.
     * @return the values, or null if the field has none
     */
    public static String[] getFieldValues(PdfField field) {
        String[] values = null;
        PdfField.FieldValue value = field.getValue();

        if (value != null) {
            if (value.isArray())
                values = value.getArray();
            else {
                String str = null;
                if (value.isName())
                    str = value.getName().getName();
                else if (value.isString())
                    str = value.getString();
                if (str != null) {
                    values = new String[] { str };
                }
            }

            if ((values != null)) {
                Object[] opts = field.getOptArray();
                String[] exportValues = field.getOptExport();
                // Each value is matched against the export values and replaced by the option entry
                // at the same index. Values with no matching export value are dropped, so the
                // result can be shorter than the input or empty.
                if ((opts != null) && (exportValues != null) && (exportValues[0] != null)) {
                    Vector ops = new Vector();
                    for (String fieldValue : values) {
                        int iOpt = 0;
                        for (String exportValue : exportValues) {
                            if (exportValue.equals(fieldValue))
                                break;
                            iOpt++;
                        }
                        if (iOpt < exportValues.length)
                            ops.addElement((String) opts[iOpt]);
                    }
                    values = (String[]) ops.toArray(new String[ops.size()]);
                }
            }
        }
        return values;
    }

    /**
     * <code>Separator</code> returns <code>""</code> on the first call to <code>toString()</code>
     * and the separator text on subsequent calls, so a separator can be appended before every
     * element except the first.
     */
    public static class Separator {
        private final String text;
        /**
         * Cleared by the first toString(). An instance is single-use for one join.
         */
        boolean first = true;

        public Separator(char separatorChar) {
            this.text = "" + separatorChar;
        }

        public Separator(String separatorText) {
            this.text = separatorText;
        }

        public static boolean isEmpty(Iterable argument) {
            return !argument.iterator().hasNext();
        }
        
        /**
         * Returns the elements of arg joined by separatorText, with delimiterText before and after.
         * If arg is empty, returns an empty string.
         * @param delimiterText
         * @param arg
         * @param separatorText
         * @return Wrapped string
         */
        public static String wrap(String delimiterText, Iterable arg, String separatorText) {
            return wrap(delimiterText, delimiterText, arg, separatorText);
        }
        
        public static String wrap(String openText, String closeText, Iterable arg, String separatorText) {
            // An empty input returns "" without the open and close text. For example, wrap("[",
            // "]", [a, b], ",") gives "[a,b]".
            if (isEmpty(arg)) {
                return "";
            }
            String op = openText;
            // A new Separator is made for each call because its state changes on the first
            // toString(), which lets the first element go without a separator.
            Separator separator = new Separator(separatorText);
            Iterator iterator = arg.iterator();
            while (iterator.hasNext()) {
                op += separator.toString() + iterator.next().toString();
            }
            return op + closeText;
        }
        
        public static String wrap(String openText, String closeText, Object[] arg, String separatorText) {
            if (arg.length == 0) {
                return "";
            }
            String op = openText;
            Separator separator = new Separator(separatorText);
            Iterator iterator = Arrays.asList(arg).iterator();
            while (iterator.hasNext()) {
                op += separator.toString() + iterator.next().toString();
            }
            return op + closeText;
        }
        
        @Override
        public String toString() {
            if (!first) {
                return text;
            } else {
                first = false;
                return "";
            }
        }
    }

}
