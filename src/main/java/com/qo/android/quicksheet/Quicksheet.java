/*
 * An activity that loads a workbook from its intent and builds the grid, formula bar, toolbox and
 * menu bar around a SheetDocument. It routes every menu command and toolbox selection through
 * handleExtendedOptionsItemSelected. onCreate loads first and calls open only on success. Until
 * open has run, sheetControl is null, and handleMessage, the menu handler and updateToolbar return
 * early. The controls reach back into the activity through the getters and callbacks below. Saving
 * writes by file name and clears the modified flag; printing sends the active sheet as
 * tab-separated lines.
 */
package com.qo.android.quicksheet;

import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.print.SheetPrinter;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.actionbar.QOScrollPopupActionBar;
import com.qo.android.quickcommon.actionbar.QSScrollPopupActionBar;
import com.qo.android.quickcommon.zoom.ZoomInClickListener;
import com.qo.android.quickcommon.zoom.ZoomOutClickListener;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.dragtoolbox.control.QSDragToolboxControl;
import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;
import com.qo.android.quicksheet.tablettoolbox.control.QSTabletToolboxControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ActionHistory;
import unnamed.ClipboardActions;
import unnamed.FeatureCheck;
import unnamed.KeyboardHelper;
import unnamed.MessageDialogs;
import unnamed.PopupHolder;
import com.qo.android.quicksheet.chart.dialog.ChartActivity;
import com.qo.android.quicksheet.dialogs.fxbuilder.QSFormulaBuilderWindow;
import com.qo.android.quicksheet.search.QSHTCSearchBar;
import com.qo.android.quicksheet.search.QSSearchBar;

import unnamed.CellData;
import unnamed.CellRange;
import unnamed.ChartSource;
import unnamed.ChartTabletToolbox;
import unnamed.ChartToolbox;
import unnamed.DeviceFlags;
import unnamed.FxFunction;
import unnamed.ImageChartItem;
import unnamed.SheetEditAction;
import unnamed.GoToCellPopup;
import unnamed.NumberFormatPopup;
import unnamed.QSReplaceBar;
import unnamed.RenameSheetPopup;
import unnamed.ReadOnlyMode;
import unnamed.SheetDocument;
import unnamed.ToolboxHost;
import unnamed.VisibilityListener;
import unnamed.Workbook;
import unnamed.WorkbookReader;
import unnamed.WorkbookWriter;
import unnamed.Worksheet;
import unnamed.ZoomController;

/**
 * The spreadsheet editor: it opens the workbook of its VIEW intent (.xlsx, .xls, .csv), shows its
 * sheets in the grid with the formula bar, and runs the editor's menu: undo, redo, save, print, the
 * clipboard, zoom, the sheet tabs and row/column insertion.
 */
public class Quicksheet extends OfficeActivity {

    /** The formula bar's panel: its fx button is off while a formula builder is open. */
    public static class FormulaPanel {
        /**
         * Set by the formula builder code; while it is true, update disables the fx button.
         */
        public boolean formulaBuilderMode;
        View fxButton;

        public void update() {
            // fxButton is assigned in open; before that, update does nothing.
            if (fxButton != null) {
                fxButton.setEnabled(!formulaBuilderMode);
            }
        }
    }

    public ZoomController touchTracker;
    private SheetDocument document;
    private QSSheetGridControl sheetControl;
    private QSBarControl formulaBar;
    private QSBaseToolboxControl cellToolbox;
    private QSScrollPopupActionBar menuBar;
    private QSDrawingEditorControl drawingControl;
    private QSReplaceBar replaceBar;
    private QSFormulaBuilderWindow functionPicker;
    private QSSearchBar searchBar;
    private ChartToolbox chartToolbox;
    private ChartTabletToolbox chartTabletToolbox;
    /**
     * The request code that onActivityResult checks to recognise the chart pages' result.
     */
    private static final int REQUEST_CHART = 17;
    private final PopupHolder popups = new PopupHolder();
    private final FormulaPanel formulaPanel = new FormulaPanel();
    private boolean modified;
    /**
     * True only while load runs in onCreate; isBusy reports it.
     */
    private boolean busy;
    private String fileName;
    /**
     * Set only for file: URIs and after a successful save. While it is null, Save opens the Save
     * As dialog.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("quicksheet"));
        Workbook workbook;
        busy = true;
        try {
            workbook = load();
        } catch (IOException | SecurityException e) {
            busy = false;
            // The exception message picks the dialog. A message starting with Unsupported shows
            // the unsupported dialog and leaves the activity open without a document. Any other
            // failure shows the cannot-open dialog, which finishes the activity when it is
            // dismissed.
            boolean unsupported = e.getMessage() != null && e.getMessage().startsWith("Unsupported");
            if (unsupported) {
                MessageDialogs.showUnsupportedDialog(true, this);
            } else {
                MessageDialogs.showCannotOpenDialog(this).setOnDismissListener(d -> finish());
            }
            return;
        }
        busy = false;
        open(workbook);
    }

    /** Reads the intent's workbook; a new empty workbook when there is none. */
    private Workbook load() throws IOException {
        Uri uri = getIntent().getData();
        // With no data URI, a new empty workbook is named Book1.xlsx and has no file, so the first
        // save asks for a name.
        if (uri == null) {
            fileName = "Book1.xlsx";
            return WorkbookReader.createEmpty();
        }
        fileName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "Book1";
        // A name without an extension gets one from the MIME type, and that extension then decides
        // how the workbook is read and written. A type containing csv or starting with text/ gives
        // .csv, one containing ms-excel gives .xls, and any other type gives .xlsx. For example, a
        // last segment 1234 of type text/plain becomes 1234.csv.
        if (!fileName.contains(".")) {
            String type = getIntent().getType() != null ? getIntent().getType() : "";
            fileName += type.contains("csv") || type.startsWith("text/") ? ".csv"
                    : type.contains("ms-excel") ? ".xls" : ".xlsx";
        }
        if ("file".equals(uri.getScheme())) {
            // Content URIs leave file null, so a later Save goes through Save As instead of
            // writing back to the source.
            file = new File(uri.getPath());
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // A null stream is turned into an IOException, so onCreate shows the cannot-open
            // dialog.
            if (in == null) {
                throw new IOException("No data");
            }
            return WorkbookReader.read(in, fileName);
        }
    }

    /** Shows a workbook: builds the sheet's controls and wires them. */
    private void open(Workbook workbook) {
        document = new SheetDocument(workbook);
        // The shared history is cleared so undo cannot reach actions taken on a previously opened
        // workbook.
        ActionHistory.getInstance().clear();
        sheetControl = new QSSheetGridControl(this, document);
        sheetControl.readOnly = ReadOnlyMode.isReadOnly();
        sheetControl.toolboxHost = new ToolboxHost(this);
        sheetControl.popupHolder = popups;
        // The zoom controller posts to this activity's handler, where handleMessage forwards its
        // messages to the sheet control.
        touchTracker = new ZoomController(this, getHandler(), document.zoom, sheetControl.zoomControl);
        sheetControl.zoomController = touchTracker;
        // The grid keeps the bar, which updateFormulaBar fills, and the grid is also registered as
        // the bar's listener.
        formulaBar = new QSBarControl(this, sheetControl.cellGrid, document);
        sheetControl.cellGrid.setFormulaBar(formulaBar);
        formulaBar.addListener(sheetControl.cellGrid);
        sheetControl.initTextSyncher();
        replaceBar = new QSReplaceBar(this);
        // Large screens get the tablet toolbox and no popup menu bar. menuBar then stays null
        // there, so getToolbox returns null and onKeyDown skips the menu-bar keys.
        if (FeatureCheck.isLargeScreen(getResources())) {
            cellToolbox = new QSTabletToolboxControl(this, document, this::findViewById);
        } else {
            cellToolbox = new QSDragToolboxControl(this, document);
            menuBar = new QSScrollPopupActionBar(sheetControl.sheetView, this::handleExtendedOptionsItemSelected);
            document.addListener(menuBar);
        }
        // Toolbox selections go through the same handler as the menu items, so the read-only
        // checks apply to them as well.
        cellToolbox.setCellSelection(id -> handleExtendedOptionsItemSelected(id));
        // the phone toolbox shows its handle from the start; the tablet one shows from the menu
        if (!ReadOnlyMode.isReadOnly() && cellToolbox instanceof QSDragToolboxControl) {
            cellToolbox.onActivate();
        }
        sheetControl.bindDrawingListeners();
        sheetControl.sheetView.setOnKeyListener(sheetControl);
        sheetControl.sheetView.setOnLongClickListener(sheetControl);
        sheetControl.sheetView.setVisibility(View.VISIBLE);
        // Each change in the inline editor's visibility refreshes the edit toolbar and the fx
        // button.
        sheetControl.inlineControl.visibilityListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged() {
                updateToolbar();
            }
        };
        formulaBar.show();
        if (sheetControl.readOnly) {
            // In read-only mode the bar is still shown, but disabled.
            formulaBar.disable();
        }
        findViewById(ResourceHelper.getViewId("zoom_in")).setOnClickListener(new ZoomInClickListener(touchTracker));
        findViewById(ResourceHelper.getViewId("zoom_out")).setOnClickListener(new ZoomOutClickListener(touchTracker));
        // Cancel puts back what the cell held; accept confirms the inline editor's text.
        findViewById(ResourceHelper.getViewId("edit_cancel")).setOnClickListener(v -> exitCellEdit());
        findViewById(ResourceHelper.getViewId("edit_accept")).setOnClickListener(
                v -> sheetControl.inlineControl.confirmEdit());
        formulaPanel.fxButton = findViewById(ResourceHelper.getViewId("fx_button"));
        formulaPanel.fxButton.setOnClickListener(v -> showFunctionPicker());
        setTitle(fileName);
        showSheetTabs();
        updateToolbar();
        sheetControl.cellGrid.updateFormulaBar();
    }

    private void showSheetTabs() {
        LinearLayout tabs = (LinearLayout) findViewById(ResourceHelper.getViewId("sheet_tabs"));
        // The tabs are rebuilt from scratch on every call, so renames and sheet switches just call
        // this again.
        tabs.removeAllViews();
        Workbook workbook = document.getWorkbook();
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            TextView tab = new TextView(this);
            tab.setText(workbook.getSheetName(i));
            tab.setPadding(16, 8, 16, 8);
            tab.setGravity(Gravity.CENTER);
            // The active sheet's tab is selected and white; the others are grey.
            tab.setSelected(i == document.getSheetId());
            tab.setBackgroundColor(i == document.getSheetId() ? 0xFFFFFFFF : 0xFFDDDDDD);
            // A final copy of the loop index, so each tab's listeners capture their own sheet.
            final int index = i;
            tab.setOnClickListener(v -> showSheet(index));
            tab.setOnLongClickListener(v -> {
                // In read-only mode, returning false leaves the long click unhandled; otherwise it
                // opens the rename popup for this tab's sheet.
                if (sheetControl.readOnly) {
                    return false;
                }
                new RenameSheetPopup(this, index).show();
                return true;
            });
            tabs.addView(tab);
        }
    }

    /**
     * Renames a sheet; formulas that name the sheet are given the new name, and the tabs show it.
     */
    public void renameSheet(int index, String name) {
        Workbook workbook = document.getWorkbook();
        String old = workbook.getSheetName(index);
        workbook.getSheet(index).name = name;
        // Names that are plain identifiers stay bare. Other names are quoted with inner quotes
        // doubled, so Q1 Data becomes 'Q1 Data' and Bob's becomes 'Bob''s'.
        String quotedNew = name.matches("[A-Za-z_][A-Za-z0-9_.]*") ? name : "'" + name.replace("'", "''") + "'";
        // Matches the old name followed by !, either bare or quoted, ignoring case. The lookbehind
        // refuses a match preceded by a name character or a quote, so renaming Sheet1 leaves
        // MySheet1! alone. Pattern.quote keeps any regex characters in the name literal.
        java.util.regex.Pattern reference = java.util.regex.Pattern.compile("(?i)(?<![A-Za-z0-9_.'])("
                + java.util.regex.Pattern.quote(old) + "|'" + java.util.regex.Pattern.quote(old.replace("'", "''")) + "')!");
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            // Every sheet's formulas are rewritten, since any sheet may refer to the renamed one.
            for (unnamed.SheetRow row : workbook.getSheet(i).rows.values()) {
                for (unnamed.CellValue cell : row.getCells()) {
                    if (cell != null && cell.formula != null) {
                        // quoteReplacement keeps $ and backslash in the new name literal. For
                        // example, renaming Sheet1 to Sales 2 turns =Sheet1!A1+'Sheet1'!B2 into
                        // ='Sales 2'!A1+'Sales 2'!B2.
                        cell.formula = reference.matcher(cell.formula).replaceAll(
                                java.util.regex.Matcher.quoteReplacement(quotedNew + "!"));
                    }
                }
            }
        }
        setModified(true);
        showSheetTabs();
        // The bar is refreshed in case the active cell's formula was rewritten.
        sheetControl.cellGrid.updateFormulaBar();
    }

    /** Shows another sheet of the workbook. */
    public void showSheet(int index) {
        // Choosing the tab of the sheet already shown does nothing.
        if (index == document.getSheetId()) {
            return;
        }
        // The cell edit and the drawing editor are ended while the old sheet is still the active
        // one.
        sheetControl.inlineControl.stopEditing();
        drawingControl.activeSheetChanged();
        document.setActiveSheet(index);
        // The cached cell pictures belong to the old sheet, so they are dropped before the new
        // sheet is scrolled to its top-left corner and measured.
        sheetControl.cellGrid.releasePictures();
        sheetControl.cellGrid.scrollTo(0, 0);
        sheetControl.cellGrid.updateScrollRange();
        sheetControl.cellGrid.updateFormulaBar();
        sheetControl.refreshGrid();
        showSheetTabs();
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Messages that arrive before open has built the controls are left unhandled.
        if (sheetControl == null) {
            return false;
        }
        switch (message.what) {
            case ZoomController.MSG_ZOOM_IN:
            case ZoomController.MSG_ZOOM_OUT:
            case ZoomController.MSG_PINCH:
                sheetControl.onZoomMessage(message);
                return true;
            // Besides the zoom messages, code 77 shows the calculating status, codes 86 and 21
            // refresh the grid, and code 87 only invalidates the sheet view. Any other code
            // returns false, so the base activity can handle it.
            case 77:
                setStatusText(getString(ResourceHelper.getStringId("status_calculating")));
                return true;
            case 86:
            case 21:
                sheetControl.refreshGrid();
                return true;
            case 87:
                sheetControl.sheetView.invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceHelper.getLayoutId("quicksheet_menu"), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem undo = menu.findItem(ResourceHelper.getMenuItemId("menu_quicksheet_undo"));
        MenuItem redo = menu.findItem(ResourceHelper.getMenuItemId("menu_quicksheet_redo"));
        if (undo != null) {
            // Undo and redo are enabled from the shared action history each time the menu is
            // prepared. The invalidateOptionsMenu call in the handler below triggers this after
            // every command.
            undo.setEnabled(ActionHistory.getInstance().canUndo());
        }
        if (redo != null) {
            redo.setEnabled(ActionHistory.getInstance().canRedo());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the editor does not know fall through to the base activity.
        return handleExtendedOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    private static boolean is(int id, String name) {
        // The menu id is looked up by resource name on each comparison.
        return id == ResourceHelper.getMenuItemId(name);
    }

    /** Runs a menu item of the editor (also reached by the keyboard shortcuts); true when known. */
    public boolean handleExtendedOptionsItemSelected(int id) {
        if (sheetControl == null) {
            return false;
        }
        // In read-only mode the editing commands are skipped but still count as handled, so they
        // still redraw and return true. Save, print, copy, select all, recalculate, find and go to
        // cell run regardless.
        boolean editable = !sheetControl.readOnly;
        if (is(id, "menu_quicksheet_undo")) {
            if (editable) {
                ActionsFactory.getInstance().undo();
            }
        } else if (is(id, "menu_quicksheet_redo")) {
            if (editable) {
                ActionsFactory.getInstance().redo();
            }
        } else if (is(id, "menu_quicksheet_save")) {
            // With no file yet, this opens Save As instead of writing.
            save(file);
        } else if (is(id, "menu_quicksheet_save_as")) {
            showSaveAs();
        } else if (is(id, "menu_quicksheet_print")) {
            printSheet();
        } else if (is(id, "menu_quicksheet_copy")) {
            new ClipboardActions(this);
            ClipboardActions.copy(document, document.selection);
        } else if (is(id, "menu_quicksheet_cut")) {
            if (editable) {
                new ClipboardActions(this).cut(document, document.selection);
            }
        } else if (is(id, "menu_quicksheet_paste")) {
            if (editable) {
                new ClipboardActions(this).paste(document.selection);
            }
        } else if (is(id, "menu_quicksheet_clear")) {
            if (editable) {
                document.clearSelectedCells();
            }
        } else if (is(id, "menu_quicksheet_select_all")) {
            sheetControl.selectAll();
        } else if (is(id, "menu_quicksheet_recalculate")) {
            sheetControl.recalculate();
        } else if (is(id, "menu_quicksheet_find")) {
            showSearchBar();
        } else if (is(id, "menu_quicksheet_replace")) {
            if (editable) {
                replaceBar.open();
            } else {
                // On a read-only sheet, Replace falls back to the plain search bar.
                showSearchBar();
            }
        } else if (is(id, "menu_quicksheet_insert_chart")) {
            if (editable) {
                showChartPicker();
            }
        } else if (is(id, "menu_quicksheet_go_to_cell")) {
            new GoToCellPopup(this).show();
        } else if (is(id, "menu_quicksheet_rename_sheet")) {
            if (editable) {
                new RenameSheetPopup(this, document.getSheetId()).show();
            }
        } else if (is(id, "menu_quicksheet_insert_row") || is(id, "menu_quicksheet_delete_row")) {
            if (editable) {
                // The second argument tells insert from delete; both use the same shift with the
                // opposite sign.
                insertOrDelete(true, is(id, "menu_quicksheet_insert_row"));
            }
        } else if (is(id, "menu_quicksheet_insert_column") || is(id, "menu_quicksheet_delete_column")) {
            if (editable) {
                insertOrDelete(false, is(id, "menu_quicksheet_insert_column"));
            }
        } else if (is(id, "menu_quicksheet_number_format")) {
            if (editable) {
                new NumberFormatPopup(this).show();
            }
        } else if (is(id, "menu_quicksheet_menu_format")) {
            if (editable) {
                toggleCellToolbox();
            }
        } else {
            return false;
        }
        // Reached only for a known item: the grid is redrawn and the menu is rebuilt, so the undo
        // and redo states follow the command.
        sheetControl.redraw();
        invalidateOptionsMenu();
        return true;
    }

    /**
     * Inserts or deletes as many rows (columns) as the selection spans, at its first one; not while
     * whole columns (rows) are selected, as the menu bar greys the item then.
     */
    private void insertOrDelete(boolean rows, boolean insert) {
        // Selection mode 4 blocks row changes and mode 3 blocks column changes, which is the case
        // described above.
        if (document.selectionMode == (rows ? 4 : 3)) {
            return;
        }
        sheetControl.inlineControl.stopEditing();
        CellRange s = document.selection;
        int at = rows ? s.top : s.left;
        // The count is the selection's inclusive span. For example, rows 3 to 5 give at = 3 and
        // count = 3, so the shift is +3 to insert or -3 to delete.
        int count = (rows ? s.bottom : s.right) - at + 1;
        ActionsFactory.getInstance().performAction(ActionsFactory.getInstance().createShiftAction(rows, at,
                insert ? count : -count));
    }

    /** Back leaves a cell edit first, putting back what the cell held. */
    @Override
    public void onBackPressed() {
        // A cancelled edit consumes the Back press; only when there is none does the base activity
        // handle it.
        if (onBackKey()) {
            return;
        }
        super.onBackPressed();
    }

    /** Cancels a cell edit under way; false when there is none. */
    public boolean onBackKey() {
        // In read-only mode there is nothing to cancel, so Back goes through. Otherwise an edit
        // counts as under way when the inline editor shows or the formula bar has focus.
        if (sheetControl != null && !sheetControl.readOnly
                && (sheetControl.inlineControl.inlineEditor.isShown() || formulaBar.isFocused())) {
            exitCellEdit();
            return true;
        }
        return false;
    }

    // ---- save and print

    /** Writes the workbook to a file (as .csv, .xls or .xlsx by its name); no file: asks for one. */
    public boolean save(File target) {
        if (target == null) {
            showSaveAs();
            return false;
        }
        // Any cell edit is ended before writing, so the writer sees the workbook after that edit.
        if (!sheetControl.readOnly) {
            sheetControl.inlineControl.stopEditing();
        }
        // FileOutputStream replaces an existing file's content. Failures in opening or writing,
        // including FileNotFoundException, land in the catch and leave file and fileName
        // unchanged.
        try (OutputStream out = new FileOutputStream(target)) {
            // The writer picks the format from the target's name.
            WorkbookWriter.write(document.getWorkbook(), out, target.getName());
            file = target;
            fileName = target.getName();
            setTitle(fileName);
            // Only a successful write clears the modified flag and makes the target the file for
            // later saves.
            modified = false;
            setStatusText(getString(ResourceHelper.getStringId("status_saved"), fileName));
            return true;
        } catch (IOException e) {
            setStatusText(getString(ResourceHelper.getStringId("status_save_failed"), target.getName()));
            return false;
        }
    }

    private void showSaveAs() {
        EditText name = new EditText(this);
        // The dialog saves next to the current file, or in the app's external files directory when
        // there is no file.
        File dir = file != null ? file.getParentFile() : getExternalFilesDir(null);
        // For the default name, .csv and .xls names are kept and anything else has its last
        // extension replaced by .xlsx. For example, Budget.xlsm becomes Budget.xlsx, and a name
        // without a dot gets .xlsx appended.
        String base = fileName.toLowerCase(Locale.ROOT).matches(".*\\.(csv|xls)") ? fileName
                : fileName.replaceAll("\\.[^.]*$", "") + ".xlsx";
        name.setText(base);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(ResourceHelper.getStringId("qs_menu_save_as"))
                .setView(name)
                .setPositiveButton(android.R.string.ok,
                        (d, w) -> save(new File(dir, name.getText().toString().trim())))
                .setNegativeButton(android.R.string.cancel, null).create();
        popups.setDialog(dialog);
        dialog.show();
    }

    /** Sends the active sheet's used cells to the printer, a line of tab-separated texts per row. */
    public void printSheet() {
        Worksheet sheet = document.getActiveSheet();
        List<String> lines = new ArrayList<>();
        int lastColumn = sheet.getLastColumn();
        // Rows run from 0 to the last used row, inclusive. Hidden rows are left out, but every
        // column up to the last one is kept, so empty cells leave empty fields between the tabs.
        for (int r = 0; r <= sheet.getLastRow(); r++) {
            if (sheet.hiddenRows.contains(r)) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (int c = 0; c <= lastColumn; c++) {
                if (c > 0) {
                    line.append('\t');
                }
                line.append(document.getCellData(r, c).getDisplayText());
            }
            lines.add(line.toString());
        }
        // The job title joins the file and sheet names, e.g. Budget.xlsx - Sheet1.
        SheetPrinter.print(fileName + " - " + sheet.name, lines);
        setStatusText(getString(ResourceHelper.getStringId("status_printed"), sheet.name));
    }

    /** Opens the format toolbox, or closes it when it is open. */
    private void toggleCellToolbox() {
        if (cellToolbox.isOpen()) {
            cellToolbox.closeToolbox();
        } else {
            cellToolbox.openToolbox();
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    // ---- what the sheet's controls ask of the editor

    public QSSheetGridControl getSheetController() {
        return sheetControl;
    }

    public SheetDocument getDocument() {
        return document;
    }

    public void setDrawingControl(QSDrawingEditorControl control) {
        drawingControl = control;
    }

    public QSBaseToolboxControl getCellToolbox() {
        return cellToolbox;
    }

    /** The menu of drawings: this activity's options menu. */
    public Quicksheet getMenuHelper() {
        return this;
    }

    /** The popup action bar: on a phone, the bottom toolbar of the editor's menu; none on a large screen. */
    public QOScrollPopupActionBar.UpdateToolboxListener getToolbox() {
        return menuBar;
    }

    /** On a phone, Menu opens the toolbar of the editor's menu; with it open, Menu or Back closes it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // menuBar exists only on phones; onMenuBarKey decides whether the key was consumed by the
        // menu bar.
        if (menuBar != null && onMenuBarKey(menuBar, "quicksheet_menu", keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public FormulaPanel getFormulaPanel() {
        return formulaPanel;
    }

    public QSReplaceBar getFindReplaceControl() {
        return replaceBar;
    }

    public PopupHolder getDialog() {
        return popups;
    }

    public QSBarView getFormulaBar() {
        return formulaBar.getBarView();
    }

    public View getSheetView() {
        return sheetControl.sheetView;
    }

    /** The edit toolbar (cancel and accept), shown while a cell is edited. */
    public View getToolbar() {
        return findViewById(ResourceHelper.getViewId("edit_toolbar"));
    }

    public void refreshToolbar() {
        updateToolbar();
    }

    public void updateToolbar() {
        if (sheetControl == null) {
            return;
        }
        // The edit toolbar shows while a cell is edited in either the inline editor or the formula
        // bar, and never in read-only mode. The fx button then follows the formula builder state.
        boolean editing = sheetControl.inlineControl.inlineEditor.isShown() || formulaBar.isFocused();
        getToolbar().setVisibility(editing && !sheetControl.readOnly ? View.VISIBLE : View.GONE);
        formulaPanel.update();
    }

    public void dismissKeyboard() {
        // Hides the keyboard from the focused view, or from the sheet view when nothing has focus.
        KeyboardHelper.hideKeyboard(getCurrentFocus() != null ? getCurrentFocus() : sheetControl.sheetView);
    }

    public boolean isFullScreenMode() {
        return false;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setStatusText(String text) {
        ((TextView) findViewById(ResourceHelper.getViewId("status_text"))).setText(text);
    }

    /** The sheet view's top on the screen. */
    public int getTopOffset() {
        int[] location = new int[2];
        // The screen y of the sheet view's top edge, which getSearchBarBottomY also reports.
        sheetControl.sheetView.getLocationOnScreen(location);
        return location[1];
    }

    /** Whether a rectangle (screen pixels) shows in the window. */
    public boolean isRectVisible(Rect rect) {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // An empty visible frame is treated as showing everything.
        return frame.isEmpty() || Rect.intersects(frame, rect);
    }

    /** Leaves the cell edit, putting back what the cell held. */
    public void exitCellEdit() {
        // Both editors are cancelled, so whichever one was in use puts back the cell's content.
        formulaBar.cancelEdit();
        sheetControl.inlineControl.cancelEdit();
        updateToolbar();
    }

    public void startFormulaEdit() {
        // The guard avoids calling setFormulaMode when the mode already matches; endFormulaEdit
        // does the same.
        if (!sheetControl.formulaMode) {
            sheetControl.setFormulaMode(true);
        }
    }

    public void endFormulaEdit() {
        if (sheetControl.formulaMode) {
            sheetControl.setFormulaMode(false);
        }
    }

    /** Opens the chart drawer (phones) or the chart picker (large screens). */
    public void showChartPicker() {
        sheetControl.inlineControl.stopEditing();
        if (FeatureCheck.isLargeScreen(getResources())) {
            // Each chart toolbox is created once and reused on later opens.
            if (chartTabletToolbox == null) {
                chartTabletToolbox = new ChartTabletToolbox(this);
            }
            chartTabletToolbox.show();
        } else {
            if (chartToolbox == null) {
                chartToolbox = new ChartToolbox(this);
            }
            chartToolbox.show();
        }
    }

    public ChartToolbox getChartToolbox() {
        return chartToolbox;
    }

    public ChartTabletToolbox getChartTabletToolbox() {
        return chartTabletToolbox;
    }

    /** Opens the chart pages for a chart of a type, its data from the selected cells. */
    public void startChart(int chartId) {
        // The chart type and a copy of the selection reach ChartActivity through a static pending
        // slot, which onActivityResult reads back.
        ChartSource.setPending(new ChartSource(chartId, new CellRange(document.selection)));
        startActivityForResult(new Intent(this, ChartActivity.class), REQUEST_CHART);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a pending source inserts the chart, and the slot is cleared after
        // use.
        if (requestCode == REQUEST_CHART && resultCode == RESULT_OK && ChartSource.getPending() != null) {
            insertChart(ChartSource.getPending());
            ChartSource.setPending(null);
        }
    }

    /** Puts a chart on the sheet right of its data (one step to undo). */
    public void insertChart(ChartSource source) {
        ImageChartItem chart = new ImageChartItem();
        chart.chartType = source.chartType;
        chart.dataRange = source.dataRange;
        chart.title = source.title;
        chart.categoryTitle = source.categoryTitle;
        chart.valueTitle = source.valueTitle;
        // The chart starts on the data's top row, two columns right of its last column, and spans
        // 13 rows and 7 columns inclusive. For example, data with top 1 and right 3 gives rows 1
        // to 13 and columns 5 to 11.
        CellRange data = source.dataRange != null ? source.dataRange : document.selection;
        chart.startRow = data.top;
        chart.startColumn = data.right + 2;
        chart.endRow = chart.startRow + 12;
        chart.endColumn = chart.startColumn + 6;
        Worksheet sheet = document.getActiveSheet();
        // Adding the chart runs inside one SheetEditAction over the chart's cell area, performed
        // through ActionsFactory.
        ActionsFactory.getInstance().performAction(new SheetEditAction(sheet, new CellRange(chart.startRow,
                chart.startColumn, chart.endRow, chart.endColumn, document.getSheetId()), true, () -> sheet.drawings.add(chart)));
        // Cached pictures are dropped so the grid redraws with the new chart.
        sheetControl.cellGrid.releasePictures();
        sheetControl.refreshGrid();
        setModified(true);
    }

    /** Opens the search bar (the one with a search history where the device has it). */
    public void showSearchBar() {
        // Find and replace are not shown together, so the replace bar closes first.
        if (replaceBar.isActive()) {
            replaceBar.close();
        }
        sheetControl.inlineControl.stopEditing();
        int style = ResourceHelper.getStyleId("Theme_SearchBar");
        // A new search bar is created on each open; devices flagged with hasHTCSearchBar get the
        // variant titled with the find string.
        searchBar = DeviceFlags.hasHTCSearchBar ? new QSHTCSearchBar(this, getString(ResourceHelper.getStringId("qs_menu_find")))
                : new QSSearchBar(this, style);
        // Dismissing the bar clears the find controller, whose highlights QSSheetGridView draws.
        searchBar.setOnDismissListener(d -> sheetControl.findController.clear());
        popups.setDialog(searchBar);
        searchBar.show();
    }

    public QSSearchBar getSearchBar() {
        return searchBar;
    }

    /** Where the search bar ends: the top of the sheet area. */
    public int getSearchBarBottomY() {
        return getTopOffset();
    }

    /** Opens the function picker; the function picked goes into the cell being edited. */
    public void showFunctionPicker() {
        if (sheetControl.readOnly) {
            return;
        }
        // The picker is created once with the fx button and the insertFunction listener, so that
        // listener is never added twice. reset runs on every open.
        if (functionPicker == null) {
            functionPicker = new QSFormulaBuilderWindow(this, formulaPanel.fxButton);
            functionPicker.itemListeners.add(this::insertFunction);
        }
        functionPicker.reset();
    }

    public QSFormulaBuilderWindow getFunctionPicker() {
        return functionPicker;
    }

    /**
     * Puts "NAME(" at the cursor of the cell being edited (the formula bar when it has the focus);
     * with no edit under way, the active cell's edit starts as "=NAME(".
     */
    public void insertFunction(FxFunction function) {
        QSBarView bar = getFormulaBar();
        // Chosen before any new edit starts. When the bar has no focus this is the inline editor,
        // which the block below shows and starts if it is hidden.
        android.widget.EditText editor = bar.isFocused() ? bar : sheetControl.inlineControl.inlineEditor;
        if (!bar.isFocused() && !sheetControl.inlineControl.inlineEditor.isShown()) {
            CellData cell = document.getCellData(document.getActiveRow(), document.getActiveColumn());
            sheetControl.inlineControl.setOffset(sheetControl.rowHeader.getWidth(), sheetControl.columnHeader.getHeight());
            sheetControl.showCellEditor(cell, "", true);
            sheetControl.inlineControl.startEditing();
        }
        android.text.Editable text = editor.getText();
        // The selection ends are ordered and clamped at 0, since a missing selection reports -1.
        int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
        int end = Math.max(start, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
        String insert = function.name + "(";
        // Blank text is cleared and the function starts a formula: empty text gives =SUM( with the
        // cursor at 5. With =A1+ and the cursor at 4, the result is =A1+SUM( with the cursor at 8.
        // A selected range is replaced by the insert.
        if (text.toString().trim().isEmpty()) {
            text.clear();
            start = 0;
            end = 0;
            insert = "=" + insert;
        }
        text.replace(start, end, insert);
        editor.setSelection(start + insert.length());
        // Focus returns to the editor, so typing continues inside the parenthesis.
        editor.requestFocus();
    }

    public void closeFormulaBuilder() {
        endFormulaEdit();
    }

    /** Puts the inline editor's text into the formula bar. */
    public void commitFormulaBar() {
        // Copies only while the inline editor shows; otherwise the bar keeps its own text.
        if (sheetControl.inlineControl.inlineEditor.isShown()) {
            formulaBar.setText(sheetControl.inlineControl.getText());
        }
    }

    /** After Enter on a read-only sheet: back to browsing. */
    public void resetMode() {
        sheetControl.inlineControl.stopEditing();
        // The grid gets the focus back, so keys go to the sheet again.
        sheetControl.requestGridFocus();
        updateToolbar();
    }
}
