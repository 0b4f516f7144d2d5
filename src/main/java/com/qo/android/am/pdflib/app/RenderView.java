/*
 * Opens a PDF (asking for its password if needed), stacks its pages in a PageLayout and draws them
 * scaled so that the layout's width fills the view. Scroll offsets are kept in layout device units
 * and clamped after each change; a screen point is (page offset + device point − scroll) × zoom,
 * and getPagePoint inverts that. Touches go first to the active ObjectSelector. Otherwise a press
 * may select an annotation, a move past a small threshold scrolls, and a tap edits a form field or
 * clears the selection.
 */
package com.qo.android.am.pdflib.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.cpdf.PdfAnnotList;
import com.qo.android.am.pdflib.cpdf.PdfField;
import com.qo.android.am.pdflib.cpdf.PdfForm;
import com.qo.android.am.pdflib.cpdf.PdfWidgetAnnot;
import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.PDFDoc;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.XYRect;
import com.qo.android.base.ResourceHelper;

import java.util.Vector;

import unnamed.ReadOnlyMode;

/**
 * The page view of the PDF viewer. It lays the pages out one under the other, draws each page's
 * content and annotations through the renderer, scrolls, and turns taps into actions: filling a
 * form field, or selecting an annotation, which then takes the touches first (ObjectSelector).
 * Device units (300 dpi) of a page map to the screen by the zoom that fits the widest page.
 */
public class RenderView extends View
{
    private final RenderState renderState = new RenderState();
    private PDFDoc doc;
    private PdfAnnotList annotList;
    private PdfForm form;
    private FindManager findManager;
    private ObjectSelector selector;
    private PopupBar popupBar;
    private Runnable onReady;
    /**
     * The last password that opened a document; open tries it again before prompting.
     */
    private String password;
    /**
     * Layout device units, not pixels, so a zoom change does not move the content under the view.
     */
    private float scrollX, scrollY;
    /**
     * Screen pixels: down is the press point used for the drag threshold, last is the previous
     * move point used for incremental scrolling.
     */
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public RenderView(Context context)
    {
        super(context);
    }

    public RenderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // ---- document ------------------------------------------------------------------------------

    /**
     * Shows a document; an encrypted one asks for its password first, unless the password that
     * opened the document shown before opens it too (the same document saved). onReady runs once
     * the pages are loaded.
     */
    public void open(PDFDoc doc, Runnable onReady)
    {
        this.doc = doc;
        this.onReady = onReady;
        // The short-circuit means a stored password is tried only on a document that needs one; if
        // it fails, the dialog's answer comes back through setPassword.
        if (doc.needsPassword() && (password == null || !doc.setPassword(password)))
            new PasswordDialog(getContext(), this).show();
        else
            load();
    }

    /**
     * The password typed in the PasswordDialog; null when it was cancelled. A wrong one is refused
     * and asked again.
     */
    public void setPassword(String password)
    {
        // A cancelled dialog passes null and leaves the view as it was, without pages loaded.
        if (password == null || doc == null)
            return;
        if (doc.setPassword(password))
        {
            this.password = password;
            load();
        }
        else
        {
            // A wrong password shows a notice and opens the dialog again, so this repeats until a
            // password works or the user cancels.
            Toast.makeText(getContext(), ResourceHelper.getStringId("cer_wrong_password"), Toast.LENGTH_SHORT).show();
            new PasswordDialog(getContext(), this).show();
        }
    }

    /**
     * Rebuilds all per-document state in order: renderer, layout, annotation list, form, then find
     * manager. The selector is dropped without being cancelled and the scroll goes back to the top
     * before onReady runs.
     */
    private void load()
    {
        CpdfRender render = new CpdfRender(doc);
        renderState.pdfRender = render;
        renderState.pageNum = 1;
        renderState.rc = new PageLayout(this, render.getNumPages());
        annotList = new PdfAnnotList(render);
        // Enables annotations through a static call, so this affects every PdfAnnotList, not just
        // this one.
        PdfAnnotList.setEnabled(true);
        form = PdfForm.createInstance(doc.getCatalog().getAcroForm());
        // Loads every page's annotations up front and links widgets to the form, so later
        // getAnnotObjs calls on a page find them ready.
        for (int p = 1; p <= render.getNumPages(); p++)
        {
            annotList.addPageAnnotObjs(p, form);
            annotList.getAnnotObjs(p, false);
        }
        findManager = new FindManager(this);
        scrollX = scrollY = 0;
        selector = null;
        if (onReady != null)
            onReady.run();
        invalidate();
    }

    public PDFDoc getDocument()
    {
        return doc;
    }

    public PdfAnnotList getAnnotList()
    {
        return annotList;
    }

    public PdfForm getForm()
    {
        return form;
    }

    public FindManager getFindManager()
    {
        return findManager;
    }

    public ObjectSelector getSelector()
    {
        return selector;
    }

    public RenderState getRenderState()
    {
        return renderState;
    }

    public int getPageNum()
    {
        return renderState.pageNum;
    }

    public int getNumPages()
    {
        return doc == null || renderState.pdfRender == null ? 0 : renderState.pdfRender.getNumPages();
    }

    // ---- geometry ------------------------------------------------------------------------------

    private float zoom()
    {
        // Fits the layout's width to the view, e.g. a 1080 px view over a 2700-unit layout gives
        // 0.4 screen pixels per device unit.
        return getClientWidth() / (float) renderState.rc.getWidth();
    }

    public int getClientWidth()
    {
        // Fixed fallbacks keep the zoom and scroll arithmetic away from zero before the view has
        // been laid out.
        return getWidth() > 0 ? getWidth() : 320;
    }

    public int getClientHeight()
    {
        return getHeight() > 0 ? getHeight() : 470;
    }

    public int getVisibleTop()
    {
        return 0;
    }

    /**
     * The bottom of what the soft keyboard leaves visible.
     */
    public int getVisibleBottom()
    {
        // The selector reports how much the soft keyboard covers, so centring aims above the
        // keyboard while a field is being edited.
        return getClientHeight() - (selector == null ? 0 : selector.getSoftKeyboardSize());
    }

    public int getScreenDPI()
    {
        return getResources().getDisplayMetrics().densityDpi;
    }

    public Point getScreenPoint(int page, int devX, int devY)
    {
        PageLayout rc = renderState.rc;
        float z = zoom();
        // With zoom 0.4, page left 50, scroll 0 and devX 100, x is (50 + 100 − 0) × 0.4 = 60.
        return new Point(Math.round((rc.getPageLeft(page) + devX - scrollX) * z),
                Math.round((rc.getPageTop(page) + devY - scrollY) * z));
    }

    public Rect getScreenRect(int page, XYRect devRect)
    {
        Point a = getScreenPoint(page, devRect.x, devRect.y);
        Point b = getScreenPoint(page, devRect.x + devRect.width, devRect.y + devRect.height);
        // min and max give an ordered rectangle whatever the order of the corners after mapping.
        return new Rect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }

    public Point getPagePoint(int page, float sx, float sy)
    {
        PageLayout rc = renderState.rc;
        float z = zoom();
        // The inverse of getScreenPoint: screen x 60 at zoom 0.4 gives 150 layout units, minus
        // page left 50, which is device x 100.
        return new Point(Math.round(sx / z + scrollX - rc.getPageLeft(page)),
                Math.round(sy / z + scrollY - rc.getPageTop(page)));
    }

    public Point getPagePoint(int page, MotionEvent e)
    {
        return getPagePoint(page, e.getX(), e.getY());
    }

    /**
     * A screen rectangle in device units of the page.
     */
    public Rect getPageRect(int page, XYRect screenRect)
    {
        Point a = getPagePoint(page, screenRect.x, screenRect.y);
        Point b = getPagePoint(page, screenRect.x + screenRect.width, screenRect.y + screenRect.height);
        return new Rect(a.x, a.y, b.x, b.y);
    }

    private Matrix devToScreen(int page)
    {
        Matrix m = new Matrix();
        // The translate comes first so that the offset is in device units; postScale then scales
        // the offset and the content together, matching getScreenPoint.
        m.setTranslate(renderState.rc.getPageLeft(page) - scrollX, renderState.rc.getPageTop(page) - scrollY);
        m.postScale(zoom(), zoom());
        return m;
    }

    /**
     * The page under a screen row, or 0 between pages.
     */
    private int pageAt(float sy)
    {
        // Each page covers the half-open screen range [top, bottom), so a row on a page's bottom
        // edge and rows in the gaps between pages fall to 0.
        for (int p = 1; p <= getNumPages(); p++)
        {
            int top = getScreenPoint(p, 0, 0).y;
            int bottom = getScreenPoint(p, 0, renderState.rc.getDevRect(p).height).y;
            if (sy >= top && sy < bottom)
                return p;
        }
        return 0;
    }

    // ---- scrolling -----------------------------------------------------------------------------

    private void clampScroll()
    {
        // The largest scroll leaves the last screenful in view. With a 10000-unit layout, a 1600
        // px view and zoom 0.4, 4000 units are visible, so maxY is 6000; a shorter layout clamps
        // to 0.
        float maxY = Math.max(0, renderState.rc.getHeight() - getClientHeight() / zoom());
        scrollY = Math.max(0, Math.min(scrollY, maxY));
        // Because the zoom fits the layout's width, the width visible in device units equals the
        // layout width, so the horizontal range is at most a rounding error wide.
        scrollX = Math.max(0, Math.min(scrollX, Math.max(0, renderState.rc.getWidth() - getClientWidth() / zoom())));
    }

    /**
     * Scrolls by screen pixels.
     */
    public void scrollDelta(int dx, int dy, int steps)
    {
        // Pixels become device units at the current zoom: dy = 40 at zoom 0.4 scrolls 100 units.
        scrollX += dx / zoom();
        scrollY += dy / zoom();
        clampScroll();
        invalidate();
    }

    /**
     * Scrolls the page's top into view; true when the view moved.
     */
    public boolean scrollToPage(int page, boolean animate)
    {
        float old = scrollY;
        // Leaves one inter-page gap above the page; near the end of the document, clamping can
        // stop short of that.
        scrollY = renderState.rc.getPageTop(page) - PageLayout.GAP;
        clampScroll();
        invalidate();
        // False when clamping leaves the scroll where it was, for example when the page is already
        // at the top or the view cannot scroll further.
        return old != scrollY;
    }

    /**
     * Scrolls so that the rectangles are in view, centred when center is set or they were out of
     * view.
     */
    public void ensureVisible(PageRect pageRect, boolean center)
    {
        XYRect b = pageRect.getBounds();
        renderState.pageNum = pageRect.pageNum;
        Rect r = getScreenRect(pageRect.pageNum, b);
        if (center || r.top < getVisibleTop() || r.bottom > getVisibleBottom())
            scrollY += (r.centerY() - (getVisibleTop() + getVisibleBottom()) / 2) / zoom();
        if (r.left < 0 || r.right > getClientWidth())
            scrollX += (r.centerX() - getClientWidth() / 2) / zoom();
        clampScroll();
        invalidate();
    }

    /**
     * Shows a page. With findNext set the search goes on there, in the direction it had, once the
     * page is shown.
     */
    public void gotoPage(int page, Object dest, boolean findNext, boolean fromFind, boolean stopFind)
    {
        renderState.pageNum = page;
        scrollToPage(page, false);
        // The search is posted so that it runs after this call returns and the scroll has been
        // applied; any direction other than FIND_PREV searches forward.
        if (findNext && findManager.inFindMode())
        {
            post(new Runnable()
            {
                public void run()
                {
                    if (findManager.getFindDir() == FindManager.FIND_PREV)
                        findManager.findPrev(findManager.getCurText());
                    else
                        findManager.findNext(findManager.getCurText());
                }
            });
        }
    }

    public void syncVisiblePage()
    {
        // Called when a drag ends, so the current page follows whatever the user scrolled to.
        renderState.pageNum = renderState.rc.getMostVisiblePage(null);
    }

    // ---- drawing -------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.GRAY);
        // Nothing is laid out until a document has loaded, so only the grey background is drawn.
        if (renderState.rc == null)
            return;
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        for (int p = 1; p <= getNumPages(); p++)
        {
            Rect r = getScreenRect(p, renderState.rc.getDevRect(p));
            // Pages whose screen rectangle lies wholly above or below the view are skipped, so
            // drawing cost follows the visible pages.
            if (r.bottom < 0 || r.top > getClientHeight())
                continue;
            canvas.drawRect(r, white);
            Matrix m = devToScreen(p);
            // Page content and then annotations share one device-to-screen matrix, so annotations
            // are drawn on top of the page content.
            for (Object o : renderState.pdfRender.getPageObjs(p))
                ((RenderObj) o).draw(canvas, m);
            for (Object o : annotList.getRenderObjs(p))
                ((RenderObj) o).draw(canvas, m);
        }
        // The find highlight and the selection are drawn after all pages, so neighbouring pages
        // cannot cover them.
        drawFindHit(canvas);
        if (selector != null)
        {
            selector.draw(canvas);
            selector.drawHandles(canvas);
        }
    }

    private void drawFindHit(Canvas canvas)
    {
        // The guard covers both the no-search state (negative index) and a search with no results.
        if (findManager == null || findManager.getHitIndex() < 0 || findManager.getNumHits() == 0)
            return;
        PageRect hit = findManager.getHitRect(findManager.getHitIndex());
        Paint paint = new Paint();
        paint.setColor(0x663399FF);
        // A match can cover several rectangles, for example across lines, and each is mapped
        // through the hit's page.
        for (XYRect r : hit.rects)
            canvas.drawRect(getScreenRect(hit.pageNum, r), paint);
    }

    // ---- touches -------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (renderState.rc == null)
            return false;
        // An active selector sees every event first; one it takes never reaches scrolling or
        // tapping.
        if (selector != null && selector.onTouchEvent(event))
        {
            invalidate();
            return true;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = x;
            downY = lastY = y;
            dragging = false;
            // A press on an annotation selects it, and the selection takes the gesture from here.
            PdfAnnot hit = annotAt(x, y);
            // Form widgets are left to the tap on release; other annotations are selected on the
            // press only when the view is editable.
            if (hit != null && !(hit instanceof PdfWidgetAnnot) && !renderState.readMode && !ReadOnlyMode.isReadOnly())
            {
                select(hit);
                // The new selector gets the same down event so it can start moving or resizing at
                // once; if it declines, the press goes on as a possible drag or tap.
                if (selector.onTouchEvent(event))
                {
                    invalidate();
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A 10 px slop separates a tap from a drag; until it is crossed, moves do not scroll.
            if (!dragging && Math.hypot(x - downX, y - downY) > 10)
                dragging = true;
            if (dragging)
                scrollDelta(Math.round(lastX - x), Math.round(lastY - y), 0);
            lastX = x;
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
            if (dragging)
                syncVisiblePage();
            else
                onTap(x, y);
            break;
        default:
        }
        // Every action is consumed so that the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The topmost displayed annotation under a screen point, or null.
     */
    private PdfAnnot annotAt(float x, float y)
    {
        int page = pageAt(y);
        if (page == 0)
            return null;
        // Also makes the touched page the current one, even when no annotation is hit.
        renderState.pageNum = page;
        Point pt = getPagePoint(page, x, y);
        Vector annots = annotList.getAnnotObjs(page, true);
        // Walks backwards because later entries are drawn last and so lie on top.
        for (int i = annots.size() - 1; i >= 0; i--)
        {
            PdfAnnot a = (PdfAnnot) annots.elementAt(i);
            if (a.contains(pt.x, pt.y, renderState.readMode))
                return a;
        }
        return null;
    }

    private void onTap(float x, float y)
    {
        PdfAnnot hit = annotAt(x, y);
        // Any widget tap first drops the current selection; unsupported widgets, read mode and
        // read-only mode then leave the field untouched.
        if (hit instanceof PdfWidgetAnnot)
        {
            cancelSelection();
            if (hit.isSupported() && !renderState.readMode && !ReadOnlyMode.isReadOnly())
                editField((PdfWidgetAnnot) hit);
        }
        else if (hit == null)
            cancelSelection();
    }

    // ---- form fields ---------------------------------------------------------------------------

    /**
     * Fills the widget's field: a check box toggles, a radio button is chosen, a text field and a
     * choice field ask for their value.
     */
    void editField(final PdfWidgetAnnot widget)
    {
        final PdfField field = widget.getField();
        switch (field.getType())
        {
        case PdfField.TYPE_BUTTON:
            String on = widget.getAppearanceText() == null ? null : widget.getAppearanceText().getName();
            PdfField.FieldValue v = field.getValue();
            boolean isOn = on != null && v != null && v.isName() && v.getName().getName().equals(on);
            // Nothing happens when the widget has no on state or is a push button; a radio button
            // that is already on stays on, because tapping it does not turn it off.
            if (on == null || field.isPushButton() || (field.isRadioButton() && isOn))
                return;
            // Toggles between the off name and this widget's on name; for a radio group, this
            // moves the choice to the tapped button.
            field.setNameValue(isOn ? "/Off" : on);
            fieldChanged(field);
            break;
        case PdfField.TYPE_TEXT:
            editText(field);
            break;
        case PdfField.TYPE_CHOICE:
            chooseOption(field);
            break;
        default:
        }
    }

    private void editText(final PdfField field)
    {
        final EditText edit = new EditText(getContext());
        PdfField.FieldValue v = field.getValue();
        // Only a string value is shown; any other value starts the editor empty.
        edit.setText(v != null && v.isString() ? v.getString() : "");
        if (field.flagIsSet(PdfField.FLAG_MULTILINE))
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        else
            edit.setSingleLine(true);
        // A length filter is added only for a positive maximum, so zero or less means no limit.
        if (field.getMaxLength() > 0)
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxLength()) });
        // The title uses the alternate name when there is one, otherwise the partial name; Cancel
        // leaves the field unchanged.
        new AlertDialog.Builder(getContext()).setTitle(field.getAlternateName() != null ? field.getAlternateName()
                : field.getPartialName()).setView(edit)
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), (dialog, which) -> {
                    field.setStringValue(edit.getText().toString());
                    fieldChanged(field);
                }).setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), null).show();
    }

    private void chooseOption(final PdfField field)
    {
        Object[] opts = field.getOptArray();
        if (opts == null)
            return;
        final String[] options = new String[opts.length];
        final String[] export = field.getOptExport();
        String[] values = com.qo.android.am.pdflib.cpdf.PdfUtils.getFieldValues(field);
        int current = -1;
        // Options are cast to strings; current is the index of the first one equal to the field's
        // first value, or −1 when none matches.
        for (int i = 0; i < opts.length; i++)
        {
            options[i] = (String) opts[i];
            if (values != null && values.length > 0 && options[i].equals(values[0]))
                current = i;
        }
        final Dialog dialog = new Dialog(getContext());
        ListView list = new ListView(getContext());
        final CheckBoxAdapter adapter = new CheckBoxAdapter(getContext(), dialog, current, options);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> adapter.onItemClick(position));
        dialog.setTitle(field.getPartialName());
        dialog.setContentView(list);
        // Runs however the dialog closes, including via the back key; a negative position means
        // nothing was picked.
        dialog.setOnDismissListener(d -> {
            int pos = adapter.getSelectedPos();
            if (pos < 0)
                return;
            // The export value at the position is stored when there is one, otherwise the shown
            // text.
            String value = export != null && export[pos] != null ? export[pos] : options[pos];
            // A drop-down stores a single string, while a list stores a one-element array.
            if (field.hasDropDown())
                field.setStringValue(value);
            else
                field.setArrayValue(new String[] { value });
            fieldChanged(field);
        });
        dialog.show();
    }

    /**
     * Lays out again every widget of the field, and marks the document changed.
     */
    private void fieldChanged(PdfField field)
    {
        // A field can have widgets on several pages, such as the buttons of a radio group, so
        // every page is scanned. The field is matched by identity.
        for (int p = 1; p <= getNumPages(); p++)
        {
            for (Object o : annotList.getAnnotObjs(p, false))
            {
                if (o instanceof PdfWidgetAnnot && ((PdfWidgetAnnot) o).getField() == field)
                {
                    ((PdfWidgetAnnot) o).createRenderObjs();
                    ((PdfWidgetAnnot) o).setDirty(true);
                }
            }
        }
        invalidate();
    }

    // ---- selection -----------------------------------------------------------------------------

    void select(PdfAnnot annot)
    {
        // Cancelling first keeps at most one selector alive.
        cancelSelection();
        selector = new AnnotSelector(this, annot, false);
        showSelectionPopup();
        invalidate();
    }

    /**
     * The bar of the selected annotation's commands (delete, colour), over it.
     */
    private void showSelectionPopup()
    {
        hidePopupBar();
        // Only a selected annotation that is not being edited gets the bar, and only when the view
        // is attached to a window.
        if (!(selector instanceof AnnotSelector) || selector.isEditing() || getWindowToken() == null)
            return;
        final PdfAnnot annot = ((AnnotSelector) selector).getAnnot();
        final int deleteId = ResourceHelper.getDrawableId("pdf_popup_delete");
        popupBar = new PopupBar(getContext(), new int[] { deleteId, ResourceHelper.getDrawableId("pdf_popup_color") },
                new String[] { "delete", "color" }, 5, new PopupBar.PopupBarListener()
                {
                    public void onClick(int buttonResId, String cookie)
                    {
                        hidePopupBar();
                        // Any button other than delete is treated as the colour button.
                        if (buttonResId == deleteId)
                            showAnnotDeleteDialog(annot);
                        else
                            pickColor(annot);
                    }
                });
        Rect r = getScreenRect(annot.getPageNum(), annot.getDevRect());
        popupBar.show(this, r.centerX(), r.top);
    }

    /**
     * Recolours an annotation (a text box: its text) and keeps the colour for its tool.
     */
    private void pickColor(final PdfAnnot annot)
    {
        new ColorPickerDialog(getContext(), annot.getForeColor().intValue(), annot.isDrawing(),
                new ColorPickerDialog.OnColorPickedListener()
                {
                    public void onColorPicked(int color)
                    {
                        annot.setForeColor(color);
                        // The chosen colour becomes the default for the annotation's tool: type 1
                        // notes, type 7 text boxes, or drawings; other types keep no colour.
                        if (annot.getType() == 1)
                            Prefs.setStickyNoteColor(getContext(), color);
                        else if (annot.getType() == 7)
                            Prefs.setTextBoxColor(getContext(), color);
                        else if (annot.isDrawing())
                            Prefs.setDrawingColor(getContext(), color);
                        invalidate();
                    }
                }).show();
    }

    /**
     * Lets the next tap put a new annotation of a type (1 note, 7 text box, 12 square) there, in
     * the colours and widths the tool last had.
     */
    public void addAnnotation(final int type)
    {
        if (ReadOnlyMode.isReadOnly())
            return;
        selectPoint(new PointSelector.OnPointSelectedListener()
        {
            public void onPointSelected(PointSelector ps)
            {
                Point p = ps.getPoint();
                // The point selector has finished at this point; a null point means picking was
                // cancelled.
                selector = null;
                if (p == null)
                    return;
                Context ctx = getContext();
                int page = renderState.pageNum;
                // Type 1 gets an 83 × 73 device-unit box, and other types get 400 × 200, placed
                // with the tapped point as the top-left corner.
                int size = type == 1 ? 83 : 400;
                XYRect r = new XYRect(p.x, p.y, size, type == 1 ? 73 : size / 2);
                int color = type == 1 ? Prefs.getStickyNoteColor(ctx) : type == 7 ? Prefs.getTextBoxColor(ctx)
                        : Prefs.getDrawingColor(ctx);
                // Text boxes use their own border width; every other type, notes included, uses
                // the drawing width.
                float width = type == 7 ? Prefs.getTextBoxBorderWidth(ctx) : Prefs.getDrawingWidth(ctx);
                PdfAnnot annot = PdfAnnot.createUserInstance(type, r, renderState.pdfRender.getPage(page).getRotate(),
                        page, color, width, annotList);
                if (type == 7)
                    ((com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot) annot).setFillColor(Prefs.getTextBoxFillColor(ctx));
                annotList.addUserAnnotObj(annot);
                // Selecting the new annotation at once shows its popup bar.
                select(annot);
            }
        });
    }

    /**
     * Lets the next tap pick a point; the listener is told it.
     */
    public void selectPoint(PointSelector.OnPointSelectedListener listener)
    {
        // Any current selection is cancelled so that the point selector receives the next touches.
        cancelSelection();
        selector = new PointSelector(this, null, listener);
    }

    public void cancelSelection()
    {
        if (selector != null)
            selector.cancel(true);
        selector = null;
        hidePopupBar();
        invalidate();
    }

    public void hidePopupBar()
    {
        if (popupBar != null)
            popupBar.dismiss();
        popupBar = null;
    }

    public void checkReshowSelectionPopup()
    {
        // showSelectionPopup hides the current bar first, so this re-places it or removes it if
        // the selection no longer qualifies.
        showSelectionPopup();
    }

    /**
     * Asks before an annotation is deleted; it is taken off its page when confirmed.
     */
    public void showAnnotDeleteDialog(final PdfAnnot annot)
    {
        new AlertDialog.Builder(getContext()).setTitle(ResourceHelper.getStringId("cer_app_name"))
                .setMessage(ResourceHelper.getStringId("cer_delete_annotation"))
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_yes"), (dialog, which) -> {
                    annotList.removeAnnotObj(annot);
                    // The selection is cleared after removal so that neither the selector nor its
                    // popup refers to the deleted annotation.
                    cancelSelection();
                }).setNegativeButton(ResourceHelper.getStringId("cer_misc_no"), null).show();
    }
}
