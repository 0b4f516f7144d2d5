/*
 * Tokenizes PDF syntax from a byte array, starting at pos, which next advances past each token so
 * callers can save and restore it to look ahead. Whitespace and comments are skipped, and names
 * decode #xx escapes. Literal and hex strings become one char per byte and pass through decrypt.
 * Bare words become Integer, Double or keyword Strings.
 */
package com.qo.android.am.pdflib.pdf;

import java.nio.charset.StandardCharsets;

/**
 * Splits PDF syntax (objects of the file, or a content stream) into tokens.
 */
class Lexer
{
    final byte[] data;
    /**
     * The read position, which subclasses rewind after peeking at the tokens that follow.
     */
    int pos;

    Lexer(byte[] data, int pos)
    {
        this.data = data;
        this.pos = pos;
    }

    /**
     * A string as read; a subclass decrypts it.
     */
    String decrypt(String s)
    {
        return s;
    }


    boolean isWhite(int c)
    {
        // The six PDF whitespace bytes: NUL, tab, line feed, form feed, carriage return and space.
        return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
    }

    boolean isDelim(int c)
    {
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
                || c == '/' || c == '%';
    }

    int peek()
    {
        // Masking to 0-255 leaves -1 free to mark the end.
        return pos < data.length ? data[pos] & 0xFF : -1;
    }

    private void skipWhite()
    {
        while (pos < data.length)
        {
            int c = peek();
            // A comment runs to the next line feed or carriage return, which the next loop pass
            // skips as whitespace.
            if (c == '%')
                while (pos < data.length && peek() != 10 && peek() != 13)
                    pos++;
            else if (isWhite(c))
                pos++;
            else
                break;
        }
    }

    /**
     * A token: Integer, Double, a name ("/x"), PDFString, or a keyword or delimiter as a String
     * ("<<", "[", "obj", "R", ...); null at the end.
     */
    Object next()
    {
        skipWhite();
        int c = peek();
        if (c < 0)
            return null;
        if (c == '/')
        {
            StringBuilder b = new StringBuilder("/");
            pos++;
            while (pos < data.length && !isWhite(peek()) && !isDelim(peek()))
            {
                int ch = data[pos++] & 0xFF;
                // A '#' with two hex digits stands for one byte, e.g. "/A#20B" gives "/A B"; a '#'
                // without two digits is kept as it is.
                if (ch == '#' && pos + 1 < data.length && Character.digit(data[pos], 16) >= 0
                        && Character.digit(data[pos + 1], 16) >= 0)
                {
                    ch = Integer.parseInt(new String(data, pos, 2, StandardCharsets.ISO_8859_1), 16);
                    pos += 2;
                }
                b.append((char) ch);
            }
            return b.toString();
        }
        if (c == '(')
            return new PDFString(decrypt(literal()));
        if (c == '<')
        {
            if (pos + 1 < data.length && data[pos + 1] == '<')
            {
                pos += 2;
                return "<<";
            }
            return new PDFString(decrypt(hex()));
        }
        if (c == '>' && pos + 1 < data.length && data[pos + 1] == '>')
        {
            pos += 2;
            return ">>";
        }
        if (isDelim(c))
        {
            pos++;
            return String.valueOf((char) c);
        }
        int start = pos;
        while (pos < data.length && !isWhite(peek()) && !isDelim(peek()))
            pos++;
        String s = new String(data, start, pos - start, StandardCharsets.ISO_8859_1);
        if (s.matches("[+-]?\\d+"))
        {
            long l = Long.parseLong(s);
            // An integer that fits in an int becomes Integer; a larger one, e.g. 3000000000,
            // becomes Double.
            return l == (int) l ? Integer.valueOf((int) l) : (Object) Double.valueOf(l);
        }
        // Covers forms such as "1.", ".5" and "-3.25"; a lone sign reads as 0.
        if (s.matches("[+-]?(\\d+\\.\\d*|\\.\\d+|\\d*)"))
            return Double.valueOf(s.equals("-") || s.equals("+") ? "0" : s);
        // Any other word, such as "obj", "R" or "true", is returned as its own keyword.
        return s;
    }

    private String literal()
    {
        StringBuilder b = new StringBuilder();
        // Counts unescaped '(' so that balanced parentheses stay inside the string; only the ')'
        // that would take depth below zero ends it, and that one is not appended.
        int depth = 0;
        pos++;
        while (pos < data.length)
        {
            int c = data[pos++] & 0xFF;
            if (c == '(')
                depth++;
            else if (c == ')' && depth-- == 0)
                break;
            else if (c == '\\' && pos < data.length)
            {
                c = data[pos++] & 0xFF;
                switch (c)
                {
                case 'n': c = 10; break;
                case 'r': c = 13; break;
                case 't': c = 9; break;
                case 'b': c = 8; break;
                case 'f': c = 12; break;
                // A backslash before a line end (CR, LF or CR LF) joins the lines, and the break
                // is dropped.
                case 13:
                    if (peek() == 10)
                        pos++;
                    continue;
                case 10:
                    continue;
                default:
                    // Up to three octal digits give one byte, e.g. "\101" gives 65 ('A'), and bits
                    // above eight are dropped. Other escaped characters stand for themselves, so
                    // "\(" yields '('.
                    if (c >= '0' && c <= '7')
                    {
                        int v = c - '0';
                        for (int i = 0; i < 2 && peek() >= '0' && peek() <= '7'; i++)
                            v = v * 8 + data[pos++] - '0';
                        c = v & 0xFF;
                    }
                }
            }
            b.append((char) c);
        }
        return b.toString();
    }

    private String hex()
    {
        StringBuilder digits = new StringBuilder();
        pos++;
        // Characters that are not hex digits, such as whitespace, are skipped.
        while (pos < data.length && peek() != '>')
        {
            int c = data[pos++];
            if (Character.digit(c, 16) >= 0)
                digits.append((char) c);
        }
        pos++;
        // An odd digit count gets a trailing 0, so "<F>" reads as 0xF0.
        if (digits.length() % 2 == 1)
            digits.append('0');
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2)
            b.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
        return b.toString();
    }
}
