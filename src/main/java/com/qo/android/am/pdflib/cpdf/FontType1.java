/*
 * Builds the PDF objects for a simple Type1 font: a font dictionary and a separate font descriptor
 * with fixed metrics. The font dictionary holds the base font name, the resource name and
 * WinAnsiEncoding. renderToStream writes refs entry 0 as the font dictionary and entry 1 as the
 * descriptor, which is why getNumRefs returns 2.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFObject;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.render.FontObj;

import java.io.DataOutputStream;
import java.io.IOException;

class FontType1 extends BaseFont {
	FontType1(FontObj font, CpdfRender pdf) {
		super(font, pdf);
	}
	
	FontType1(String fName, float size,int weight,
            String enc, CpdfRender pdf) {
		super(fName, size, weight, enc, pdf);
	}
	
	/**
	 * Same fixed metrics as the Type0 descriptor, independent of size, weight or encoding; a new
	 * dictionary is built on each call.
	 */
	private PDFDict makeDescriptorDict() {
		PDFDict dd = new PDFDict(null);
		
		PDFObject obj = new PDFObject();
		obj.type = 5;
		obj.obj = "/FontDescriptor";
		dd.add("/Type", obj);
		
		obj.obj = "/" + getBaseFontName();
		dd.add("/FontName", obj);
		
		obj.obj = "/Normal";
		dd.add("/FontStretch", obj);
		
		obj.type = 6;
		obj.obj = "(Droid Sans Fallback)";
		dd.add("/FontFamily", obj);
		
		obj.type = 1;
		obj.intNum = 60;
		dd.add("/StemV", obj);
		
		obj.intNum = 400;
		dd.add("/FontWeight", obj);
		
		obj.intNum = 32;
		dd.add("/Flags", obj);
		
		obj.intNum = -265;
		dd.add("/Descent", obj);
		
		obj.intNum = 1042;
		dd.add("/Ascent", obj);
		
		obj.intNum = 535;
		dd.add("/XHeight", obj);
		
		obj.intNum = 714;
		dd.add("/CapHeight", obj);
		
		obj.intNum = 0;
		dd.add("/ItalicAngle", obj);
		
		PDFArray barr = new PDFArray(null);
		barr.add(-207);
		barr.add(-265);
		barr.add(1218);
		barr.add(1042);
		obj.type = 7;
		obj.obj = barr;
		dd.add("/FontBBox", obj);
		
		return dd;
	}
	
	PDFDict getAssociatedDict() {
		return makeDescriptorDict();
	}
	
	/**
	 * Returns the same name for every page; makeFontDict adds /Encoding only when this result is
	 * non-null.
	 */
	protected Object getEncodingObject(int pageNumber) {
		return "/WinAnsiEncoding";
	}
	
	@Override
	public int getNumRefs() {
		return 2;
	}
	
	@Override
	protected PDFDict makeFontDict(int pageNumber) {
		PDFDict fd = new PDFDict(null);
		
		PDFObject obj = new PDFObject();
		obj.type = 5;
		obj.obj = "/Font";
		fd.add("/Type", obj);
		
		obj.obj = "/Type1";
		fd.add("/Subtype", obj);
		
		obj.obj = "/" + getBaseFontName();
		fd.add("/BaseFont", obj);
		
		obj.obj = "/" + getRsrcName();
		fd.add("/Name", obj);
		
		Object enc = getEncodingObject(pageNumber);
		if (enc != null)
			appendToDict(fd, "/Encoding", enc);
		
		return fd;
	}

	@Override
	protected void renderToStream(int refNo, DataOutputStream dos)
			throws IOException {
		// refNo 0 builds the font dictionary for page 2 and refNo 1 the descriptor; the header
		// number and generation come from the refs entry with the same index.
		PDFDict outdict = null;
		if (refNo == 0)
			outdict = makeFontDict(2);
		else if (refNo == 1)
			outdict = getAssociatedDict();
		dos.writeBytes(Integer.toString(((PDFRef)refs.get(refNo)).getNum()));
		dos.write(' ');
		dos.writeBytes(Integer.toString(((PDFRef)refs.get(refNo)).getGen()));
		dos.writeBytes(" obj\n");
		dos.writeBytes(outdict.toString());
		dos.writeBytes("\nendobj\n");
	}
}
