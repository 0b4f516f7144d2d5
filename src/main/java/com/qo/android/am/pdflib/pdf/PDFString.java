package com.qo.android.am.pdflib.pdf;

/**
 * A PDF string. Each char holds one byte (0-255) of the string as it is stored in the file, after
 * decryption.
 */
public class PDFString
{
    private final String string;

    public PDFString(String string)
    {
        this.string = string;
    }

    public String getString()
    {
        return string;
    }

    /**
     * The literal form: parentheses, with the delimiters, the backslash and line breaks escaped.
     */
    @Override
    public String toString()
    {
        return "(" + escape(string) + ")";
    }

    static String escape(String s)
    {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '(' || c == ')' || c == '\\')
                b.append('\\').append(c);
            else if (c == '\r')
                b.append("\\r");
            else if (c == '\n')
                b.append("\\n");
            else if (c < 32 || c > 126)
                b.append('\\').append((char) ('0' + ((c >> 6) & 3))).append((char) ('0' + ((c >> 3) & 7)))
                        .append((char) ('0' + (c & 7)));
            else
                b.append(c);
        }
        return b.toString();
    }
}
