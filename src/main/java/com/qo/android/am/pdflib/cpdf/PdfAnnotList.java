package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.Annot;
import com.qo.android.am.pdflib.pdf.Annots;
import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.Page;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manages zero or more <code>Annot</code> objects associated with individual
 * pages in a PDF file.
 * 
 */
public class PdfAnnotList implements Iterable
{

    /** Class-level enable/disable setting for annotations */
    private static boolean enabled;

    /** Annotations for each page, allocated on demand rather than all at once */
    Hashtable hashtable;

    /** Current page for page iterator */
    private int pageIteratorNum;

    /** Render object group number for newly-created user annotations */
    private int userGroupNum;

    /** Have any annotations been modified? */
    private boolean modified;

    /** Parent renderer */
    private CpdfRender pdfRender;

    /** Persistent empty vector */
    private Vector emptyVector;

    /** Constructor */
    public PdfAnnotList(CpdfRender pdfRender) {
        this.pdfRender = pdfRender;
        hashtable = new Hashtable();
        // This shared empty vector is stored for pages known to have no annotations.
        // addUserAnnotObj checks for it by identity, so nothing may ever be added to it.
        emptyVector = new Vector();
    }

    /**
     * Extract from a vector of <code>Annot</code> objects only those objects
     * that should be displayed for the current user.
     */
    private Vector filterDisplayAnnots(Vector annotVector) {
        // A new vector is always returned, so callers can change the result without touching the
        // list stored for the page.
        Vector filteredVector = new Vector();
        int count = annotVector.size();

        for (int index = 0; index < count; ++index) {
            PdfAnnot pdfAnnot = (PdfAnnot) annotVector.elementAt(index);
            if (pdfAnnot.isDisplayable()) filteredVector.addElement(pdfAnnot);
        }

        return filteredVector;
    }

    /** Get the class-level annotations enabled setting */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Set the class-level annotations enabled setting */
    public static void setEnabled(boolean enabled) {
        PdfAnnotList.enabled = enabled;
    }

    /**
     * Associate a vector of <code>PdfAnnot</code> objects with the specified
     * page. Also, optionally initialize the widget annotations in the
     * specified <code>PdfForm</code> object that are on this page.
     * @param pageNum a page number
     * @param pdfForm a parent <code>PdfForm</code> object or
     *        <code>null</code>
     */
    public void addPageAnnotObjs(int pageNum, PdfForm pdfForm) {
        // When annotations are disabled, no page is stored, so every later lookup finds nothing.
        if (!enabled) return;

        try {
            Page page = pdfRender.getPage(pageNum);
            // Keys are boxed page numbers, and Integer.equals compares values, so a fresh Integer
            // finds an existing entry.
            Integer pageInteger = new Integer(pageNum);

            // Make sure not to add the annotations for a page more than
            // once, and don't associate any annotations if the page has
            // none
            if (hashtable.get(pageInteger) != null) return;
            Annots annots = page.getAnnotsList();
            // A page with no annotations gets no entry here, unlike getAnnotObjs, which stores the
            // shared empty vector.
            if (annots == null || annots.getNumAnnots() <= 0) return;

            // Add each page annotation to the pdf annotation vector
            int count = annots.getNumAnnots();
            Vector pdfAnnotVec = new Vector(count);

            for (int index = 0; index < count; ++index) {
                Annot annot = annots.getAnnot(index);
                // Widgets are registered only when a form is passed in. Its page registration is
                // finished once, after this loop.
                PdfAnnot pdfAnnot = PdfAnnot.createInstance(annot.getDict(), annot.getRef(), page.getRotate(), pageNum, this);
                pdfAnnotVec.addElement(pdfAnnot);

                // If the annotation is a widget annot, register it in the
                // widget hashtable
                if (pdfForm != null && pdfAnnot instanceof PdfWidgetAnnot) pdfForm.registerWidget(annot.getRef(), (PdfWidgetAnnot) pdfAnnot);
            }

            // Finish the registration after the loop, so the fields get
            // updated only once for the whole page.
            if (pdfForm != null) pdfForm.finishPageRegistration();
            // The list is stored before render objects are matched. If a later step throws, the
            // page stays in the table, and the catch at the end discards the exception.
            hashtable.put(pageInteger, pdfAnnotVec);

            // For each annotation, find the associated render objects
            Vector allRenderObjs = pdfRender.getRenderOutputDev().getAnnotRenderObjs();
            int allRenderObjCount = allRenderObjs.size();

            // Loop through all the annotations.  For each markup annotation,
            // try and find the appropriate renderobjs by using the group
            // nums.
            for (int index = 0; index < count; ++index) {
                PdfAnnot pdfAnnot = (PdfAnnot) pdfAnnotVec.elementAt(index);
                // Only markup and form-field annotations take part in matching. Others get no
                // render objects from this pass.
                if (!pdfAnnot.isMarkup() && !pdfAnnot.isFormField()) continue;

                int annotGroupNum = pdfAnnot.getGroupNum();
                // Annotations with a group number of zero or less are skipped entirely. They
                // neither match renderer output nor build their own objects.
                if (annotGroupNum <= 0) continue;
                boolean didIt = false;

                // If it's a text annotation (type 1), just fill it on the fly.  Also,
                // if it's a supported form field, don't mess with the render objects.
                if (pdfAnnot.getType() != 1 && (!pdfAnnot.isFormField() || !pdfAnnot.isSupported())) {
                    // Every renderer object with the same group number is attached, so one
                    // annotation can collect several objects.
                    for (int objNum = 0; objNum < allRenderObjCount; ++objNum) {
                        RenderObj renderObj = (RenderObj) allRenderObjs.elementAt(objNum);
                        if (renderObj.getGroupNum() != annotGroupNum) continue;
                        pdfAnnot.addRenderObj(renderObj);
                        didIt = true;
                    }

                    // If no renderer object had this group number, fall through and build the
                    // objects from the annotation itself.
                    if (didIt) continue;
                }

                // Reached by text annotations, supported form fields and unmatched annotations.
                pdfAnnot.createRenderObjs();
            }

            // Check for any markup annotations that are in reply to another annotation.
            for (int index = 0; index < count; ++index) {
                PdfAnnot pdfAnnot = (PdfAnnot) pdfAnnotVec.elementAt(index);
                // This runs only after the previous loop, so parents already hold their own render
                // objects when replies are merged into them.
                if (pdfAnnot.inReplyTo() != 0) {
                    // If they are marked as replies to the parent group (1),
                    // add their render objects to the parent.
                    if (pdfAnnot.inReplyTo() == 1) {
                        // This is null when no annotation on this page has the reply's IRT
                        // reference. Then no render objects are moved to a parent.
                        PdfAnnot parent = getInReplyToAnnot(pdfAnnot);
                        Vector replyObjs = pdfAnnot.getRenderObjs();
                        int replyObjNum = (parent != null) ? replyObjs.size() : 0;

                        for (int objNum = 0; objNum < replyObjNum; ++objNum) {
                            RenderObj renderObj = (RenderObj) replyObjs.elementAt(objNum);
                            parent.addRenderObj(renderObj);
                        }
                    }

                    // Clear the render objects for replies that do not get
                    // their own icons.
                    pdfAnnot.clearRenderObjs();
                } else if (pdfAnnot.getType() == 18) {
                    // Popup annotations: set flag 8 on each path object.
                    Vector replyObjs = pdfAnnot.getRenderObjs();
                    int replyObjNum = replyObjs.size();

                    for (int objNum = 0; objNum < replyObjNum; ++objNum) {
                        // Every render object of a popup is taken to be a PathObj. Any other kind
                        // throws and ends the loop through the outer catch.
                        PathObj pathObj = (PathObj) replyObjs.elementAt(objNum);
                        pathObj.pathFlags |= 8;
                    }
                }
            }
        }

        catch (Exception e) {}
    }

    /**
     * Associate a user generated <code>PdfAnnot</code> object with the
     * specified page and its render objects.
     * @param pdfAnnot a user generated <code>PdfAnnot</code> object
     */
    public void addUserAnnotObj(PdfAnnot pdfAnnot) {
        if (!enabled) return;

        // User annotations take group numbers -1, -2, ... in creation order. These never equal the
        // positive numbers matched against renderer output.
        Integer pageInteger = new Integer(pdfAnnot.getPageNum());
        Vector pdfAnnotVec = (Vector) hashtable.get(pageInteger);

        // If the array doesn't exist, then the document has no annotations
        // on the page, so allocate a new array
        if (pdfAnnotVec == null || pdfAnnotVec == emptyVector) {
            // This also replaces the shared empty vector, so that vector stays empty for every
            // other page.
            pdfAnnotVec = new Vector();
            hashtable.put(pageInteger, pdfAnnotVec);
        }

        // User-generated objects need a unique group number
        pdfAnnot.setGroupNum(--userGroupNum);

        // Create the associated PDF rendering objects
        pdfAnnot.createRenderObjs();

        // Add the object to the list for this page
        pdfAnnotVec.addElement(pdfAnnot);

        // Indicate that the PDF file has a new annot
        markAnnotsModified();
    }

    /** Empty all lists */
    public void clear() {
        // Neither the modified flag nor the user group counter is reset here, so new user group
        // numbers keep counting down.
        hashtable.clear();
    }

    /** Discard any object numbers for annotations that have been saved */
    public void clearNewObjectNums() {
        try {
            for (Enumeration e = hashtable.keys(); e.hasMoreElements();) {
                Integer pageInteger = (Integer) e.nextElement();
                // A page holding the shared empty vector simply runs the inner loop zero times.
                Vector vector = (Vector) hashtable.get(pageInteger);

                int count = vector.size();
                for (int index = 0; index < count; ++index) {
                    PdfAnnot pdfAnnot = (PdfAnnot) vector.elementAt(index);
                    if (pdfAnnot.isNew()) {
                        // New annotations drop their object, appearance and font references. Dirty
                        // existing ones drop only font references, and the rest are untouched.
                        pdfAnnot.setRef(null, null);
                        pdfAnnot.setAppearanceRefs(null);
                        pdfAnnot.setFontRefs(null);
                    } else if (pdfAnnot.isDirty()) {
                        pdfAnnot.setFontRefs(null);
                    }
                }
            }
        }

        catch (Exception e) {}
    }

    /**
     * Return a vector of <code>PdfAnnot</code> objects associated with the
     * specified page, or an empty vector if there are none.
     * @param pageNum the number of a PDF page
     * @param filter if true, filter out annotations that are not currently to be
     *        displayed
     * @return Vector of <code>PdfAnnot</code> objects
     */
    public Vector getAnnotObjs(int pageNum, boolean filter) {
        // The shared empty vector is returned when disabled. Callers must not add to it.
        if (!enabled) return emptyVector;

        // Attempt to get a vector of PdfAnnot objects for the specified page
        Integer pageInteger = new Integer(pageNum);
        Vector vector = (Vector) hashtable.get(pageInteger);

        // The first call for a page reads its Annots array and caches the result, even when that
        // result is empty.
        if (vector == null) {
            // This page hasn't been successfully processed yet, so proceed 
            Page page = pdfRender.getPage(pageNum);
            PDFArray pdfArray = (PDFArray) page.getAnnots();
            if (pdfArray == null) {
                vector = emptyVector;
            } else {
                vector = new Vector();

                int count = pdfArray.getLength();
                for (int index = 0; index < count; ++index) {
                    // get an annotation in the Annot array
                    Object obj = pdfArray.getNF(index);
                    if (!(obj instanceof PDFRef)) continue;
                    PDFRef pdfRef = (PDFRef) obj;
                    // The same entry is resolved, and it must be a dictionary.
                    obj = pdfArray.get(index);
                    if (!(obj instanceof PDFDict)) continue;

                    // An annotation that fails to build is skipped, and the rest of the page still
                    // loads.
                    try {
                        PdfAnnot pdfAnnot = PdfAnnot.createInstance((PDFDict) obj, pdfRef, page.getRotate(),
                                pageNum, this);
                        vector.addElement(pdfAnnot);
                    }

                    catch (Exception e) {}
                }

                // If the vector has no objects, save the shared empty vector
                // instead.
                if (vector.size() <= 0) vector = emptyVector;
            }
            // Once cached, the page's Annots array is never read again by this method.
            hashtable.put(pageInteger, vector);
        }

        // Only the filtered path returns a copy. The unfiltered path returns the cached vector
        // itself, so changes to it show up in the table.
        if (filter) vector = filterDisplayAnnots(vector);
        return vector;
    }

    /** Return the markup <code>PdfAnnot</code> object referenced by a markup annotation */
    public PdfAnnot getInReplyToAnnot(PdfAnnot pdfAnnot) {
        // Only the annotation's own page is searched, and the first annotation whose reference
        // matches is returned.
        PDFRef pdfRef = pdfAnnot.getIRTRef();

        if (pdfRef != null) {
            Integer pageInteger = new Integer(pdfAnnot.getPageNum());
            Vector pageAnnots = (Vector) hashtable.get(pageInteger);

            if (pageAnnots != null) {
                int count = pageAnnots.size();

                for (int num = 0; num < count; ++num) {
                    PdfAnnot replyTo = (PdfAnnot) pageAnnots.elementAt(num);
                    if (replyTo.getRef().equals(pdfRef)) return replyTo;
                }
            }
        }

        return null;
    }

    /** Get the <code>CpdfRender</code> object this object is associated with */
    public CpdfRender getPdfRender() {
        return pdfRender;
    }

    /**
     * Return a unique vector of render objects associated with markup
     * annotations on a given page.
     * @param pageNum a PDF page number
     * @return Vector of <code>RenderObj</code> objects
     */
    public Vector getRenderObjs(int pageNum) {
        // If annotations are disabled, return an empty vector
        if (!enabled) return new Vector();
        // A new vector is built on every call, but the render objects in it are the annotations'
        // own.
        Vector vector = new Vector();

        // Get a vector of PdfAnnot objects for the specified page
        Integer pageInteger = new Integer(pageNum);
        Vector pageAnnots = (Vector) hashtable.get(pageInteger);
        // A page that has not been loaded yields an empty result. Nothing is loaded here.
        if (pageAnnots == null) return vector;

        // Add all the renderobjs to the vector
        int count = pageAnnots.size();
        for (int index = 0; index < count; ++index) {
            PdfAnnot pdfAnnot = (PdfAnnot) pageAnnots.elementAt(index);
            // Annotations that are not displayable contribute no render objects.
            if (!pdfAnnot.isDisplayable()) continue;

            // Loop thru vector and add annot's RenderObjs
            Vector annotRenderObj = pdfAnnot.getRenderObjs();
            int objCount = annotRenderObj.size();

            for (int objIndex = 0; objIndex < objCount; ++objIndex)
                vector.addElement(annotRenderObj.elementAt(objIndex));
        }

        return vector;
    }

    /** Return any <code>PdfAnnot</code> objects that are in reply to an object */
    public PdfAnnot getReplyAnnot(PdfAnnot pdfAnnot) {
        // Reverse of getInReplyToAnnot. Only the first reply on the page is returned, even if
        // several exist.
        Integer pageInteger = new Integer(pdfAnnot.getPageNum());
        Vector pageAnnots = (Vector) hashtable.get(pageInteger);

        if (pageAnnots != null) {
            PDFRef pdfRef = pdfAnnot.getRef();
            int count = pageAnnots.size();

            for (int num = 0; num < count; ++num) {
                PdfAnnot replyTo = (PdfAnnot) pageAnnots.elementAt(num);
                PDFRef irtRef = replyTo.getIRTRef();
                if (irtRef != null && pdfRef.equals(irtRef)) return replyTo;
            }
        }

        return null;
    }

    /**
     * Return true if there are <code>PdfAnnot</code> objects associated with
     * the specified page, or false otherwise.
     * @param pageNum a page number
     * @return true if there are annotations to retrieve, or false otherwise
     */
    public boolean hasAnnotObjs(int pageNum) {
        // This is also true for a page cached with the shared empty vector, so it means "page
        // processed" rather than "page has annotations".
        return (!enabled) ? false : hashtable.containsKey(new Integer(pageNum));
    }

    /** Have any annotations been modified? */
    public boolean hasModifiedAnnots() {
        return (!enabled) ? false : modified;
    }

    /** Does a page have any modified (updated or deleted) annotations? */
    public boolean hasModifiedAnnots(int pageNum) {
        // Unlike the overload without arguments, this does not check the enabled setting.
        if (!modified) return false;

        Vector vector = (Vector) hashtable.get(new Integer(pageNum));
        if (vector != null) {
            int count = vector.size();

            for (int index = 0; index < count; ++index) {
                PdfAnnot pdfAnnot = (PdfAnnot) vector.elementAt(index);
                // Deleted annotations remain in the list until markAnnotsSaved removes them, so
                // they still count here.
                if (pdfAnnot.isDirty() || pdfAnnot.isDeleted()) return true;
            }
        }

        return false;
    }

    /** Return an iterator for widget annotations on the currently specified page */
    public Iterator iterator() {
        // This uses the page most recently set by pageIter. It is 0 if pageIter was never called.
        return new WidgetIterator(pageIteratorNum);
    }

    /** Set flag indicating that annotations have been modified */
    public void markAnnotsModified() {
        modified = true;
    }

    /**
     * Clear the dirty flags of all the annotations.  Also, delete any
     * annotations marked for deletion.
     */
    public void markAnnotsSaved() {
        try {
            for (Enumeration enumeration = hashtable.keys(); enumeration.hasMoreElements();) {
                Integer pageInteger = (Integer) enumeration.nextElement();
                Vector vector = (Vector) hashtable.get(pageInteger);

                // Iterate over a full-length view of the vector, so deleted
                // annotations can be removed through the iterator
                for (Iterator iterator = vector.subList(0, vector.size()).iterator(); iterator.hasNext();) {
                    PdfAnnot pdfAnnot = (PdfAnnot) iterator.next();

                    // If the annotation is marked as deleted, remove it from
                    // the list; otherwise, just clear its dirty flag
                    if (pdfAnnot.isDeleted()) iterator.remove();
                    else
                        if (pdfAnnot.isDirty()) pdfAnnot.setDirty(false);
                }
            }

            // The flag is cleared only if every page was processed without an exception.
            modified = false;
        }

        catch (Exception e) {}
    }

    /**
     * Specify a page number for an annotation iterator.
     * @param pageNum the number of a PDF page
     */
    public PdfAnnotList pageIter(int pageNum) {
        // Returning this allows for-each over one page's widgets, e.g. for (Object w :
        // list.pageIter(3)).
        pageIteratorNum = pageNum;
        return this;
    }

    /** Remove the associated annotation for a <code>PdfAnnot</code> from the list */
    public void removeAnnotObj(PdfAnnot pdfAnnot) {
        if (!enabled) return;

        // See if any markup annotations are associated with the specified page
        Integer pageInteger = new Integer(pdfAnnot.getPageNum());
        Vector pageAnnots = (Vector) hashtable.get(pageInteger);

        // With no stored list for the page, nothing is marked, but the list is still flagged as
        // modified below.
        if (pageAnnots != null) {
            // This only marks the annotation. It is removed from the vector by markAnnotsSaved.
            pdfAnnot.markDeleted();

            // If the annotation has an associated popup, and the popup is
            // in the same list, delete it too.
            PDFRef pdfRef = pdfAnnot.getPopupRef();
            if (pdfRef != null) {
                int count = pageAnnots.size();

                for (int num = 0; num < count; ++num) {
                    PdfAnnot test = (PdfAnnot) pageAnnots.elementAt(num);
                    // Only the first annotation matching the popup reference is marked.
                    if (test.getRef().equals(pdfRef)) {
                        test.markDeleted();
                        break;
                    }
                }
            }
        }

        // Indicate that the annotations have been modified
        markAnnotsModified();
    }

    /**
     * Remove all <code>PdfAnnot</code> objects associated with a page.
     * @param pageNum the number of a PDF page
     */
    public void removePageAnnotObjs(int pageNum) {
        // When disabled, nothing is removed.
        if (enabled) hashtable.remove(new Integer(pageNum));
    }

    // -- Inner class for widget annotation iterator ------------------------

    /** Manage an iterator for <code>PdfWidgetAnnot</code> objects */
    public class WidgetIterator implements Iterator
    {
        /**
         * This holds a look-ahead: the next widget to return, or null when none remain.
         */
        private PdfAnnot _next;
        private Vector _annots;
        private int _index;
        private int _count;

        /**
         * Constructor
         * @param pageNum a PDF page number
         */
        public WidgetIterator(int pageNum) {
            // Any annotations on this page?
            _annots = (Vector) hashtable.get(pageNum);

            // With no stored list, _next stays null and hasNext is false from the start.
            if (_annots != null) {
                // Get the count for the annotation vector, and
                // pull out the first widget annotation
                _count = _annots.size();
                // This call only primes the look-ahead. Its return value is null and is discarded.
                next();
            }
        }

        /** Are there any widget annotations left? */
        public boolean hasNext() {
            return (_next != null);
        }

        /** Get the next widget annotation */
        public PdfWidgetAnnot next() {
            // Return the widget annotation found on the previous call, and
            // look ahead for the following one
            PdfWidgetAnnot nextReal = (PdfWidgetAnnot) _next;
            _next = null;

            // Get the next widget annotation (type 21)
            while (_index < _count) {
                PdfAnnot pdfAnnot = (PdfAnnot) _annots.elementAt(_index++);
                // Only type 21 annotations are returned, including ones already marked deleted.
                if (pdfAnnot.getType() != 21) continue;
                _next = pdfAnnot;
                break;
            }

            // At the end this returns null rather than throwing NoSuchElementException.
            return nextReal;
        }

        /** Remove the current widget annotation - not implemented */
        public void remove() {}
    }

}
