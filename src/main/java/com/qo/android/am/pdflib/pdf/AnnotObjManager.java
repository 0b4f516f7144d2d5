/*
 * Keeps per-page caches of annotation objects and their rendering objects for one PDF document,
 * and records which pages the user changed. Annotations enter in three ways: addPageAnnotObjs runs
 * after a page render and also takes the annotation render objects the render output device
 * collected; getAnnotObjs(page, ...) lazily parses the page's /Annots array; addUserAnnotObj
 * builds render objects from the annotation's rectangles. An AnnotObj is linked to its render
 * objects by a shared group index. setPDFDoc must be called before the methods that read pages,
 * and saveAnnotObjs hands the collected state to AnnotObjWriter.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AnnotObjManager {
	public static final int FORMAT_FDF = 1;
	public static final int FORMAT_PDF = 2;

	// Whether annotation handling is enabled
	private static boolean enabled = false;
	private PDFDoc doc;
	private CpdfRender pdfRender;
	private Hashtable objsHashtable; // indexed by page number
	private Hashtable renderObjsHashtable; // indexed by page number
	/**
	 * Shared sentinel returned when a page has nothing or handling is disabled; addUserAnnotObj
	 * swaps in a fresh Vector instead of adding to it.
	 */
	private Vector emptyVector;
	/**
	 * Holds each changed page number once; isModified reads it and markAnnotObjsSaved empties it.
	 */
	private Vector modifiedPages; // page number (Integer)

	public AnnotObjManager(CpdfRender pdfRender) {
		this.pdfRender = pdfRender;
		objsHashtable = new Hashtable();
		renderObjsHashtable = new Hashtable();
		emptyVector = new Vector();
		modifiedPages = new Vector();
	}

	/**
	 * Returns a new Vector holding only the markup annotations, in their original order, leaving
	 * the input unchanged.
	 */
	private Vector filterMarkupAnnots(Vector vec) {
		Vector retVal = new Vector();
		int vecSize = vec.size();
		for (int i = 0; i < vecSize; i++) {
			AnnotObj annotObj = (AnnotObj) vec.elementAt(i);
			if (annotObj.isMarkup()) {
				retVal.addElement(annotObj);
			}
		}
		return retVal;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Copies the Integer keys of hash into keySet and returns how many were copied; keySet must be
	 * at least hash.size() long, or ArrayIndexOutOfBoundsException is thrown before anything is
	 * written.
	 */
	private int keysToArray(Hashtable hash, int[] keySet) {
		if (hash.size() > keySet.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int numKeys = 0;
		Enumeration enn = hash.keys();
		while (enn.hasMoreElements()) {
			keySet[numKeys++] = ((Integer) enn.nextElement()).intValue();
		}
		return numKeys;
	}

	/**
	 * Static, so it switches annotation handling for every manager at once; while false, the
	 * getters return emptyVector and the add methods do nothing.
	 */
	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void addPageAnnotObjs(int pageNum) {
		if (enabled) {
			try {
				// Render objects are taken from the output device only the first time a page is
				// seen, and an empty list is not cached; the device's list is then cleared either
				// way, so it cannot be attached to a later page.
				if (renderObjsHashtable.get(pageNum) == null) {
					RenderOutputDev renderOutputDev = pdfRender.getRenderOutputDev();
					Vector vx = renderOutputDev.getAnnotRenderObjs();
					if (vx.size() > 0) {
						renderObjsHashtable.put(pageNum, vx);
					}
					renderOutputDev.setAnnotRenderObjs(null);
				}
		
				// Get an AnnotObj object from each annotation that resides on the page specified.
				Page page = doc.getCatalog().getPage(pageNum);
				if (objsHashtable.get(pageNum) == null) {
					Annots annots = page.getAnnotsList();
					if (annots != null && annots.getNumAnnots() > 0) {
						int numAnnots = annots.getNumAnnots();
						Vector vec = new Vector(numAnnots);
						for (int i = 0; i < numAnnots; i++) {
							Annot annot = annots.getAnnot(i);
							AnnotObj annotObj = AnnotObj.createInstance(annot.getDict(), annot.getRef(), pageNum);
							annotObj.setAnnotObjManager(this);
							// The group index is the annotation's position in the page list, which
							// getRenderingObj and removeUserAnnotObj match against
							// RenderObj.getGroupIndex().
							annotObj.setGroupIndex(i);
							vec.addElement(annotObj);
						}
						objsHashtable.put(pageNum, vec);
					}
				}
				// Releases the page's parsed annotation list once the AnnotObjs hold the data; any
				// exception above, including one from an unset doc, skips this step and is
				// swallowed.
				page.clearAnnotsList();
			} catch (Exception e) {
				// ignore errors
			}
		}
	}

	public void addUserAnnotObj(int pageNum, AnnotObj annotObj) {
		if (enabled) {
			annotObj.setAnnotObjManager(this);

			Vector vec = (Vector) objsHashtable.get(pageNum);
			if (vec == null || vec == emptyVector) { // user may add to already existing page
				vec = new Vector();
				objsHashtable.put(pageNum, vec);
			}
			vec.addElement(annotObj);

			// Create rendering objects
			Vector vx = (Vector) renderObjsHashtable.get(pageNum);
			if (vx == null) {
				vx = new Vector();
			}
			// Each rectangle converted from PDF to user space yields its own PathObj set, so an
			// annotation with several rects, such as text markup read from QuadPoints, gets one
			// set per rect.
			Vector renderRects = pdfRender.convertPdfToUserRects(annotObj.getRects(), pageNum);
			for (int i = 0, n = renderRects.size(); i < n; i++) {
				XYRect rr = (XYRect) renderRects.elementAt(i);
				PathObj[] rendObjs = (PathObj[]) annotObj.createRenderObjs(rr);
				for (int j = 0; j < rendObjs.length; j++) {
					vx.addElement(rendObjs[j]);
				}
			}
			renderObjsHashtable.put(pageNum, vx);

			// Keep track of what pages have been modified
			Integer pgNum = new Integer(pageNum);
			if (!modifiedPages.contains(pgNum)) {
				modifiedPages.addElement(pgNum);
			}
		}
	}

	/**
	 * Drops both caches and the modified-page list but keeps doc, pdfRender and the enabled flag.
	 */
	public void clear() {
		objsHashtable.clear();
		renderObjsHashtable.clear();
		modifiedPages.clear();
	}

	/**
	 * Get all annotations from all pages.
	 * @return Vector an array of AnnotObj objects.
	 */
	public Vector getAnnotObjs() {
		// When enabled, this always builds a new Vector, so the caller can change it without
		// touching the caches.
		Vector vec = null;
		if (!enabled) {
			vec = emptyVector;
		} else {
			vec = new Vector();
			int numKeys = objsHashtable.size();
			if (numKeys > 0) {
				int[] keysToIndex = new int[numKeys];
				int[] orderedKeys = new int[numKeys];
				numKeys = keysToArray(objsHashtable, keysToIndex);
				// Places each page number by counting the smaller keys, which is exact because
				// Hashtable keys are distinct; keys {7, 2, 5} give 7 to index 2, 2 to index 0 and
				// 5 to index 1, so pages are listed as 2, 5, 7.
				for (int i = 0; i < numKeys; i++) {
					int ki = keysToIndex[i];
					int lessThanCount = 0; // number of keys less than ki
					for (int j = 0; j < numKeys; j++) {
						if (keysToIndex[j] < ki) {
							lessThanCount++;
						}
					}
					int index = lessThanCount;
					orderedKeys[index] = ki;
				}
				for (int i = 0; i < numKeys; i++) {
					int key = orderedKeys[i];
					Vector page = (Vector) objsHashtable.get(key);
					int size = page.size();
					for (int j = 0; j < size; j++) {
						vec.addElement(page.elementAt(j));
					}
				}
			}
		}
		return vec;
	}

	/**
	 * Get all annotations for a specific page.
	 *
	 * @param pageNum - page number.
	 * @param markupOnly - return only markup annotations.
	 * @return Vector - a vector of AnnotObj objects.
	 */
	public Vector getAnnotObjs(int pageNum, boolean markupOnly) {
		Vector vec = null;
		if (!enabled) {
			vec = emptyVector;
		} else {
			// The first request for a page loads it from its /Annots array; a page with no usable
			// annotations is cached as emptyVector so the array is not scanned again.
			vec = (Vector) objsHashtable.get(pageNum);
			if (vec == null) {
				Page page = doc.getCatalog().getPage(pageNum);
				PDFArray annots = (PDFArray) page.getAnnots();
		
				if (annots == null) {
					vec = emptyVector;
				} else {
					XRef xref = doc.getXRef();
					vec = new Vector();
					int n = annots.getLength();
					for (int i = 0; i < n; i++) {
						Object pdfObj = annots.getNF(i);
						// Only entries that are PDFRefs resolving to a dictionary become
						// AnnotObjs, each keeping its PDFRef; other entries and those that fail to
						// parse are dropped.
						if (pdfObj instanceof PDFRef) {
							PDFRef ref = (PDFRef) pdfObj;
							pdfObj = xref.fetch(ref);
							if (pdfObj instanceof PDFDict) {
								try {
									AnnotObj annotObj = AnnotObj.createInstance((PDFDict) pdfObj, ref, pageNum);
									annotObj.setAnnotObjManager(this);
									vec.addElement(annotObj);
								} catch (Exception e) {
									// ignore errors while parsing
								}
							}
						}
					}
					if (vec.size() <= 0) {
						vec = emptyVector;
					}
				}
				objsHashtable.put(new Integer(pageNum), vec);
			}
			// The filtered result is a new Vector, and the cached list keeps its non-markup
			// entries.
			if (markupOnly) {
				vec = filterMarkupAnnots(vec);
			}
		}
		return vec;
	}

	/**
	 * Get all annotation rendering objects for a specified page.
	 * @param pageNum - page number.
	 * @return Vector
	 */
	public Vector getAnnotRenderObjs(int pageNum) {
		Vector objs = null;
		if (!enabled) {
			objs = emptyVector;
		} else {
			objs = (Vector) renderObjsHashtable.get(pageNum);
			if (objs == null) {
				// Check if there are annot rendering objects from the last rendering
				if (pageNum == pdfRender.getLoadingPageNum()) {
					objs = pdfRender.getRenderOutputDev().getAnnotRenderObjs();
				}
			}
			if (objs == null) {
				objs = emptyVector;
			}
		}
		return objs;
	}

	public CpdfRender getPdfRender() {
		return pdfRender;
	}

	/**
	 * Get the rendering objects for the specified AnnotObj.
	 * @param pageNum - page number.
	 * @param groupIdx - group index of AnnotObj.
	 * @return non-null element
	 */
	public Vector getRenderingObj(int pageNum, int groupIdx) {
		// Always returns a new Vector, which is empty when the page has no cached render objects
		// or none carry groupIdx.
		Vector obj = new Vector();
		Vector objs = (Vector) renderObjsHashtable.get(pageNum);
		if (objs != null) {
			for (int i = 0, n = objs.size(); i < n; i++) {
				RenderObj rendObj = (RenderObj) objs.elementAt(i);
				if (rendObj.getGroupIndex() == groupIdx) {
					obj.addElement(rendObj);
				}
			}
		}
		return obj;
	}

	public boolean isModified() {
		return modifiedPages.size() > 0;
	}

	public boolean isModified(int pageNum) {
		Integer pgNum = new Integer(pageNum);
		return (modifiedPages.contains(pgNum));
	}

	/**
	 * Clears the dirty flag on every cached AnnotObj and forgets all modified pages, so
	 * isModified() returns false until the next add or remove.
	 */
	public void markAnnotObjsSaved() {
		Enumeration enn = objsHashtable.elements();
		while (enn.hasMoreElements()) {
			Vector vec = (Vector) enn.nextElement();
			for (int i = 0, n = vec.size(); i < n; i++) {
				AnnotObj annotObj = (AnnotObj) vec.elementAt(i);
				if (annotObj.isDirty()) {
					annotObj.setDirty(false);
				}
			}
		}
		modifiedPages.clear();
	}

	public void removeUserAnnotObj(int pageNum, AnnotObj annotObj) {
		// The page must already be cached by an earlier get or add call.
		Vector vec = (Vector) objsHashtable.get(pageNum);
		vec.remove(annotObj);

		// Remove the rendering objects for the specified AnnotObj
		Vector renderObjs = (Vector) renderObjsHashtable.get(pageNum);
		if (renderObjs != null) {
			int removeGroupIndex = annotObj.getGroupIndex();
			// Walks backward so that removeElementAt does not shift elements not yet visited;
			// every render object with the annotation's group index is removed.
			for (int i = renderObjs.size() - 1; i >= 0; i--) {
				RenderObj rendObj = (RenderObj) renderObjs.elementAt(i);
				if (rendObj.getGroupIndex() == removeGroupIndex) {
					renderObjs.removeElementAt(i);
				}
			}
		}

		// Keep track of what pages have been modified (if this is not a new annotation)
		if (!annotObj.isNew()) {
			Integer pgNum = new Integer(pageNum);
			if (!modifiedPages.contains(pgNum)) {
				modifiedPages.addElement(pgNum);
			}
		}
	}

	public void saveAnnotObjs(File file, int fmt) {
		try {
			AnnotObjWriter writer = new AnnotObjWriter(doc, pdfRender, this);
			// Any failure, including the unknown-format Exception below, leaves through
			// sneakyThrow as the original Throwable, neither wrapped nor declared.
			if (fmt == FORMAT_FDF) {
				writer.writeToFDF(file);
			} else if (fmt == FORMAT_PDF) {
				writer.writeToPDF(file);
			} else {
				throw new Exception("Invalid destination format");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Must be set before addPageAnnotObjs, getAnnotObjs(int, boolean) or saveAnnotObjs, which read
	 * pages through doc or pass it to the writer.
	 */
	public void setPDFDoc(PDFDoc doc) {
		this.doc = doc;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is unchecked and erased, so t itself is thrown even when it is a checked
		// exception; the RuntimeException return type only lets callers write throw
		// sneakyThrow(t).
		throw (T) t;
	}
}
