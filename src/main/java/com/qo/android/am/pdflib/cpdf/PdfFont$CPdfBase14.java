package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.GfxFont;

class PdfFont$CPdfBase14 extends PdfFont {
	/**
	 * longNames and shortNames are index-aligned. getBase14Id returns an index that is valid in
	 * both arrays.
	 */
	private static String[] longNames = {"Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
			"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
			"Times", "Times-Bold", "Times-Italic", "Times-BoldItalic",
			"Symbol", "ZapfDingbats"};
	public static String[] shortNames = {"Cour", "CoBl", "CoOb", "CoBO", "Helv", "HeBl",
			"HeOb", "HeBO", "Times", "TiBl", "TiIt", "TiBI", "Symb", "ZaDb"};
	/**
	 * Each group gives a start code and glyph names assigned to consecutive codes. The string is
	 * parsed by createDiffsArray, so a single space must separate groups.
	 */
	private static String differences =
			"24/breve/caron/circumflex/dotaccent/hungarumlaut" +
					"/ogonek/ring/tilde" +
					" 39/quotesingle" +
					" 96/grave" +
					" 128/bullet/dagger/daggerdbl/ellipsis/emdash/endash/florin" +
					"/fraction/guilsinglleft/guilsinglright/minus/perthousand" +
					"/quotedblbase/quotedblleft/quotedblright" +
					"/quoteleft/quoteright/quotesinglbase/trademark" +
					"/fi/fl/Lslash/OE/Scaron/Ydieresis/Zcaron/dotlessi/lslash" +
					"/oe/scaron/zcaron" +
					" 160/Euro" +
					" 164/currency" +
					" 166/brokenbar" +
					" 168/dieresis/copyright/ordfeminine" +
					" 172/logicalnot/.notdef/registered/macron/degree/plusminus" +
					"/twosuperior/threesuperior/acute/mu" +
					" 183/periodcentered/cedilla/onesuperior/ordmasculine" +
					" 188/onequarter/onehalf/threequarters" +
					" 192/Agrave/Aacute/Acircumflex/Atilde/Adieresis/Aring/AE" +
					"/Ccedilla/Egrave/Eacute/Ecircumflex/Edieresis" +
					"/Igrave/Iacute/Icircumflex/Idieresis/Eth/Ntilde" +
					"/Ograve/Oacute/Ocircumflex/Otilde/Odieresis/multiply" +
					"/Oslash/Ugrave/Uacute/Ucircumflex/Udieresis/Yacute/Thorn" +
					"/germandbls/agrave/aacute/acircumflex/atilde/adieresis/aring" +
					"/ae/ccedilla/egrave/eacute/ecircumflex/edieresis" +
					"/igrave/iacute/icircumflex/idieresis/eth/ntilde/ograve" +
					"/oacute/ocircumflex/otilde/odieresis/divide" +
					"/oslash/ugrave/uacute/ucircumflex/udieresis/yacute/thorn/ydieresis";

	PdfFont$CPdfBase14(GfxFont aFont, float aSize, int aColor, CpdfRender aRender) {
		super(aFont, aSize, aColor, aRender);
	}

	PdfFont$CPdfBase14(String aName, float aSize, int aColor, CpdfRender aRender) {
		super(aName, aSize, aColor, aRender);
	}

	/**
	 * Short names are checked first. "Times" is at index 8 in both arrays. Returns -1 for any
	 * other name.
	 */
	static int getBase14Id(String aName) {
		int i = 0;
		for (String t : shortNames) {
			if (t.equals(aName)) return i;
			i++;
		}

		i = 0;
		for (String t : longNames) {
			if (t.equals(aName)) return i;
			i++;
		}

		return -1;
	}

	@Override
	String getDifferences() {
		// Symbol and ZapfDingbats keep their built-in encoding.
		if (shortName.equals("Symb") || shortName.equals("ZaDb")) return null;

		return differences;
	}

	@Override
	String getLongName() {
		int i = 0;
		for (String t : shortNames) {
			if (t.equals(shortName)) return longNames[i];
			i++;
		}

		// An unrecognised short name falls back to Helvetica.
		return longNames[4];
	}
}
