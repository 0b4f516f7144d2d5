/*
 * Loads the cross-reference sections starting from the offset after the last "startxref",
 * following each trailer's /Prev to the older section. For each object number, the first section
 * read wins, and the newest trailer becomes the document trailer. fetch parses an object at its
 * recorded offset with the inner Parser and caches the result by object number, null included.
 * When the trailer names /Encrypt, the constructor tries the empty password. setPassword derives
 * the file key, after which Parser decrypts strings and wraps streams of every object except the
 * encryption dictionary.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The cross-reference table of a PDF file with classic xref sections (incremental updates are
 * followed through /Prev), the parser of its objects and the standard security handler (RC4,
 * revisions 2 and 3). Objects are fetched by reference and kept once parsed.
 */
public class XRef
{
    /**
     * Padding appended to passwords shorter than 32 bytes. It is also the data the user check
     * encrypts (revision 2) or hashes (revision 3).
     */
    private static final byte[] PAD = {
            (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
            (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
            (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
            (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A };
    /**
     * Sentinel that value returns for the null keyword and for end of input. Dictionaries drop
     * entries holding it, arrays store null in its place, and object turns it into null.
     */
    private static final Object NULL = new Object();

    private final byte[] data;
    /**
     * Maps an object number to {offset, generation}. A null value marks a free entry, so
     * containsKey still shows that a newer section already settled that number.
     */
    private final Map<Integer, int[]> entries = new HashMap<Integer, int[]>();
    /**
     * Parsed objects by number. A missing or unparsable object is cached as null, so it is not
     * parsed again until setPassword clears the cache.
     */
    private final Map<Integer, Object> cache = new HashMap<Integer, Object>();
    private PDFDict trailer;
    private int lastXRefOffset;

    private PDFDict encryptDict;
    /**
     * Number of the encryption dictionary when it is indirect, -1 otherwise; that object's strings
     * and streams are left as read.
     */
    private int encryptNum = -1;
    /**
     * Null until a password is accepted; encryptData and Parser both test it to decide whether to
     * encrypt or decrypt.
     */
    private byte[] fileKey;
    /**
     * Starts true, so a file without /Encrypt never needs a password.
     */
    private boolean passwordOk = true;

    public XRef(byte[] data) throws IOException
    {
        this.data = data;
        int sx = lastIndexOf("startxref");
        if (sx < 0)
            throw new IOException("no startxref");
        // Tokenizing starts just past the 9-byte keyword, so the first token is the offset.
        Object off = new Parser(sx + 9, -1, 0).next();
        if (!(off instanceof Integer))
            throw new IOException("bad startxref");
        lastXRefOffset = (Integer) off;
        Set<Integer> seen = new HashSet<Integer>();
        // seen stops a /Prev chain that loops back to an offset already read. The first section
        // read is the newest, so its trailer is kept.
        for (Integer pos = lastXRefOffset; pos != null && seen.add(pos);)
        {
            PDFDict section = readSection(pos);
            if (trailer == null)
                trailer = section;
            Object prev = section.get("/Prev");
            pos = prev instanceof Integer ? (Integer) prev : null;
        }
        Object enc = trailer.get("/Encrypt");
        if (enc != null)
        {
            if (enc instanceof PDFRef)
                encryptNum = ((PDFRef) enc).getNum();
            // Fetched while fileKey is still null, so the dictionary's /O and /U strings are read
            // as stored.
            encryptDict = (PDFDict) (enc instanceof PDFRef ? fetch((PDFRef) enc) : enc);
            // Tries the empty password first; if it fails, needsPassword reports true until
            // setPassword succeeds.
            passwordOk = setPassword("");
        }
    }

    private PDFDict readSection(int pos) throws IOException
    {
        Parser p = new Parser(pos, -1, 0);
        if (!"xref".equals(p.next()))
            throw new IOException("no xref table at " + pos);
        while (true)
        {
            Object t = p.next();
            // Subsections with "start count" headers repeat until the trailer keyword, whose
            // dictionary ends the section.
            if ("trailer".equals(t))
                return (PDFDict) p.object();
            int start = (Integer) t;
            int count = (Integer) p.next();
            for (int i = 0; i < count; i++)
            {
                int offset = (Integer) p.next();
                int gen = (Integer) p.next();
                Object kind = p.next();
                // Sections are read newest first, so an entry already present wins. For example,
                // if the newest section marks object 5 free and an older one gives it an offset, 5
                // stays free.
                if ("n".equals(kind) && !entries.containsKey(start + i))
                    entries.put(start + i, new int[] { offset, gen });
                else if (!entries.containsKey(start + i))
                    entries.put(start + i, null);
            }
        }
    }

    private int lastIndexOf(String s)
    {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        // Searches backwards so that the last occurrence, which belongs to the newest update, is
        // found.
        outer: for (int i = data.length - b.length; i >= 0; i--)
        {
            for (int j = 0; j < b.length; j++)
                if (data[i + j] != b[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    public PDFDict getTrailerDict()
    {
        return trailer;
    }

    /**
     * The trailer's /Size: the first object number free for new objects.
     */
    public int getNumObjects()
    {
        Object size = trailer.get("/Size");
        // Falls back to the number of table entries when /Size is missing or not an integer.
        return size instanceof Integer ? (Integer) size : entries.size();
    }

    public int getLastXRefOffset()
    {
        return lastXRefOffset;
    }

    public Object fetch(PDFRef ref)
    {
        return ref == null ? null : fetch(ref.getNum(), ref.getGen());
    }

    public Object fetch(int num, int gen)
    {
        // Uses containsKey rather than a null check, so an object cached as null is returned
        // without parsing again.
        if (cache.containsKey(num))
            return cache.get(num);
        int[] e = entries.get(num);
        Object o = null;
        if (e != null)
        {
            try
            {
                Parser p = new Parser(e[0], num, e[1]);
                // Skips the object number and generation in front of "obj"; the object is parsed
                // only when that keyword follows.
                p.next();
                p.next();
                if ("obj".equals(p.next()))
                    o = p.object();
            }
            catch (RuntimeException ex)
            {
                // A runtime error while parsing, such as a failed cast, leaves this object as
                // null.
                o = null;
            }
        }
        cache.put(num, o);
        return o;
    }

    // ---- security --------------------------------------------------------------------------

    public boolean isEncrypted()
    {
        return encryptDict != null;
    }

    /**
     * True while an encrypted file waits for its password.
     */
    public boolean needsPassword()
    {
        return !passwordOk;
    }

    /**
     * Tries the password as the user password, then as the owner password. Objects already read
     * are read again with the new key.
     */
    public boolean setPassword(String password)
    {
        if (encryptDict == null)
            return true;
        if (password == null)
            return false;
        try
        {
            // A missing /R counts as 2 and a missing /V as 0. Anything above revision 3 or /V 2 is
            // reported as a wrong password.
            int r = intOf(encryptDict.get("/R"), 2);
            int v = intOf(encryptDict.get("/V"), 0);
            if (v > 2 || r > 3)
                return false;
            byte[] pw = password.getBytes(StandardCharsets.ISO_8859_1);
            // First treats the password as the user password: derives the key and checks it
            // against /U.
            byte[] key = userKey(pw, r);
            if (!checkUser(key, r))
            {
                // The owner password decrypts /O to the user password.
                int n = keyLength(r);
                // Owner path: MD5 of the padded password, rehashed 50 times for revision 3 and cut
                // to the key length, gives the RC4 key for /O.
                byte[] h = md5(padded(pw));
                if (r >= 3)
                    for (int i = 0; i < 50; i++)
                        h = md5(h);
                byte[] okey = Arrays.copyOf(h, n);
                byte[] user = bytesOf(encryptDict.get("/O"));
                // Revision 3 decrypts /O with 20 RC4 passes, using keys XORed with 19 down to 0,
                // which undoes the order the user check encrypts in.
                if (r == 2)
                    user = rc4(okey, user);
                else
                    for (int i = 19; i >= 0; i--)
                        user = rc4(xor(okey, i), user);
                // The decrypted /O is taken as the user password and run through the user path
                // again.
                key = userKey(user, r);
                if (!checkUser(key, r))
                    return false;
            }
            fileKey = key;
            passwordOk = true;
            // Objects parsed before the key existed are dropped so they are read and decrypted
            // again; the encryption dictionary is kept, since it is never decrypted.
            Object enc = cache.get(encryptNum);
            cache.clear();
            if (encryptNum >= 0)
                cache.put(encryptNum, enc);
            return true;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    private int keyLength(int r)
    {
        // Revision 2 always uses 5 bytes. Otherwise /Length in bits is divided by 8, e.g. 128
        // gives 16 bytes, and a missing /Length gives 5.
        return r == 2 ? 5 : intOf(encryptDict.get("/Length"), 40) / 8;
    }

    private byte[] userKey(byte[] pw, int r)
    {
        MessageDigest md = md5();
        md.update(padded(pw));
        md.update(bytesOf(encryptDict.get("/O")));
        int p = intOf(encryptDict.get("/P"), 0);
        // /P is hashed as four bytes, lowest first.
        md.update(new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24) });
        md.update(fileId());
        byte[] h = md.digest();
        int n = keyLength(r);
        // Revision 3 rehashes the first n bytes 50 more times.
        if (r >= 3)
            for (int i = 0; i < 50; i++)
                h = md5(Arrays.copyOf(h, n));
        return Arrays.copyOf(h, n);
    }

    private boolean checkUser(byte[] key, int r)
    {
        byte[] u = bytesOf(encryptDict.get("/U"));
        if (r == 2)
            return Arrays.equals(rc4(key, PAD), Arrays.copyOf(u, 32));
        MessageDigest md = md5();
        md.update(PAD);
        md.update(fileId());
        byte[] h = md.digest();
        for (int i = 0; i < 20; i++)
            h = rc4(xor(key, i), h);
        // Revision 3 compares only the first 16 bytes of /U with MD5 of the padding and file ID,
        // encrypted 20 times with keys XORed with 0 to 19.
        return Arrays.equals(h, Arrays.copyOf(u, 16));
    }

    private byte[] fileId()
    {
        Object id = trailer.lookup("/ID");
        // Uses the first element of the trailer's /ID array; without one, nothing is hashed in.
        return id instanceof PDFArray ? bytesOf(((PDFArray) id).get(0)) : new byte[0];
    }

    private static byte[] padded(byte[] pw)
    {
        byte[] b = new byte[32];
        // Passwords longer than 32 bytes are cut to 32; a 5-byte password, for example, is
        // followed by the first 27 bytes of PAD.
        int n = Math.min(32, pw.length);
        System.arraycopy(pw, 0, b, 0, n);
        System.arraycopy(PAD, 0, b, n, 32 - n);
        return b;
    }

    private static byte[] xor(byte[] key, int i)
    {
        byte[] k = key.clone();
        for (int j = 0; j < k.length; j++)
            k[j] ^= i;
        return k;
    }

    private static int intOf(Object o, int def)
    {
        return o instanceof Integer ? (Integer) o : def;
    }

    private static byte[] bytesOf(Object o)
    {
        // Each char of a PDFString holds one byte, so ISO-8859-1 recovers the stored bytes;
        // anything else yields no bytes.
        return o instanceof PDFString ? ((PDFString) o).getString().getBytes(StandardCharsets.ISO_8859_1)
                : new byte[0];
    }

    private static MessageDigest md5()
    {
        try
        {
            return MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] b)
    {
        return md5().digest(b);
    }

    private static byte[] rc4(byte[] key, byte[] in)
    {
        // Key scheduling permutes 0-255 using the key bytes. The loop below then XORs each input
        // byte with the next keystream byte, so the same call both encrypts and decrypts.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++)
            s[i] = i;
        for (int i = 0, j = 0; i < 256; i++)
        {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int k = 0, i = 0, j = 0; k < in.length; k++)
        {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (in[k] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    private byte[] objectKey(int num, int gen)
    {
        MessageDigest md = md5();
        md.update(fileKey);
        // The object key is MD5 of the file key plus the low three bytes of the number and the low
        // two of the generation. It is cut to the key length plus 5, at most 16 bytes, so a 5-byte
        // file key gives 10-byte object keys.
        md.update(new byte[] { (byte) num, (byte) (num >> 8), (byte) (num >> 16), (byte) gen, (byte) (gen >> 8) });
        return Arrays.copyOf(md.digest(), Math.min(fileKey.length + 5, 16));
    }

    /**
     * Encrypts with the key of object num gen; the data as it is when the file is not encrypted.
     */
    public byte[] encryptData(byte[] buf, int num, int gen)
    {
        return fileKey == null ? buf : rc4(objectKey(num, gen), buf);
    }

    byte[] decryptData(byte[] buf, int num, int gen)
    {
        // RC4 is symmetric, so decryption reuses encryptData.
        return encryptData(buf, num, gen);
    }

    /**
     * The body of a literal string for object num gen, without its parentheses: the text as bytes
     * (UTF-16BE with a byte order mark when a char is beyond Latin-1), encrypted when the file is,
     * then escaped.
     */
    public byte[] encodeText(String text, int num, int gen) throws IOException
    {
        byte[] b;
        boolean wide = false;
        // Any char above 0xFF switches the whole text to UTF-16BE with an FE FF byte order mark;
        // otherwise each char becomes one Latin-1 byte.
        for (int i = 0; i < text.length(); i++)
            wide |= text.charAt(i) > 0xFF;
        if (wide)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(0xFE);
            bos.write(0xFF);
            bos.write(text.getBytes(StandardCharsets.UTF_16BE));
            b = bos.toByteArray();
        }
        else
            b = text.getBytes(StandardCharsets.ISO_8859_1);
        b = encryptData(b, num, gen);
        // Escaping comes after encryption, since encrypted bytes may include parentheses,
        // backslashes or control bytes.
        return PDFString.escape(new String(b, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- parser ----------------------------------------------------------------------------

    /**
     * Reads objects from a position of the file. Strings and streams are decrypted with the key of
     * object num gen (num -1: not in an object).
     */
    private class Parser extends Lexer
    {
        private final int num, gen;

        Parser(int pos, int num, int gen)
        {
            super(XRef.this.data, pos);
            this.num = num;
            this.gen = gen;
        }

        @Override
        String decrypt(String s)
        {
            // Left as read when no key is set, outside any object (as in trailers), or inside the
            // encryption dictionary.
            if (fileKey == null || num < 0 || num == encryptNum)
                return s;
            byte[] b = decryptData(s.getBytes(StandardCharsets.ISO_8859_1), num, gen);
            return new String(b, StandardCharsets.ISO_8859_1);
        }

        Object object()
        {
            Object o = value(next());
            return o == NULL ? null : o;
        }

        private Object value(Object t)
        {
            if ("<<".equals(t))
            {
                PDFDict dict = new PDFDict(XRef.this);
                // The loop stops at ">>" or end of input. A null value is dropped, so the key is
                // absent rather than mapped to null.
                for (Object k = next(); k != null && !">>".equals(k); k = next())
                {
                    Object v = value(next());
                    if (v != NULL)
                        dict.put((String) k, v);
                }
                // After a dictionary, peeks for "stream"; if it is absent, pos is rewound so that
                // the token stays unread.
                int mark = pos;
                if ("stream".equals(next()))
                    return stream(dict);
                pos = mark;
                return dict;
            }
            if ("[".equals(t))
            {
                PDFArray array = new PDFArray(XRef.this);
                for (Object e = next(); e != null && !"]".equals(e); e = next())
                {
                    Object v = value(e);
                    array.add(v == NULL ? null : v);
                }
                return array;
            }
            if (t instanceof Integer)
            {
                // An integer may start "num gen R", so two tokens are read ahead. Unless they are
                // an integer and R, pos is rewound and the integer is returned alone. "[1 2 3]"
                // gives three integers, while "[1 0 R]" gives one reference.
                int mark = pos;
                Object g = next();
                if (g instanceof Integer && "R".equals(next()))
                    return new PDFRef((Integer) t, (Integer) g);
                pos = mark;
                return t;
            }
            if ("true".equals(t) || "false".equals(t))
                return Boolean.valueOf((String) t);
            if (t == null || "null".equals(t))
                return NULL;
            return t;
        }

        private PDFStream stream(PDFDict dict)
        {
            // The end of line after "stream" (CR LF, LF or CR) is skipped before the data starts.
            if (peek() == 13)
                pos++;
            if (peek() == 10)
                pos++;
            // An indirect /Length is fetched through a separate Parser, which leaves this parser's
            // pos unchanged.
            Object l = dict.lookup("/Length");
            int len = l instanceof Integer ? (Integer) l : -1;
            // /Length is trusted only when it fits in the file and "endstream" follows it.
            // Otherwise the data runs to the next "endstream", or the end of the file, minus
            // trailing line-end bytes.
            if (len < 0 || pos + len > data.length || !followedByEndstream(pos + len))
            {
                int end = indexOf("endstream", pos);
                len = (end < 0 ? data.length : end) - pos;
                while (len > 0 && (data[pos + len - 1] == 10 || data[pos + len - 1] == 13))
                    len--;
            }
            byte[] raw = Arrays.copyOfRange(data, pos, pos + len);
            pos += len;
            // Inside an object of an encrypted file, except the encryption dictionary, a stream
            // becomes a DecryptStream that decrypts on first read.
            PDFStream s = fileKey != null && num >= 0 && num != encryptNum ? new DecryptStream(dict, raw, XRef.this, num, gen)
                    : new PDFStream(dict, raw);
            Object filter = dict.lookup("/Filter");
            // A one-element filter array counts as that filter. Only /FlateDecode is decoded; any
            // other filter leaves the bytes as stored or decrypted.
            if (filter instanceof PDFArray && ((PDFArray) filter).getLength() == 1)
                filter = ((PDFArray) filter).get(0);
            return "/FlateDecode".equals(filter) ? new FastFlateStream(s) : s;
        }

        private boolean followedByEndstream(int at)
        {
            // Peeks with the shared lexer and restores pos afterwards, so the check consumes
            // nothing.
            int save = pos;
            pos = at;
            boolean ok = "endstream".equals(next());
            pos = save;
            return ok;
        }

        private int indexOf(String s, int from)
        {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            outer: for (int i = from; i <= data.length - b.length; i++)
            {
                for (int j = 0; j < b.length; j++)
                    if (data[i + j] != b[j])
                        continue outer;
                return i;
            }
            return -1;
        }
    }
}
