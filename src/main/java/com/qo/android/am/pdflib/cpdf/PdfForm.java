/*
 * Holds a PDF AcroForm for filling and saving: the original dictionary, a ParseObject copy that is
 * edited and written back, the root of the field tree, and an XfaForm when /XFA is an array or
 * stream. createInstance builds the form and field tree and, with XFA present, checks whether
 * every field name matches an XFA name; when one does not, omitXfa makes the writers drop /XFA.
 * Widgets are added with registerWidget and found by reference through lookupWidget. getXfaObjRef
 * has to run before writeFormDictionary or writeDocCatalog for a newly allocated datasets
 * reference to be written in by updateXfaDictionary.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.AnnotObjWriter;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfForm {
	private PDFDict acroForm;
	PdfField rootField;
	private PDFRef acroFormRef;
	/**
	 * Editable copy written by both writers; they change it in place, so edits persist across
	 * calls.
	 */
	private ParseObject.ParseDictionary acroFormDict;
	private EncryptionContext ectx;
	private XfaForm xfaForm;
	private PDFRef xfaRef;
	/**
	 * Keyed by the reference's string form and created on first registration.
	 */
	private Map widgetLookup;
	private boolean matchedHierarchy;
	private PDFRef freshDatasetsRef;

	/**
	 * An "AcroFormRef" entry, if present, gives the form's own object reference; it is removed
	 * before the parse copy is made, so the copy doesn't contain it, and it supplies the
	 * encryption context for writeFormDictionary.
	 */
	public PdfForm(PDFDict aAcroForm) {
		this.acroForm = aAcroForm;
		this.acroFormRef = (PDFRef) this.acroForm.lookupNF("AcroFormRef");
		if (this.acroFormRef != null) {
			this.acroForm.remove("AcroFormRef");
			this.ectx =
					new EncryptionContext(this.acroForm.getXRef(), this.acroFormRef.getNum(), this.acroFormRef.getGen());
		}

		this.acroFormDict = (ParseObject.ParseDictionary) ParseObject.createObject(this.acroForm);

		// lookupNF leaves a reference unresolved, which tells whether /XFA is indirect; lookup
		// resolves it to the packet array or single stream.
		Object xfaLink = this.acroForm.lookupNF("/XFA");
		if (xfaLink instanceof PDFRef) {
			this.xfaRef = (PDFRef) xfaLink;
		}
		Object xfaEntry = this.acroForm.lookup("/XFA");
		if (xfaEntry instanceof PDFArray || xfaEntry instanceof PDFStream) {
			this.xfaForm = new XfaForm(this, xfaEntry);
		}
	}

	/**
	 * Collects full names of named, non-push-button fields; matchedHierarchy ends true only if
	 * each one is found among the XFA names, whole or by basename, and an empty list counts as
	 * matched.
	 */
	private void checkFieldHierarchy() {
		this.matchedHierarchy = false;

		List aFieldNames = new ArrayList();
		for (Object o : (Iterable) new PdfField.DepthFirstIterator(this.rootField, null)) {
			PdfField aField = (PdfField) o;
			if (aField.getType() != 0) {
				if (aField.isPushButton()) continue;
				aFieldNames.add(aField.fullyQualifiedName());
			}
		}

		Set aXfaNames = new HashSet();
		Set aXfaBasenames = new HashSet();
		this.xfaForm.makeXfaNames(aXfaNames, aXfaBasenames);
		Iterator j = aFieldNames.iterator();
		while (j.hasNext()) {
			String aFieldName = (String) j.next();
			if (aXfaNames.contains(aFieldName)) continue;
			String aBasefieldName = extractBasename(aFieldName);
			if (aXfaBasenames.contains(aBasefieldName)) continue;

			return;
		}

		this.matchedHierarchy = true;
	}

	/**
	 * Returns null for a missing dictionary, or when /Fields is absent, not an array or empty.
	 */
	public static PdfForm createInstance(PDFDict aAcroForm) {
		if (aAcroForm == null) return null;

		Object tFields = aAcroForm.lookup("/Fields");
		if (!(tFields instanceof PDFArray)) return null;

		PDFArray aFieldsArray = (PDFArray) tFields;
		if (aFieldsArray.getLength() <= 0) return null;

		PdfForm result = new PdfForm(aAcroForm);
		result.rootField = new PdfField(null, 0, null);
		result.rootField.parseFormDictionary(aAcroForm);

		if (result.rootField != null && result.xfaForm != null) {
			result.checkFieldHierarchy();
		}

		return result;
	}

	/**
	 * Takes the last dot-separated part and strips one trailing [n] index: "form1.page[0].name[2]"
	 * gives "name", while "total" stays "total".
	 */
	private static String extractBasename(String aFullFieldName) {
		String tAname = aFullFieldName;
		String[] aFieldParts = tAname.split("\\.");
		if (aFieldParts.length > 1) {
			int n = aFieldParts.length - 1;
			tAname = aFieldParts[n];
		}

		Pattern pat = Pattern.compile("(.+)\\[[0-9]+\\]$");
		Matcher m = pat.matcher(tAname);

		return m.matches() ? m.group(1) : tAname;
	}

	/**
	 * Edits the parse copy in place: packet names preamble and postamble are replaced, the
	 * datasets reference right after its name is repointed to freshDatasetsRef when one was
	 * allocated, and the form packet's position is recorded for removal.
	 */
	private void updateXfaDictionary() {
		ParseObject.ParseArray xfaParseObj = (ParseObject.ParseArray) this.acroFormDict.getValue("/XFA");
		int tFormIndex = -1;

		int i = 0;
		Iterator j = xfaParseObj.iterator();
		while (j.hasNext()) {
			ParseObject t = (ParseObject) j.next();
			if (t instanceof ParseObject.ParseString) {
				ParseObject.ParseString tParseString = (ParseObject.ParseString) t;
				if (tParseString.equals("preamble")) {
					tParseString.setString("xdp:xdp");
				} else if (tParseString.equals("postamble")) {
					tParseString.setString("</xdp:xdp>");
				} else if (tParseString.equals("form")) {
					tFormIndex = i;
				} else if (tParseString.equals("datasets")) {
					if (this.freshDatasetsRef != null) {
						ParseObject.ParseIndirect datasetsRef = (ParseObject.ParseIndirect) xfaParseObj.get(i + 1);
						datasetsRef.set(this.freshDatasetsRef.getNum(), this.freshDatasetsRef.getGen());
					}
				}

			}
			i++;
		}

		// drop the "form" packet name and its reference
		if (tFormIndex != -1) {
			// The second remove at the same index takes the reference that shifted into the name's
			// place.
			xfaParseObj.remove(tFormIndex);
			xfaParseObj.remove(tFormIndex);
		}
	}

	public Iterable depthIterator(final PdfField.DepthFirstIterator.FieldFilter aFilter) {
		// The type-0 root has no name of its own, so it is left out.
		PdfField.DepthFirstIterator.FieldFilter filter = new PdfField.DepthFirstIterator.FieldFilter() {
			public boolean accept(PdfField aField) {
				return aField.getType() != 0 && (aFilter == null || aFilter.accept(aField));
			}
		};

		return new PdfField.DepthFirstIterator(this.rootField, filter);
	}

	/**
	 * Passes this form to the field of each top-level kid of the root.
	 */
	public void finishPageRegistration() {
		for (PdfField.FieldOrWidget tFormFld : (Iterable<PdfField.FieldOrWidget>) this.rootField.kids()) {
			tFormFld.getField().connectPageWidgets(this);
		}
	}

	public PDFDict getAcroFormDict() {
		return this.acroForm;
	}

	public PDFRef getRef() {
		return this.acroFormRef;
	}

	/**
	 * Returns the existing datasets packet reference, or allocates one through aAlloc and
	 * remembers it for updateXfaDictionary; returns null without XFA, and each call resets the
	 * remembered one.
	 */
	public PDFRef getXfaObjRef(AnnotObjWriter.AllocRefCallback aAlloc) {
		this.freshDatasetsRef = null;
		PDFRef datasetsRef = null;
		if (this.xfaForm != null) {
			datasetsRef = this.xfaForm.getPacketRef("datasets");
			if (datasetsRef == null) {
				datasetsRef = aAlloc.allocRef();
				this.freshDatasetsRef = datasetsRef;
			}
		}
		return datasetsRef;
	}

	public boolean hasXfa() {
		return this.xfaForm != null;
	}

	public boolean isIndirect() {
		return this.acroFormRef != null;
	}

	public boolean isXfaIndirect() {
		return this.xfaRef != null;
	}

	/**
	 * Returns null when nothing was registered, the ref is unknown, or its widget is already
	 * connected.
	 */
	PdfForm.RegisteredWidget lookupWidget(PDFRef aRef) {
		if (this.widgetLookup == null) {
			return null;
		}

		PdfForm.RegisteredWidget tRet = (PdfForm.RegisteredWidget) this.widgetLookup.get(aRef.toString());
		if (tRet != null && tRet.isConnected()) {
			return null;
		}

		return tRet;
	}

	/**
	 * Only an /XFA held directly in an indirect AcroForm qualifies; then a rewrite is needed if
	 * header and footer are renamed or the XFA is dropped.
	 */
	public boolean needsRewrite() {
		if (hasXfa() && !isXfaIndirect() && isIndirect()) {
			return this.xfaForm.getRenameHeaderFooter() || omitXfa();
		}
		return false;
	}

	public boolean omitXfa() {
		return (this.rootField != null) && hasXfa() && !this.matchedHierarchy;
	}

	/**
	 * Registering the same ref again replaces the entry with a fresh, unconnected one.
	 */
	public void registerWidget(PDFRef aRef, PdfWidgetAnnot aWidgetAnnot) {
		if (this.widgetLookup == null) {
			this.widgetLookup = new HashMap();
		}

		this.widgetLookup.put(aRef.toString(), new PdfForm.RegisteredWidget(this, aWidgetAnnot));
	}

	public Iterable requiredUnfilledFields() {
		PdfField.DepthFirstIterator.FieldFilter aFilter = new PdfField.DepthFirstIterator.FieldFilter() {
			public boolean accept(PdfField aField) {
				// Keeps named fields that are required and unfilled.
				return aField.getType() != 0 && aField.isRequired() && aField.isUnfilled();
			}
		};
		Iterable rufi = new PdfField.RequiredUnfilledIterator(this.rootField, aFilter);

		return rufi;
	}

	public byte[] writeDocCatalog(PDFRef aRef) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Fetches the catalog at aRef and sets its /AcroForm to the edited copy inline, then
		// writes it as object aRef under that object's encryption context.
		ParseObject.ParseDictionary freshCatalog =
				(ParseObject.ParseDictionary) ParseObject.createObject((PDFDict) this.acroForm.getXRef().fetch(aRef));
		if (omitXfa()) {
			this.acroFormDict.removeValue("/XFA");
		} else {
			updateXfaDictionary();
		}
		freshCatalog.setValue("/AcroForm", this.acroFormDict);
		EncryptionContext aCtx = new EncryptionContext(this.acroForm.getXRef(), aRef.getNum(), aRef.getGen());
		ParseObject.ParseIndirect aIndirect = new ParseObject.ParseIndirect(aRef);
		aIndirect.writePdfDefine(dos, aCtx, freshCatalog);

		dos.flush();
		return baos.toByteArray();
	}

	/**
	 * Writes the edited dictionary as the AcroForm's own object; it needs acroFormRef, which is
	 * set only when the dictionary carried AcroFormRef.
	 */
	public byte[] writeFormDictionary() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		if (omitXfa()) {
			this.acroFormDict.removeValue("/XFA");
		} else {
			updateXfaDictionary();
		}
		ParseObject.ParseIndirect aIndirect = new ParseObject.ParseIndirect(this.acroFormRef);
		aIndirect.writePdfDefine(dos, this.ectx, this.acroFormDict);

		dos.flush();
		return baos.toByteArray();
	}

	/**
	 * Any exception yields null; with no XFA the result is an empty array.
	 */
	public byte[] writeXfaObj(PDFRef aRef, List aFields) {
		byte[] tRet = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			if (this.xfaForm != null) {
				this.xfaForm.write(dos, depthIterator(null), aFields, aRef);
			}
			tRet = baos.toByteArray();
		} catch (Exception ignore) {
		}

		return tRet;
	}

	/**
	 * A widget of the form's pages, waiting to be connected to its field.
	 */
	static class RegisteredWidget {
		private final PdfWidgetAnnot widget;
		/**
		 * Starts false; while it stays false, lookupWidget hands out this widget.
		 */
		private boolean connected;

		RegisteredWidget(PdfForm form, PdfWidgetAnnot widget) {
			this.widget = widget;
		}

		PdfWidgetAnnot widget() {
			return widget;
		}

		boolean isConnected() {
			return connected;
		}

		void setConnected(boolean connected) {
			this.connected = connected;
		}
	}
}
