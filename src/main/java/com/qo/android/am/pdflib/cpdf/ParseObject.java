/*
 * Wraps objects read by the pdf library (booleans, integers, floats, strings, arrays,
 * dictionaries, streams and references) in a tree of ParseObject nodes that can be edited and
 * written back as PDF syntax. createObject picks a subclass by runtime type, and the array and
 * dictionary constructors call it again for every child, so one call converts a whole nested
 * structure; references stay as number/generation pairs and are not followed. Each subclass writes
 * its own syntax in writePdf and passes the EncryptionContext down, so strings and stream bytes
 * can be encrypted as they are written. Names are stored without their leading slash, and the
 * slash is added back on output.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.DecryptStream;
import com.qo.android.am.pdflib.pdf.FastFlateStream;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFStream;
import com.qo.android.am.pdflib.pdf.PDFString;
import com.qo.android.am.pdflib.pdf.WrapDecryptStream;
import com.qo.android.am.pdflib.pdf.WrapFastFlateStream;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ParseObject
{
    /**
     * The library object this node was built from; null for nodes built directly from values, such
     * as ParseArray(children), ParseInteger(long) or ParseStream(null).
     */
    Object xpdfObj;
    ParseObject(Object xpdfObj) 
    {
      this.xpdfObj = xpdfObj;
    }
    
    public static ParseObject createObject(Object xpdfObj)
    {
      // Stays null for any type not matched below, including a null argument, so callers and
      // container constructors can receive null.
      ParseObject obj = null;
      if (xpdfObj instanceof Boolean)
      {
        obj = new ParseBoolean(xpdfObj);
      }
      else if (xpdfObj instanceof Integer || xpdfObj instanceof Long)
      {
        obj = new ParseInteger(xpdfObj);
      }
      else if (xpdfObj instanceof Float || xpdfObj instanceof Double)
      {
        obj = new ParseFloat(xpdfObj);
      }
      else if (xpdfObj instanceof String || xpdfObj instanceof PDFString)
      {
        String text = (xpdfObj instanceof PDFString)?((PDFString)xpdfObj).getString():(String)xpdfObj;
        // Only a plain Java String starting with '/' becomes a name, so "/Type" gives a ParseName
        // with text "Type"; a PDFString is always a string, even if its text begins with '/'.
        obj = (xpdfObj instanceof String && text.charAt(0) == '/')?new ParseName(text):new ParseString(text);
      } 
      else if (xpdfObj instanceof PDFArray || xpdfObj instanceof PDFDict)
      {
        obj = ParseContainer.createObject(xpdfObj);
      }
      else if (xpdfObj instanceof PDFStream)
      {
        PDFStream stream = (PDFStream)xpdfObj;
        // Fast-flate and decrypting streams are put inside wrapper classes first; the wrappers are
        // still PDFStreams, so ParseStream handles every case the same way.
        if (stream instanceof FastFlateStream)
        {
          stream = new WrapFastFlateStream((FastFlateStream)stream);
        }
        else if (stream instanceof DecryptStream)
        {
          stream = new WrapDecryptStream((DecryptStream)stream);
        }
        obj = new ParseStream(stream);  // they are all PDFStreams
      }
      else if (xpdfObj instanceof PDFRef)
      {
        obj = new ParseIndirect(xpdfObj);
      }
      return obj;
    }


    Object getXpdfObj()
    {
      return xpdfObj;
    }

    @Override
    public String toString()
    {
      return xpdfObj.toString();
    }
    
  public abstract void writePdf(DataOutput outp, EncryptionContext enc) throws IOException;
  
  public static class ParseArray extends ParseContainer
    {
    /**
     * Holds the ParseObject children in the order they were added, which is also the order they
     * are written.
     */
    List elements = new ArrayList();
  
    ParseArray(Object xpdfObj) 
    {
      super(xpdfObj);
      if (xpdfObj instanceof PDFArray)
      {  
        PDFArray xDict = (PDFArray)xpdfObj;
        for (int i = 0; i < xDict.getLength(); i++) 
        {
          // Each element is converted recursively, so nested arrays and dictionaries become
          // ParseArray and ParseDictionary nodes.
          ParseObject child = ParseObject.createObject(xDict.getNF(i));
          addChild(null, child);
        }
      }
    }
    ParseArray(ParseObject[] children) 
    {
      super(null);
      for (ParseObject child: children)
      {  
        addChild(null, child);
      }
    }
    
    /**
     * Arrays have no keys, so the key is ignored and the child is appended at the end.
     */
    void addChild(ParseName key, ParseObject child)
    {
      elements.add(child);

    }
    ParseObject get(int index)
    {
      return (ParseObject)elements.get(index);
    }
    public Iterator iterator()
    {
      return elements.iterator();
    }
    void remove(int index)
    {
      elements.remove(index);
    }
    void set(int index, ParseObject value)
    {
      elements.set(index, value);
    }
    int size()
    {
      return elements.size();
    }
    public String toString()
    { 
      return PdfUtils.Separator.wrap("[", "]", elements, ", ");
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      outp.writeBytes("[");
      for (int i = 0; i < elements.size(); i++) 
      {
        ParseObject obj = (ParseObject)elements.get(i);
        // A space goes only between elements, so three integers are written as [1 2 3] with no
        // padding inside the brackets.
        if (i > 0) 
        {
          outp.write(' ');
        }
        obj.writePdf(outp, enc);
      }
      outp.writeBytes("]");
    }
  }
  
   public static class ParseBoolean extends ParseObject
  {
    /**
     * Left false when the source is not a Boolean.
     */
    boolean value;
    
    ParseBoolean(Object xpdfObj) 
    {
      super(xpdfObj);
      if (xpdfObj instanceof Boolean)
      {
        value = (Boolean)xpdfObj;
      }
    }
    boolean isClear()
    {
      return !value;
    }
    boolean isSet()
    {
      return value;
    }
    public String toString()
    {
      return value?"true":"false";
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      outp.writeBytes(value?"true":"false");      
    }
  }
  
  public static abstract class ParseContainer extends ParseObject implements Iterable
  {
    ParseContainer(Object xpdfObj) 
    {
      super(xpdfObj);
    }

    public static ParseObject createObject(Object xpdfObj)
    {
      if (xpdfObj instanceof PDFArray)
      {
        return new ParseArray(xpdfObj);
      }
      else if (xpdfObj instanceof PDFDict)
      {
        return new ParseDictionary(xpdfObj);
      }
      // Any other input gives null instead of an exception.
      return null;
    }


    /**
     * Dictionaries use the key to store the child; arrays ignore it.
     */
    abstract void addChild(ParseName key, ParseObject child);
    abstract int size();
  }
  
  public static class ParseDictionary extends ParseContainer
    {
    /**
     * Keyed by the name text without its slash; because this is a HashMap, entries are iterated
     * and written in hash order, not in source order.
     */
    Map map = new HashMap();
  
    ParseDictionary(Object xpdfObj) 
    {
      super(xpdfObj);
      if (xpdfObj instanceof PDFDict)
      {  
        PDFDict xDict = (PDFDict)xpdfObj;
        for (String key: (Set<String>)xDict.keySet()) 
        {
          ParseName name = new ParseName(key);
          ParseObject child = ParseObject.createObject(xDict.get(key));
          addChild(name, child);
        }
      }
    }
    void addChild(ParseName key, ParseObject child)
    {
      // The key is dereferenced here, so dictionaries need a non-null key.
      map.put(key.text, child);
    }
    Iterable entries()
    {
      return map.entrySet();
    }
    ParseObject getValue(String key)
    {
      // Passing the key through ParseName removes any leading slash, so "/Length" and "Length"
      // find the same entry.
      ParseName name = new ParseName(key);
      return (ParseObject)map.get(name.text);
    }
    public Iterator iterator()
    {
      return map.values().iterator();
    }
    Iterable keys()
    {
      return map.keySet();
    }
    void removeValue(String key)
    {
      ParseName name = new ParseName(key);
      map.remove(name.text);
    }
    void setValue(String key, ParseObject value)
    {
      ParseName name = new ParseName(key);
      map.put(name.text, value);
    }
    int size()
    {
      return map.size();
    }
    public String toString()
    { 
      StringBuffer buf = new StringBuffer("{");
      PdfUtils.Separator sep = new PdfUtils.Separator(", ");
      for (String key: (Set<String>)map.keySet()) 
      {
        buf.append(sep);
        buf.append(key);
        buf.append(":");
        buf.append(((ParseObject)map.get(key)).toString());
      }
      buf.append("}");
      return buf.toString();
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      outp.writeBytes("<<");
      for (String str: (Set<String>)map.keySet()) 
      {
        // Each key is rebuilt as a ParseName so it is written with its slash and encoded. Nothing
        // is written between one value and the next key, because the key's '/' already separates
        // them: Type=/Page, Count=3 becomes <</Type /Page/Count 3 >>.
        ParseName key = new ParseName(str);
        key.writePdf(outp, enc);
        outp.writeBytes(" ");
        ParseObject obj = (ParseObject)map.get(str);
        obj.writePdf(outp, enc);
      }
      outp.writeBytes(" >>");      
    }
  }
  
  public static class ParseIndirect extends ParseObject
  {
    /**
     * Both stay zero unless they come from a PDFRef or are set through set().
     */
    int num, gen;
    
    ParseIndirect(Object xpdfObj) 
    {
      super(xpdfObj);
      if (xpdfObj instanceof PDFRef)
      {
        num = ((PDFRef)xpdfObj).getNum();
        gen = ((PDFRef)xpdfObj).getGen();
      }
    }

    int getGen()
    {
      return gen;
    }
    int getNum()
    {
      return num;
    }
    void set(int num, int gen)
    {
      this.num = num;
      this.gen = gen;
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      // Writes a reference such as "12 0 R" for object 12, generation 0.
      outp.writeBytes(String.format("%d %d R", num, gen));
    }
    
    /**
     * Writes the "num gen obj" header, lets the callback write the body, then ends the body with a
     * newline before endobj.
     */
    public void writePdfDefine(DataOutput outp, EncryptionContext enc, WriteBody func) throws IOException
    {
      outp.writeBytes(String.format("%d %d obj\n", num, gen));
      func.writeBody(outp, enc);
      outp.writeBytes("\nendobj\n");
    }
    
    public void writePdfDefine(DataOutput outp, EncryptionContext enc, ParseObject obj) throws IOException
    {
      outp.writeBytes(String.format("%d %d obj\n", num, gen));
      obj.writePdf(outp, enc);
      // A stream already ends with a newline after endstream, so the extra newline is added only
      // for other objects.
      if (!(obj instanceof ParseStream))
      {
        outp.write('\n');
      }
      outp.writeBytes("endobj\n");
    }
  }
  
  
  public static class ParseInteger extends ParseObject
  {
    /**
     * Stored as long so that both Integer and Long sources fit without loss.
     */
    long value;
    
    ParseInteger(Object xpdfObj) 
    {
      super(xpdfObj);
      if (xpdfObj instanceof Integer)
      {
        value = ((Integer)xpdfObj).intValue();
      }
      else if (xpdfObj instanceof Long)
      {
        value = ((Long)xpdfObj).longValue();
      }
    }
    ParseInteger(long value) 
    {
      super(null);
      this.value = value;
    }
    long getInt()
    {
      return value;
    }
    public String toString()
    {
      return Long.toString(value);
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      outp.writeBytes(Long.toString(value));      
    }
  }
  
  public static class ParseName extends ParseString
  {
    ParseName(Object xpdfObj) 
    {
      super(xpdfObj);
      // Removes one leading slash, so the text must not be empty.
      if (text.charAt(0) == '/')
        text = text.substring(1);
    }
    
    /**
     * These overloads are chosen by the argument's static type; a ParseName compared through
     * Object uses ParseString.equals instead.
     */
    boolean equals(ParseName name)
    {
      return (name == null)?false:text.equals(name.text);
    }
    boolean equals(String str)
    {
      boolean result = false;
      if (str != null) {
	      // Accepts the name with or without its slash, so "/Page" and "Page" both match text
	      // "Page".
	      if (str.charAt(0) == '/')
	      {
	        str = str.substring(1);
	      }
	      result = text.equals(str);
      }

      return result;
    }
    public String getName()
    {
      return "/" + getString();
    }
    public int hashCode()
    {
      return text.hashCode();
    }
    public String toString()
    {
      return getName();
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      // The stored text has no slash, so it is added here in front of the encoded text.
      outp.writeBytes("/" + PdfUtils.encodeName(text));
    }
  }
  
  public static class ParseStream extends ParseObject
  {
    /**
     * Raw bytes as read from the source stream; null when /Length is missing or not a positive
     * Integer.
     */
    byte[] streamData;
    ParseDictionary streamMap;
    long readLen = 0;
    
    ParseStream(Object xpdfObj) 
    {
      super(xpdfObj);
      if (xpdfObj == null)
      {
        streamMap = new ParseDictionary(null);
      }
      else if (xpdfObj instanceof PDFStream)
      {
        PDFStream xpdfStream = (PDFStream)xpdfObj;
        streamMap = new ParseDictionary(xpdfStream.getDict());
        // read stream data
        Object xpdfLength = xpdfStream.getDict().lookup("/Length");
        int streamLen = 0;
        if (xpdfLength instanceof Integer)
        {
          streamLen = (Integer)xpdfLength;
        }
        if (streamLen > 0)
        {
          streamData = new byte[streamLen];
          try
          {
            xpdfStream.read(streamData, 0, streamLen);
          }
          catch (IOException ex)
          {
            // Turns the checked IOException into an unchecked one, so the constructor and
            // createObject do not have to declare it.
            throw new IllegalStateException("Cannot read stream data", ex);
          }
        }
      }
    }
    byte[] getData()
    {
      return streamData;
    }
    ParseDictionary getDictionary()
    {
      return streamMap;
    }
    void setData(byte[] data)
    {
      streamData = data;
    }

    public String toString()
    { 
      String text = null;
      try
      {
        // Returns null when there is no data or when decoding fails, because the exception is
        // swallowed.
        if (streamData != null && streamData.length > 0)
          text = new String(streamData, "UTF-8").toString();
      }
      catch (Exception ex)
      { }
      return text; 
    }
    
    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      // enc is dereferenced here, so streams need a non-null context, whereas ParseString accepts
      // null.
      if (enc.isEncrypting())
      {
        // The encrypted bytes replace streamData, and /Length is updated before the dictionary is
        // written so it matches what follows: 100 plain bytes that encrypt to 112 give /Length
        // 112.
        streamData = enc.encryptData(streamData);
        streamMap.setValue("/Length", new ParseInteger(streamData.length));
      }
      streamMap.writePdf(outp, enc);
      // Produces the layout "<<dict>>\nstream\nbytes\nendstream\n".
      outp.writeBytes("\nstream\n");
      outp.write(streamData, 0, streamData.length);
      outp.writeBytes("\nendstream\n");
    }
  }
  
  public static class ParseString extends ParseObject
  {
    String text;
    
    ParseString(Object xpdfObj) 
    {
      super(xpdfObj);
      if (xpdfObj instanceof String)
      {
        text = (String)xpdfObj;
      }
      else if (xpdfObj instanceof PDFString)
      {
        text = ((PDFString)xpdfObj).getString();
      }
    }
    public boolean equals(Object other)
    {
      // True only when the other object is a String with the same text.
      return (other instanceof String)?text.equals(other):false;
    }
    public String getString()
    {
      return text;
    }
    public void setString(String str)
    {
      text = str;
    }
    public String toString()
    {
      return text;
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      // With a context, the context writes the string itself; without one, the text is encoded by
      // PdfUtils.encodeText and written as is.
      if (enc != null)
        enc.writePdfString(text, outp);
      else
        outp.writeBytes(PdfUtils.encodeText(text, null, false));
    }
  }

  /**
   * Writes the body of an indirect object, for ParseIndirect.writePdfDefine.
   */
  public interface WriteBody
  {
    /**
     * Called by writePdfDefine between the "num gen obj" header and the line that ends the object.
     */
    void writeBody(DataOutput outp, EncryptionContext enc) throws IOException;
  }

  public static class ParseFloat extends ParseObject
  {
    double value;

    ParseFloat(Object xpdfObj)
    {
      super(xpdfObj);
      // The source must be a Number, since it is cast without a check.
      value = ((Number)xpdfObj).doubleValue();
    }
    public String toString()
    {
      // Narrows the value to float and passes 5 as the second argument to PdfUtils.fltToNumberStr.
      return PdfUtils.fltToNumberStr((float)value, 5);
    }

    @Override
    public void writePdf(DataOutput outp, EncryptionContext enc) throws IOException
    {
      // Writes exactly the same text that toString returns.
      outp.writeBytes(toString());
    }
  }
}
