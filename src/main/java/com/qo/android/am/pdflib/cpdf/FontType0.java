/*
 * Builds the PDF objects for a composite font whose descendant is a CID font named
 * DroidSansFallback. There are four objects: a top font dictionary, the descendant font
 * dictionary, a font descriptor and a /W width array. When makeFontDict is called for page 1, the
 * descendant, descriptor and widths are nested inline. For any other page the dictionaries point
 * at entries of refs instead: index 1 for the descendant, 2 for the descriptor and 3 for the
 * widths. renderToStream writes each object under the number and generation of the refs entry with
 * the same index, so getNumRefs must stay at 4 and these indices must stay in step.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFObject;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFString;
import com.qo.android.am.pdflib.render.FontObj;

import java.io.DataOutputStream;
import java.io.IOException;

class FontType0 extends BaseFont {
	/**
	 * Width table used only when encoding is exactly UniJIS-UCS2-H, in the start[w1 w2 ...] form
	 * that makeWidthsArray reads.
	 */
	private static String DroidSansFallbackJWidths = "1[261 269 402 644 550 824 703 226 300 300 550 550 250 320 269 375 550 550 550 550 550 550 550 550 550 550 269 269 550 550 550 425 867 609 621 601 683 527 492 691 703 339 269 578 492 871 730 742 578 742 589 519 519 699 566 882 546 527 539 304] 62[304 531 410 578 531 585 464 585 535 328 519 589 257 257 496 257 894 589 578 585 585 398 453 339 589 480 746 500 488 441 355 550 355 550] 97[375] 101[269] 107[550] 117[269] 126[425] 129[410] 134[207] 139[851 332] 142[742] 144[351 832] 148[578] 150[601 320] 154[832] 157[332 332] 160[332 738 738 738] 179[683] 192[578 531 531] 200[535 535 535] 204[257 257] 208[578] 210[578 578] 216[589 589] 219[589] 221[585] 645[578] 647[578] 694[550 550 550] 707[429] 720[484] 778[656]";
	/**
	 * Width table used for every other encoding, in the same form.
	 */
	private static String DroidSansFallbackKWidths = "1[261 269 402 644 550 824 703 226 300 300 550 550 250 320 269 375 550 550 550 550 550 550 550 550 550 550 269 269 550 550 550 425 867 609 621 601 683 527 492 691 703 339 269 578 492 871 730 742 578 742 589 519 519 699 566 882 546 527 539 304 375 304 531 410 578 531 585 464 585 535 328 519 589 257 257 496 257 894 589 578 585 585 398 453 339 589 480 746 500 488 441 355 550 355 550] 107[578] 130[550 550 550] 138[429] 155[484] 199[578] 206[207] 208[269 425] 214[550] 244[656] 666[851 683 332] 673[742] 675[351 578] 748[738] 751[738 738] 757[832] 759[578] 766[578] 768[601 585] 842[332 332 332]";

	FontType0(FontObj font, CpdfRender pdf) {
		super(font, pdf);
	}
	
	FontType0(String fName, float size,int weight,
            String enc, CpdfRender pdf) {
		super(fName, size, weight, enc, pdf);
	}
	
	/**
	 * Line spacing is the font height, whatever the page.
	 */
	@Override
	int getLineSpacing(int pageNumber) {
		return getFontHeight();
	}
	
	@Override
	public int getNumRefs() {
		return 4;
	}
	
	/**
	 * Joins name and encoding, so a font named F1 with encoding UniJIS-UCS2-H gives
	 * F1-UniJIS-UCS2-H; one name used with two encodings yields two resource names.
	 */
	@Override
	String getRsrcName() {
		return name + "-" + encoding;
	}
	
	@Override
	protected String getSubtype() {
		return "Type0";
	}
	
	@Override
	protected PDFDict makeFontDict(int pageNumber) {
		PDFDict fd = new PDFDict(null);
		
		PDFObject obj = new PDFObject();
		obj.type = 5;
		obj.obj = "/Font";
		fd.add("/Type", obj);
		
		obj.obj = "/Type0";
		fd.add("/Subtype", obj);

		obj.obj = "/DroidSansFallback";
		fd.add("/BaseFont", obj);

		// The CMap name is the encoding string with a leading slash added.
		obj.obj = "/" + encoding;
		fd.add("/Encoding", obj);
		
		PDFArray arr = makeDescendantArray(pageNumber);
		appendToDict(fd, "/DescendantFonts", arr);
		
		return fd;
	}

	private PDFArray makeDescendantArray(int pageNumber) {
		PDFArray ret = new PDFArray(null);
		// Page 1 gets the whole descendant dictionary inline; other pages get refs entry 1, which
		// renderToStream writes out as that dictionary.
		if (pageNumber == 1) {
			PDFDict dd = makeDescendantDict(pageNumber);
			ret.add(dd);
		}
		else {
			Object firstref = refs.get(1);
			ret.add(firstref);
		}
		return ret;
	}

	private PDFDict makeDescendantDict(int pageNumber) {
		PDFDict dd = new PDFDict(null);
		
		PDFObject obj = new PDFObject();
		obj.type = 5;
		obj.obj = "/Font";
		dd.add("/Type", obj);

		obj.obj = "/CIDFontType0";
		dd.add("/Subtype", obj);
		
		obj.obj = "/DroidSansFallback";
		dd.add("/BaseFont", obj);
		
		obj.type = 1;
		obj.intNum = 1000;
		dd.add("/DW", obj);
		
		PDFDict csi = new PDFDict(null);
		
		obj.type = 1;
		obj.intNum = 4;
		csi.add("/Supplement", obj);
		
		// Only the exact encoding UniJIS-UCS2-H selects Japan1; any other string, including an
		// unknown one, falls to Korea1, matching the width table choice in makeWidthsArray.
		obj.type = 6;
		if (encoding.equals("UniJIS-UCS2-H"))
			obj.obj = new PDFString("Japan1");
		else
			obj.obj = new PDFString("Korea1");
		csi.add("/Ordering", obj);
		
		obj.type = 6;
		obj.obj = new PDFString("Adobe");
		csi.add("/Registry", obj);
		
		obj.type = 8;
		obj.obj = csi;
		dd.add("/CIDSystemInfo", obj);
		
		// As with the descendant array, page 1 nests the descriptor and widths directly and other
		// pages use refs entries 2 and 3.
		Object fdd = null;
		if (pageNumber == 1)
			fdd = makeDescriptorDict();
		else
			fdd = refs.get(2);
		appendToDict(dd, "/FontDescriptor", fdd);
		
		Object warray = null;
		if (pageNumber == 1)
			warray = makeWidthsArray();
		else
			warray = refs.get(3);
		appendToDict(dd, "/W", warray);
		
		return dd;
	}

	/**
	 * The metrics are fixed values that do not depend on size, weight or encoding; FontType1
	 * builds an identical descriptor.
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

	// Parses a width table of the form "start[w1 w2 ...] ..." into a /W array;
	// numbers outside brackets go to the outer array, bracketed groups become nested arrays.
	private PDFArray makeWidthsArray() {
		PDFArray warray = new PDFArray(null);
		String p = null;
		if (encoding.equals("UniJIS-UCS2-H"))
			p = DroidSansFallbackJWidths;
		else
			p = DroidSansFallbackKWidths;
		
		// parr is the array that receives numbers: the outer array outside brackets, a fresh
		// nested array inside them. Groups must not nest, because a second '[' would replace the
		// open group before it is added.
		PDFArray parr = warray;
		int i = 0;
		while (i < p.length()) {
			char ch = p.charAt(i);
			if (ch == '[') {
				parr = new PDFArray(null);
				++i;
			}
			else if (ch == ']') {
				warray.add(parr);
				parr = warray;
				++i;
			}
			else if (ch == ' ')
				++i;
			else {
				// A number ends at the first space or bracket after it, or at the end of the
				// string. Tracing 5[10 20]: at index 0 the bracket at 1 ends 5, which goes to the
				// outer array; 10 ends at the space at 4; 20 ends at the bracket at 7. That
				// bracket then adds the group, giving [5 [10 20]]. Any character other than
				// digits, '-', spaces and brackets makes parseInt throw NumberFormatException.
				int sind = p.indexOf(' ', i);
				if (sind == -1)
					sind = p.length();
				int lind = p.indexOf('[', i);
				if (lind == -1)
					lind = p.length();
				int rind = p.indexOf(']', i);
				if (rind == -1)
					rind = p.length();
				int e = Math.min(sind, Math.min(lind, rind));
				parr.add(Integer.parseInt(p.substring(i, e)));
				i = e;
			}
		}
		
		return warray;
	}

	@Override
	protected void renderToStream(int refNo, DataOutputStream dos)
			throws IOException {
		Object outobj = null;
		// refNo picks which of the four objects to build; passing page 2 makes the font and
		// descendant dictionaries point at the other objects through refs instead of nesting them.
		if (refNo == 0)
			outobj = makeFontDict(2);
		else if (refNo == 1)
			outobj = makeDescendantDict(2);
		else if (refNo == 2)
			outobj = makeDescriptorDict();
		else if (refNo == 3)
			outobj = makeWidthsArray();
		// The header is written as number, space, generation, then obj, so each refs entry used
		// here must be a PDFRef.
		dos.writeBytes(Integer.toString(((PDFRef)refs.get(refNo)).getNum()));
		dos.write(' ');
		dos.writeBytes(Integer.toString(((PDFRef)refs.get(refNo)).getGen()));
		dos.writeBytes(" obj\n");
		dos.writeBytes(outobj.toString());
		dos.writeBytes("\nendobj\n");
	}
}
