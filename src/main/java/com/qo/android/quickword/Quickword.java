/*
 * Opens the launching intent's URI by its name or type. No URI gives an empty document. Text is
 * read whole in a charset, or, when no encoding extra is given, passed to the adapter's
 * finishWithEncoding. A .doc is read in one call, and anything else is read by a DocxReader in
 * steps of BLOCKS_PER_STEP blocks, each step posted to the main handler. Every path goes through
 * startDocument, which wires the document to the adapter and the page view, and ends in loaded,
 * which marks the load done and sends MSG_LOADED to handleUiMessage. Options-menu and bottom-bar
 * items both dispatch through onToolboxItemClicked. The static instance gives other code the
 * current activity.
 */
package com.qo.android.quickword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.poi.xwpf.usermodel.XParagraph;
import org.xmlpull.v1.XmlPullParserException;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.actionbar.QOScrollPopupActionBar;
import com.qo.android.quickword.pagecontrol.TableToolboxControl;
import com.qo.android.quickword.pagecontrol.ToolboxView;
import com.qo.android.quickword.search.QWHTCSearchBar;
import com.qo.android.quickword.search.QWReplaceBar;
import com.qo.android.quickword.search.QWSearchBar;
import com.qo.android.quickword.ui.GEDQWFontFormatTab;
import com.qo.android.quickword.ui.QWAbstractFontFormatTab;
import com.qo.android.quickword.ui.QWBaseFontFormatTab;

import unnamed.DeviceFlags;
import unnamed.DocWriterConfig;
import unnamed.DocxReader;
import unnamed.LoadAbortedException;
import unnamed.ReadOnlyMode;
import unnamed.SearchController;
import unnamed.WordDocument;
import unnamed.WriterConfig;

/**
 * The word editor: opens the document of its VIEW intent (.docx, .doc, .txt) a few blocks at a
 * time with the progress shown, lays it out in the page view, and offers find and replace, the
 * font and table toolboxes, undo and redo, a change of view and save, from its options menu and
 * from the bottom bar the Menu key opens (both built from quickword_menu).
 */
public class Quickword extends OfficeActivity {

    /** Handler messages: redraw, the end of loading, the progress in percent. */
    static final int MSG_REDRAW = 2;
    static final int MSG_LOADED = 3;
    /**
     * handleUiMessage shows arg1, capped at 100.
     */
    static final int MSG_PROGRESS = 4;
    /**
     * Each loadStep reads up to this many blocks on the main thread before yielding to the message
     * loop.
     */
    private static final int BLOCKS_PER_STEP = 20;

    /**
     * Set in onCreate and onResume, and cleared in onDestroy only while it still points to the
     * activity being destroyed.
     */
    private static Quickword instance;

    /**
     * Read by PageControl.isProgressComplete, isBusy and isEditable.
     */
    public boolean documentLoaded;
    /**
     * Tracks the options panel between onMenuOpened and onPanelClosed.
     */
    public boolean menuShown;
    private MVDocxAdapter adapter;
    private PageControl pageControl;
    private EditorController editor;
    private SearchController search;
    /**
     * Also handed out as getGestureTracker.
     */
    private final PopupManager popups = new PopupManager();
    private final WriterConfig writerConfig = new WriterConfig();
    private final DocWriterConfig docWriterConfig = new DocWriterConfig();
    private TableToolboxControl tableToolbox;
    private ToolboxView fontToolbox;
    private QWAbstractFontFormatTab[] fontTabs;
    private TextView status;
    private ViewGroup toolboxContainer;
    /**
     * Set only for a docx load, and nulled by loaded.
     */
    private DocxReader reader;
    /**
     * Non-null between onActionModeStarted and onActionModeFinished.
     */
    private ActionMode actionMode;
    /**
     * The last dialog given to showDialog, which isDialogShown checks.
     */
    private Dialog dialog;
    /**
     * Kept so that onSearchResult can pass counts to the bar last opened.
     */
    private QWSearchBar searchBar;
    QOScrollPopupActionBar menuBar;
    /**
     * Null unless the URI has the file scheme; save then falls back to save-as.
     */
    private File file;
    /**
     * On the main looper; the adapter is given it to post redraw, progress and load messages.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), this::handleUiMessage);

    public static Quickword getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(ResourceHelper.getLayoutId("quickword"));
        status = (TextView) findViewById(ResourceHelper.getViewId("qw_status"));
        toolboxContainer = (ViewGroup) findViewById(ResourceHelper.getViewId("qw_toolbox_container"));
        pageControl = (PageControl) findViewById(ResourceHelper.getViewId("page_control"));
        // Must be set before anything that reaches the activity through the page view.
        pageControl.uiViewInterface = this;
        adapter = new MVDocxAdapter();
        // One chained assignment gives the page view and the adapter the same read-only flag.
        pageControl.readOnly = adapter.readOnly = ReadOnlyMode.isReadOnly();
        adapter.setUiViewInterface(this);
        adapter.setUiHandler(uiHandler);
        // The page view hears each document change from the adapter and marks its layout dirty.
        adapter.addListener(pageControl);
        editor = new EditorController(adapter, pageControl);
        search = new SearchController(this);
        tableToolbox = new TableToolboxControl(this);
        toolboxContainer.addView(tableToolbox.toolboxView);
        menuBar = new QOScrollPopupActionBar(pageControl, this::onToolboxItemClicked);
        open(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        adapter.aborted = true;
        adapter.removeUIHandler();
        // A newer activity that has already set instance is not cleared by an older one's destroy.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!documentLoaded) {
            // Back during loading also marks the adapter aborted, as onDestroy does.
            adapter.aborted = true;
        }
        super.onBackPressed();
    }

    private void open(Intent intent) {
        Uri uri = intent.getData();
        String name = uri == null ? "" : uri.getLastPathSegment();
        // Only file URIs give a File; content URIs leave it null.
        file = uri != null && "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        setTitle(name);
        ((TextView) findViewById(ResourceHelper.getViewId("qw_title"))).setText(name);
        // Locale.ROOT keeps the extension checks independent of the device language.
        String lower = name.toLowerCase(Locale.ROOT);
        try {
            // Tests run in order: text (.txt or text/plain), then .doc, and anything else,
            // including a name with no extension, goes to the docx reader. "Report.DOCX" lowers to
            // "report.docx" and takes the last branch.
            if (uri == null) {
                startDocument(new WordDocument());
                loaded();
            } else if (lower.endsWith(".txt") || "text/plain".equals(intent.getType())) {
                adapter.encoding = intent.getStringExtra("encoding");
                if (adapter.encoding == null) {
                    // With no encoding extra, UTF-8 is recorded and the adapter's
                    // finishWithEncoding takes over instead of openText.
                    adapter.encoding = StandardCharsets.UTF_8.name();
                    adapter.finishWithEncoding();
                } else {
                    openText(Charset.forName(adapter.encoding));
                }
            } else if (lower.endsWith(".doc") || "application/msword".equals(intent.getType())) {
                WordDocument document = new WordDocument();
                startDocument(document);
                // try-with-resources closes the stream once DocReader.read returns.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    unnamed.DocReader.read(in, document);
                }
                loaded();
            } else {
                WordDocument document = new WordDocument();
                startDocument(document);
                reader = new DocxReader(document);
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    reader.open(in);
                }
                // The first step is posted rather than run, so onCreate returns before any blocks
                // are read.
                uiHandler.post(this::loadStep);
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            failed(e);
        }
    }

    private void failed(Exception e) {
        com.qo.logger.Log.error(e);
        Toast.makeText(this, getString(ResourceHelper.getStringId("qw_cannot_open")), Toast.LENGTH_LONG).show();
        // Opening failures log, show a message and close the activity.
        finish();
    }

    private void startDocument(WordDocument document) {
        // setDocument lays out at once, so the document is attached to the adapter before the page
        // view first sees it.
        document.observer = adapter;
        adapter.setDocumentObject(document);
        pageControl.setDocument(document);
    }

    /** Reads the next blocks, reports the progress and has them drawn; then goes on or ends. */
    private void loadStep() {
        try {
            // readBlocks says true once the reader has no more blocks.
            boolean done = reader.readBlocks(BLOCKS_PER_STEP);
            adapter.updateProgress(reader.getProgress(), reader.getTotal());
            adapter.requestRedraw();
            if (done) {
                loaded();
            } else {
                // Reposting between steps lets touches and redraws run while a large document
                // loads.
                uiHandler.post(this::loadStep);
            }
        } catch (LoadAbortedException e) {
            // An aborted load finishes quietly, with no error toast.
            finish();
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            failed(e);
        }
    }

    /** Opens the text file in the charset, a paragraph a line. */
    public void openText(Charset charset) {
        // Both the charset and its name are stored on the adapter.
        adapter.charset = charset;
        adapter.encoding = charset.name();
        WordDocument document = new WordDocument();
        startDocument(document);
        // The bytes come from the intent's URI again, read whole into memory.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns 0 or −1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = new String(bytes.toByteArray(), charset).replace("\r\n", "\n").replace('\uFEFF', ' ').trim();
            // A limit of −1 keeps empty strings, so "a\n\nb" gives three paragraphs, the middle
            // one empty.
            for (String line : text.split("\n", -1)) {
                document.appendBlock(XParagraph.of(document, line));
            }
            loaded();
        } catch (IOException e) {
            failed(e);
        }
    }

    private void loaded() {
        WordDocument document = adapter.getDocumentObject();
        // An empty document gets one empty paragraph, so there is always a paragraph to place the
        // cursor in.
        if (document.getBlockCount() == 0) {
            document.appendBlock(new XParagraph(document));
        }
        // Dropping the reader marks the stepped load as over.
        reader = null;
        documentLoaded = true;
        // The relayout and the status text run later through handleUiMessage.
        uiHandler.sendEmptyMessage(MSG_LOADED);
    }

    private boolean handleUiMessage(Message message) {
        if (message.what == MSG_REDRAW) {
            // Progress redraws relayout the blocks read so far.
            pageControl.relayout();
        } else if (message.what == MSG_PROGRESS) {
            status.setText(getString(ResourceHelper.getStringId("qw_loading"), Math.min(100, message.arg1)));
        } else if (message.what == MSG_LOADED) {
            pageControl.relayout();
            status.setText(getString(ResourceHelper.getStringId("qw_blocks"), adapter.getDocumentObject().getBlockCount()));
        }
        // Every message counts as handled, even an unknown what.
        return true;
    }

    public MVDocxAdapter getAdapter() {
        return adapter;
    }

    public PageControl getPageControl() {
        return pageControl;
    }

    public boolean shouldShowEncodingDialog() {
        // The encoding dialog is wanted only when no activity started this one for a result.
        return getCallingActivity() == null;
    }

    public WriterConfig getWriterConfig() {
        return writerConfig;
    }

    public DocWriterConfig getDocWriterConfig() {
        return docWriterConfig;
    }

    /** A long press at the right edge of the page layout scrolls to the same height of the document. */
    public void handleEdgeLongPress(float y, boolean atEdge) {
        if (atEdge && pageControl.getHeight() > 0) {
            // Maps the press height onto the scroll range. With layout height 10000 and view
            // height 2000, the range is 8000, and y 500 gives 0.25 × 8000 = 2000. A y below the
            // view is capped at the bottom.
            float range = Math.max(0, pageControl.getLayout().height - pageControl.getHeight());
            pageControl.scrollTo(pageControl.getScrollX(), (int) (range * Math.min(1, y / pageControl.getHeight())));
        }
    }

    public boolean isInActionMode() {
        return actionMode != null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        actionMode = null;
    }

    public SearchController getSearchController() {
        return search;
    }

    public int getContentTop() {
        // The page view's top in window coordinates.
        int[] location = new int[2];
        pageControl.getLocationInWindow(location);
        return location[1];
    }

    public EditorController getEditorController() {
        return editor;
    }

    public boolean isBusy() {
        return !documentLoaded;
    }

    public boolean isEditable() {
        return documentLoaded && !pageControl.readOnly;
    }

    /** The selection's drag state: its active field tells that the selection is being dragged. */
    public SelectionController getDragState() {
        return pageControl.getSelectionController();
    }

    public PopupManager getPopupManager() {
        return popups;
    }

    /**
     * The same PopupManager, which also records the last tap.
     */
    public PopupManager getGestureTracker() {
        return popups;
    }

    public boolean isDialogShown() {
        return dialog != null && dialog.isShowing();
    }

    public void refreshToolbox() {
        tableToolbox.refresh();
    }

    public void onSearchResult(int count) {
        if (searchBar != null) {
            searchBar.onResultCountChanged(count);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceHelper.getLayoutId("quickword_menu"), menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        menuShown = true;
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        menuShown = false;
        super.onPanelClosed(featureId, menu);
    }

    /** Menu opens the bottom bar of the editor's menu; with it open, Menu or Back closes it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu bar gets the key first; otherwise the default handling runs.
        return onMenuBarKey(menuBar, "quickword_menu", keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onToolboxItemClicked(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /** Runs the command of a menu or bar item; false for an item that is not the editor's. */
    public boolean onToolboxItemClicked(int id) {
        if (id == ResourceHelper.getMenuItemId("menu_quickword_find")) {
            // A new bar is made for each find, the HTC variant when the device flag is set.
            searchBar = DeviceFlags.hasHTCSearchBar ? new QWHTCSearchBar(this, pageControl, getTitle())
                    : new QWSearchBar(this, pageControl, getTitle());
            showDialog(searchBar);
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_replace")) {
            showDialog(new QWReplaceBar(this));
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_change_view")) {
            pageControl.changeView();
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_undo")) {
            editor.undo();
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_redo")) {
            editor.redo();
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_font")) {
            showFontToolbox();
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_table")) {
            tableToolbox.getAction().toggleOrRefresh();
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_save")) {
            // Saves to the opened file as the type its name gives; with no file, save opens
            // save-as.
            save(typeOf(file), file);
        } else if (id == ResourceHelper.getMenuItemId("menu_quickword_save_as")) {
            showSaveAs();
        } else {
            // False lets the caller fall back to the default menu handling.
            return false;
        }
        return true;
    }

    private void showDialog(Dialog d) {
        // Remembered so that isDialogShown can check it.
        dialog = d;
        d.show();
    }

    /** The font toolbox: the font tab and the short one, set to the selection's characters. */
    private void showFontToolbox() {
        // Built and added to the container once; later calls only refresh its tabs.
        if (fontToolbox == null) {
            fontToolbox = new ToolboxView(this);
            fontTabs = new QWAbstractFontFormatTab[] {new QWBaseFontFormatTab(this), new GEDQWFontFormatTab(this)};
            fontToolbox.addTab(getString(ResourceHelper.getStringId("qw_tab_font")), fontTabs[0]);
            fontToolbox.addTab(getString(ResourceHelper.getStringId("qw_tab_font_short")), fontTabs[1]);
            toolboxContainer.addView(fontToolbox);
        }
        // A TreeSet sorts the faces and drops duplicates, the document's fonts merged with four
        // common ones.
        TreeSet<String> faces = new TreeSet<>(adapter.getDocumentObject().fontTable.getFontNames());
        faces.addAll(java.util.Arrays.asList("Arial", "Calibri", "Courier New", "Times New Roman"));
        for (QWAbstractFontFormatTab tab : fontTabs) {
            tab.fontChangeListener = editor;
            // Each tab gets its own copy of the list.
            tab.fontFaces = new ArrayList<>(faces);
            tab.setFontProperties(editor.fontPropertiesAtSelection());
        }
        // Showing it dismisses any other toolbox first.
        popups.show(fontToolbox);
    }

    /** The writer type of a file's name: 0 docx, 1 doc, 2 text. */
    static int typeOf(File f) {
        // "Notes.TXT" gives 2, and "a.docx" gives 0 because it does not end with ".doc". A null
        // file gives 0.
        String name = f == null ? "" : f.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".txt") ? 2 : name.endsWith(".doc") ? 1 : 0;
    }

    private void showSaveAs() {
        // The array's order matches the typeOf codes, so the item index is also the writer type.
        String[] extensions = {".docx", ".doc", ".txt"};
        showDialog(new AlertDialog.Builder(this)
                .setTitle(ResourceHelper.getStringId("qw_save_as"))
                .setItems(extensions, (d, which) -> {
                    // Strips the last extension: "report.v2.docx" becomes "report.v2", and a name
                    // with no dot stays as it is.
                    String base = file == null ? "document" : file.getName().replaceFirst("\\.[^.]*$", "");
                    // With no file, the copy goes to the app's files directory.
                    File dir = file == null ? getFilesDir() : file.getParentFile();
                    save(which, new File(dir, base + extensions[which]));
                }).create());
    }

    /** Saves the document as the type (see typeOf) in the file, and tells where. */
    public boolean save(int type, File target) {
        if (target == null) {
            // Without a target, asks for one through save-as and reports false.
            showSaveAs();
            return false;
        }
        try {
            // A failure to write shows a message and returns false; success tells the file's name.
            adapter.saveAs(type, target);
            Toast.makeText(this, getString(ResourceHelper.getStringId("qw_saved"), target.getName()), Toast.LENGTH_SHORT).show();
            return true;
        } catch (IOException e) {
            com.qo.logger.Log.error(e);
            Toast.makeText(this, getString(ResourceHelper.getStringId("qw_cannot_save")), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public View getToolboxContainer() {
        return toolboxContainer;
    }
}
