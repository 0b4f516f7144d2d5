/*
 * Builds the FontObj used to draw text on the canvas for one font at one size and colour, and
 * answers metric questions (ascent, glyph widths, text width, line spacing) from it. A font comes
 * either from a parsed PDF font dictionary or from a name alone, in which case a Type1 dictionary
 * is built for it. createInstance picks the CPdfBase14 subclass when the name matches a standard
 * short or long name; that subclass adds a Differences encoding and long-name lookup. FontObj
 * instances are shared through the CpdfRender cache keyed by makeFontHashCode, and makeGfxFont and
 * the name-only path pass the GfxFont through mapBuiltInFont to set its font source and
 * char-to-glyph table.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.CharCodeToUnicode;
import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.FontEncodingTables;
import com.qo.android.am.pdflib.pdf.Gfx8BitFont;
import com.qo.android.am.pdflib.pdf.GfxFont;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFObject;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.XRef;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.RgxFont;
import com.qo.android.am.pdflib.render.XYRect;

/**
 * Объект представляющий шрифт для отображения текста на канвасе.
 */
public class PdfFont {
	/**
	 * Shared through the render cache, so every PdfFont with the same key holds this same object.
	 */
	public FontObj fontObj;
	/**
	 * Stays null when the font is built from a name alone.
	 */
	protected String name;
	protected String shortName;
	/**
	 * Cache for getMissingCharWidth; 0 means not yet computed.
	 */
	protected float missingWidth;
	public float size;
	public int color;

	protected CpdfRender pdfRender;

	/**
	 * shortName takes the font's resource name, which is also hashed into the cache key.
	 */
	PdfFont(GfxFont aFont, float aSize, int aColor, CpdfRender aRender) {
		this.name = aFont.getOrigName();
		this.shortName = aFont.rsrcName;
		this.size = aSize;
		this.color = aColor;
		this.pdfRender = aRender;

		createFontObj(aFont);
	}

	/**
	 * Name-only path: the GfxFont is built from shortName, and name is left unset.
	 */
	PdfFont(String aName, float aSize, int aColor, CpdfRender aRender) {
		this.shortName = aName;
		this.size = aSize;
		this.color = aColor;
		this.pdfRender = aRender;

		createFontObj();
	}

	/**
	 * Builds a GfxFont with resource name "/" plus shortName and no XRef or reference, from the
	 * dictionary made by createType1Dict.
	 */
	private void createFontObj() {
		GfxFont gfxFont = GfxFont.makeFont(null, "/" + getShortName(), null, createType1Dict());
		mapBuiltInFont(gfxFont);
		createFontObj(gfxFont);
	}

	private void createFontObj(GfxFont aFont) {
		// Converts the point size to the integer FontObj size, rounded to nearest: size 12 gives
		// 12*4.16666667+0.5 = 50.5, truncated to 50.
		int tSize = (int) (size * 4.16666667f + 0.5f);
		// Lookup is by the hash alone, so fonts with equal keys share one FontObj.
		fontObj = pdfRender.fontObjCacheGet(makeFontHashCode(aFont, tSize, color));
		if (fontObj == null) {
			int tKey = makeFontHashCode(aFont, tSize, color);
			fontObj =
					new FontObj(tSize, color, true, false, 0, 0.0f, 100, 0, 0, 100, 0, aFont, tKey);
			pdfRender.fontObjCachePut(tKey, fontObj);
		}
	}

	/**
	 * A resource name found in either the short or long table selects the base-14 subclass.
	 */
	static PdfFont createInstance(GfxFont aFont, float aSize, int aColor, CpdfRender aRender) {
		if (CPdfBase14.getBase14Id(aFont.rsrcName) != -1) {
			return new CPdfBase14(aFont, aSize, aColor, aRender);
		}

		return new PdfFont(aFont, aSize, aColor, aRender);
	}

	static PdfFont createInstance(String aName, float aSize, int aColor, CpdfRender aRender) {
		// A long name such as "Helvetica-Bold" is normalized to its short name "HeBl", so
		// getLongName and getDifferences can find it.
		int tId = CPdfBase14.getBase14Id(aName);
		if (tId != -1) {
			return new CPdfBase14(CPdfBase14.shortNames[tId], aSize, aColor, aRender);
		}

		return new PdfFont(aName, aSize, aColor, aRender);
	}

	/**
	 * The dictionary holds /Type, /Subtype /Type1, /BaseFont from getLongName and /Name from
	 * getShortName; an /Encoding dictionary with /Differences is added only when getDifferences is
	 * non-null.
	 */
	private PDFDict createType1Dict() {
		PDFDict aDict = new PDFDict(null);

		final PDFObject aObj = new PDFObject();
		aObj.type = 5;
		aObj.obj = "/Font";
		aDict.add("/Type", aObj);

		aObj.obj = "/Type1";
		aDict.add("/Subtype", aObj);

		aObj.obj = "/" + getLongName();
		aDict.add("/BaseFont", aObj);

		aObj.obj = "/" + getShortName();
		aDict.add("/Name", aObj);

		String differences = getDifferences();
		if (differences != null) {
			PDFDict encdict = new PDFDict(null);

			aObj.obj = "/Encoding";
			encdict.add("/Type", aObj);

			aObj.type = 7;
			aObj.obj = createDiffsArray(differences);
			encdict.add("/Differences", aObj);

			aObj.type = 8;
			aObj.obj = encdict;
			aDict.add("/Encoding", aObj);
		}

		return aDict;
	}

	/**
	 * Combines, with the usual 31-multiplier scheme, the resource name, base name, type, font
	 * source, flags, rounded size, colour and, when present, the differences string.
	 */
	private int makeFontHashCode(GfxFont aFont, int aSize, int aColor) {
		int result = 17;
		result = 31 * result + aFont.rsrcName.hashCode();
		result = 31 * result + aFont.getName().hashCode();
		result = 31 * result + aFont.getType();
		result = 31 * result + aFont.getFontSrc();
		result = 31 * result + aFont.getFlags();
		result = 31 * result + aSize;
		result = 31 * result + aColor;

		String diff = getDifferences();
		if (diff != null) result = 31 * result + diff.hashCode();

		return result;
	}

	/**
	 * Returns null when the reference doesn't resolve to a dictionary.
	 */
	static GfxFont makeGfxFont(XRef aXRef, PDFRef aRef, String aShortName) {
		GfxFont gfxFont = null;
		Object font = aXRef.fetch(aRef);
		if (font instanceof PDFDict) {
			gfxFont = GfxFont.makeFont(aXRef, "/" + aShortName, aRef, (PDFDict) font);
			mapBuiltInFont(gfxFont);
		}
		return gfxFont;
	}

	private static void mapBuiltInFont(GfxFont aFont) {
		// Source 4 stays when there is no rgxFont or mapping fails; success sets 2, and a type-5
		// font ends at 3 in any case.
		aFont.setFontSrc(4);
		if (aFont.rgxFont != null) {
			// map each encoded glyph name to its position in the built-in encoding
			aFont.charToGlyphTable = new int[256];
			String[] name2Unicode =
					aFont.getOrigName().equals("Symbol") ? FontEncodingTables.symbolEncoding
							: aFont.getOrigName().equals("ZapfDingbats") ? FontEncodingTables.zapfDingbatsEncoding
									: FontEncodingTables.PDFDocEncoding;
			String[] builtInEnc = ((Gfx8BitFont) aFont).getEncoding();
			boolean hasDifferences = ((Gfx8BitFont) aFont).getHasDifferences();
			boolean ok = true;
			// Each code i gets the first slot j holding the same glyph name; codes with no name,
			// or with an unfound name in a font without differences, keep slot 0.
			for (int i = 0; i < 256 && ok; i++) {
				if (builtInEnc[i] != null) {
					boolean found = false;
					for (int j = 0; j < 256; j++) {
						if ((name2Unicode)[j] != null && builtInEnc[i].equals(name2Unicode[j])) {
							aFont.charToGlyphTable[i] = j;
							found = true;
							break;
						}
					}
					// an unknown glyph name is fatal only when the font has its own differences
					if (!found && hasDifferences)
						ok = false;
				}
			}

			if (ok)
				aFont.setFontSrc(2);
			else {
				// On failure both the table and rgxFont are cleared, leaving the font at source 4
				// without an rgxFont.
				aFont.charToGlyphTable = null;
				aFont.rgxFont = null;
			}
		}

		if (aFont.getType() == 5) {
			aFont.setFontSrc(3);
			float[] mat = aFont.getFontMatrix();
			float[] bbox = aFont.getFontBBox();
			// Box height comes from the bbox; when that is zero or negative it is the reciprocal
			// of the matrix's vertical scale (mat[3]=0.001 gives 1000), or else 1.
			aFont.glyphBoxHeight = bbox[3] - bbox[1];
			if (aFont.glyphBoxHeight <= 0) {
				if (mat[3] > 0)
					aFont.glyphBoxHeight = 1 / mat[3];
				else
					aFont.glyphBoxHeight = 1.0f;
			}
		}
	}

	/**
	 * The base class returns null, so only CPdfBase14 gets an /Encoding entry and a differences
	 * term in the cache key.
	 */
	String getDifferences() {
		return null;
	}

	/**
	 * Builds a Differences array from a string such as "24/breve/caron 39/quotesingle".
	 */
	PDFArray createDiffsArray(String differences) {
		// i marks the space that ends the current group (MAX_VALUE in the last group), so a slash
		// before it starts a name and one past it starts the next group's number. For
		// "24/breve/caron 39/quotesingle": i=-1, so 24 is read from 0..2 and i becomes 14; /breve
		// and /caron (cut at the space) are added; 39 is read from 15..17, i becomes MAX_VALUE,
		// and /quotesingle runs to the end, giving [24, /breve, /caron, 39, /quotesingle].
		PDFArray array = new PDFArray(null);

		int start;
		int end;
		int i = -1;

		start = differences.indexOf('/');
		end = differences.indexOf('/', start + 1);
		while (start < differences.length()) {
			if (start < i) {
				if (end < i)
					array.add(differences.substring(start, end));
				else
					array.add(differences.substring(start, i));

				// With no slash left, the last name runs to the end; after it start reaches the
				// length and the loop stops.
				int nextSlash = differences.indexOf('/', end + 1);
				if (nextSlash == -1) {
					start = end;
					end = differences.length();
				} else {
					start = end;
					end = nextSlash;
				}
			} else {
				// the start code precedes the first name of the group
				i++;
				array.add(Integer.parseInt(differences.substring(i, start)));
				i = differences.indexOf(' ', start);
				if (i == -1) i = Integer.MAX_VALUE;
			}
		}

		return array;
	}

	/**
	 * Ascent is in 1000-unit glyph space, falls back to the bbox top and then 1000, and is rounded
	 * to the font size: 718 at fontSize 50 gives (35900+500)/1000 = 36.
	 */
	int getAscent() {
		int ascent = fontObj.gfxFont.getAscent();
		if (ascent == 0) {
			ascent = (int) fontObj.gfxFont.getFontBBox()[3];
			if (ascent == 0) ascent = 1000;
		}
		return (ascent * fontObj.fontSize + 500) / 1000;
	}

	int getFontHeight() {
		return fontObj.fontSize;
	}

	FontObj getFontObj() {
		return fontObj;
	}

	/**
	 * Scales the stored edge-set width and height for the char by fontSize/250; it needs rgxFont,
	 * which mapBuiltInFont clears when mapping fails.
	 */
	XYRect getGlyphRect(char aChar) {
		RgxFont rgxFont = fontObj.gfxFont.rgxFont;
		XYRect rect = new XYRect();
		rect.width = rgxFont.edgeSet.Ws[aChar] * fontObj.fontSize / 250;
		rect.height = rgxFont.edgeSet.Hs[aChar] * fontObj.fontSize / 250;
		return rect;
	}

	float[] getGlyphWidths(char[] aChar, int aPos, int aLen) {
		float[] tWidths = new float[aLen];
		fontObj.gfxFont.getGlyphWidths(aChar, aPos, aLen, fontObj.fontSize, tWidths);
		return tWidths;
	}

	/**
	 * A nonzero spacing is scaled like the font size and rounded: 1440 gives (6000+50)/100 = 60.5,
	 * truncated to 60; zero means 120% of the font height, so height 50 gives 60.
	 */
	int getLineSpacing(int aLineSpacing) {
		return aLineSpacing != 0 ? (int) ((aLineSpacing * 4.16666667f + 50f) / 100f)
				: getFontHeight() * 12 / 10;
	}

	String getLongName() {
		return shortName;
	}

	float getMissingCharWidth(float[] tWidths) {
		// The result is cached in missingWidth. Fallbacks are tried in turn: the font's missing
		// width, given in 1000 units and scaled to the font size, then the mean of the average and
		// maximum of tWidths, then three fifths of the font size.
		if (missingWidth == 0) {
			missingWidth = fontObj.gfxFont.getMissingWidth() * fontObj.fontSize / 1000;
			if (missingWidth == 0) {
				float avg = 0;
				float max = 0;
				for (int i = 0, len = tWidths.length; i < len; i++) {
					avg += tWidths[i];
					if (max < tWidths[i]) max = tWidths[i];
				}
				avg = avg / tWidths.length;
				missingWidth = (avg + max) / 2;
				// Integer arithmetic: fontSize 50 gives 30.
				if (missingWidth == 0) missingWidth = (float) ((fontObj.fontSize * 3) / 5);
			}
		}
		return missingWidth;
	}

	String getShortName() {
		return shortName;
	}

	/**
	 * aControl is true, so unmapped characters become code 0 rather than 164 before the widths are
	 * summed.
	 */
	float getTextWidth(String aStr) {
		char[] tStr = mapToCharCode(aStr, true);
		float[] tWidths = getGlyphWidths(tStr, 0, tStr.length);
		float width = 0;
		for (float w : tWidths)
			width += w;

		return width;
	}

	char mapToCharCode(char aChar) {
		return (char) fontObj.gfxFont.getToUnicode().mapToCharCode(aChar);
	}

	/**
	 * Characters up to 0xff pass through as codes; higher ones go through the ToUnicode map, and
	 * an unmapped result (0) becomes 164, the code the base-14 differences name /currency, unless
	 * aControl keeps it as 0.
	 */
	char[] mapToCharCode(String aStr, boolean aControl) {
		char[] tStr = aStr.toCharArray();
		int len = aStr.length();
		CharCodeToUnicode toUnicode = fontObj.gfxFont.getToUnicode();

		for (int i = 0; i < len; i++) {
			if (tStr[i] > 0xff) {
				int c = toUnicode.mapToCharCode(tStr[i]);
				if (c == 0 && !aControl)
					tStr[i] = (char) 164;
				else
					tStr[i] = (char) c;
			}
		}
		return tStr;
	}

	static class CPdfBase14 extends PdfFont {
		/**
		 * longNames and shortNames are parallel: index i names the same font in both.
		 */
		private static String[] longNames = {"Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
				"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
				"Times", "Times-Bold", "Times-Italic", "Times-BoldItalic",
				"Symbol", "ZapfDingbats"};
		public static String[] shortNames = {"Cour", "CoBl", "CoOb", "CoBO", "Helv", "HeBl",
				"HeOb", "HeBO", "Times", "TiBl", "TiIt", "TiBI", "Symb", "ZaDb"};
		/**
		 * Parsed by createDiffsArray: each space-separated group is a start code followed by names
		 * for consecutive codes.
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

		CPdfBase14(GfxFont aFont, float aSize, int aColor, CpdfRender aRender) {
			super(aFont, aSize, aColor, aRender);
		}

		CPdfBase14(String aName, float aSize, int aColor, CpdfRender aRender) {
			super(aName, aSize, aColor, aRender);
		}

		/**
		 * Short names are checked first; a match in either table yields the same index, and -1
		 * means no match.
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
			// Symbol and ZapfDingbats keep their own encodings.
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

			// An unknown short name falls back to Helvetica.
			return longNames[4];
		}
	}
}
