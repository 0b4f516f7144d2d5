/*
 * Base for markup annotations: on top of what AnnotObj handles, it reads and writes the /T author,
 * /CreationDate and /CA opacity entries and reports a single bounding rectangle. Subclasses call
 * writeMarkupEntries from their own writeSubtypeEntries before adding their subtype's entries.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

/**
 * MarkupAnnotObj is a base class for classes that derive from MarkupAnnotObj.
 */
class MarkupAnnotObj extends AnnotObj {
	protected MarkupAnnotObj(int typeXX, String nameXX, String labelXX, Vector rectsXX, int pageNumXX,
			String authorXX, int opacXX) {
		super(typeXX, nameXX, labelXX, rectsXX, pageNumXX, authorXX, opacXX);
	}

	protected MarkupAnnotObj(PDFDict annotDict, PDFRef annotRef, int pageNumX) {
		super(annotDict, annotRef, pageNumX);
		parseMarkupEntries(annotDict);
	}

	/**
	 * Wraps the single inherited rect so callers get the same Vector form as multi-rect
	 * subclasses; a new Vector is built on each call.
	 */
	public Vector getRects() {
		Vector vec = new Vector();
		vec.addElement(rect);
		return vec;
	}

	/**
	 * Returns display labels that are not always the PDF subtype name: INK gives "Pencil", TEXT
	 * "Sticky Note" and FREETEXT "Text Box"; types not listed fall back to AnnotObj.
	 */
	public String getSubtype() {
		String s = null;
		switch (type) {
		case CARET:
			s = "Caret";
			break;
		case CIRCLE:
			s = "Circle";
			break;
		case LINE:
			s = "Line";
			break;
		case INK:
			s = "Pencil";
			break;
		case POLYGON:
			s = "Polygon";
			break;
		case POLYLINE:
			s = "Polyline";
			break;
		case SQUARE:
			s = "Square";
			break;
		case STAMP:
			s = "Stamp";
			break;
		case TEXT:
			s = "Sticky Note";
			break;
		case FREETEXT:
			s = "Text Box";
			break;
		default:
			s = super.getSubtype();
			break;
		}
		return s;
	}

	public boolean isMarkup() {
		return true;
	}

	protected void parseMarkupEntries(PDFDict annotDict) {
		// Get the title of the annotation
		Object titleObj = annotDict.lookup("/T");
		if (titleObj instanceof PDFString) {
			author = ((PDFString) titleObj).getString();
		}

		// Get the creation date of the annotation
		Object creationDateObj = annotDict.lookup("/CreationDate");
		if (creationDateObj instanceof PDFString) {
			creationDate = pdfDateToLong(((PDFString) creationDateObj).getString());
		}

		// Get the opacity value of the annotation
		Object opacObj = annotDict.lookup("/CA");
		if (opacObj instanceof Number) {
			Number num = (Number) opacObj;
			// Opacity is kept as a truncated integer percent: /CA 0.5 becomes 50, and 0.335
			// becomes 33.
			opacity = (int) (num.doubleValue() * 100);
		}
	}

	protected void writeMarkupEntries(StringBuffer buf) {
		// /T (Title)
		if (author != null && author.length() > 0) {
			buf.append("/T");
			buf.append(toPDFString(author));
		}

		// /CreationDate
		if (creationDate != 0) {
			buf.append("/CreationDate");
			buf.append(longToPdfDate(creationDate));
		}

		// /Subj (Subject)
		if (subject != null && subject.length() > 0) {
			buf.append("/Subj");
			buf.append(toPDFString(subject));
		}

		// /CA (Alpha)
		if (opacity != DEFAULT_OPACITY) {
			buf.append("/CA ");
			buf.append(intToPdfFloat(opacity, 100));
		}
	}
}
