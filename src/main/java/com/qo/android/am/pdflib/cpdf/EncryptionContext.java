/*
 * Binds an XRef to one object's number and generation so that bytes and strings written for that
 * object pass through the xref's encryptData and encodeText with those two keys. The write methods
 * wrap text in parentheses as PDF literal strings.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.XRef;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;

public class EncryptionContext
{
	private XRef _xref;
	private int _num;
	private int _gen;
	
	EncryptionContext(XRef xref, int num, int gen)
	{
		_xref = xref;
		_num = num;
		_gen = gen;
	}

    public byte[] encryptData(byte buf[])
    {
		return _xref.encryptData(buf, _num, _gen);
    }
    
    public XRef getXRef() {return _xref;}

    public boolean isEncrypting() {return _xref.isEncrypted();}
    
    /**
     * The date is encrypted only when the xref reports encryption; otherwise the platform-default
     * bytes of the text are used. If the call inside the try throws IOException, "()" is written
     * to out instead.
     */
    public void writePdfLongDate(long dt, DataOutput out)
		throws IOException
    {
    	byte[] parens = new byte[] {'(',')'};
    	ByteArrayOutputStream array = new ByteArrayOutputStream();
		try
		{
	        String text = PdfUtils.longToPdfDate(dt);
			array.write(parens[0]);
	    	if(_xref.isEncrypted())
	    		array.write(_xref.encodeText(text, _num, _gen));
	    	else
	    		array.write(text.getBytes());
	    	array.write(parens[1]);
			out.write(array.toByteArray());
		}
		catch (IOException e)
		{
			out.write(parens);
		}
    }
    
    /**
     * Unlike writePdfLongDate, this always passes the text through encodeText, whether or not
     * encryption is on.
     */
    public void writePdfString(String str, DataOutput out)
		throws IOException
    {
    	byte[] parens = new byte[] {'(',')'};
    	ByteArrayOutputStream array = new ByteArrayOutputStream();
		try
		{
			array.write(parens[0]);
	    	array.write(_xref.encodeText(str, _num, _gen));
	    	array.write(parens[1]);
			out.write(array.toByteArray());
		}
		catch (IOException e)
		{
			out.write(parens);
		}
    }
}
