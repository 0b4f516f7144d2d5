/*
 * Shows one folder of the engine's file systems in a ListView whose adapter is swapped between the
 * folder's files and a search's results, and the adapter that is set decides what taps and Back
 * do. onCreate wires the views and listeners and builds a TabletFileListModel for the starting
 * root. onResume and every folder change go through reload, which asks the engine for the root's
 * children and puts them in the model. The model holds the shared state: root uri and name, the
 * tracked row, and the multiselect mode with its checked rows, which drives the edit bar.
 */
package com.lormelio.mx.tablet;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelio.mx.FileListModel;
import com.lormelio.mx.MxApplication;
import com.lormelio.mx.OpenActivity;
import com.lormelio.mx.SearchResultsModel;
import com.lormelio.mx.engine.FileSystem;
import com.lormelio.mx.engine.MxEngine;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.engine.RecentFiles;
import com.qo.android.base.ResourceHelper;

import java.text.DateFormat;
import java.util.EnumSet;

/**
 * The tablet file manager: the files of one folder of the engine's file systems (the intent's data;
 * the device's files when it has none), and a search over all of them. Tapping a folder or an
 * archive opens it, tapping a document opens it in its editor; a long press starts selecting, to
 * delete files or, in the recent documents, to take them off the list.
 */
public class FileManagerActivity extends Activity implements TabletFileListModel.ItemSelectionListener {

    public static final int REQUEST_OPEN_DOCUMENT = 12;

    private MxEngine engine;
    private RecentFiles recentFiles;
    private TabletFileListModel model;
    private FileListAdapter fileAdapter;
    private SearchResultsModel searchResults;
    private TableSearchListAdapter searchAdapter;
    private FileHorizontalScrollView scrollView;
    private ListView list;
    private TextView folderName;
    private TextView selectionCount;
    private View editBar;
    private Button clearRecent;
    private TextView searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxApplication app = (MxApplication) getApplication();
        engine = app.getEngine();
        recentFiles = app.getRecentFiles();
        setContentView(ResourceHelper.getLayoutId("tablet_file_manager"));
        list = (ListView) findViewById(ResourceHelper.getViewId("file_list"));
        scrollView = (FileHorizontalScrollView) findViewById(ResourceHelper.getViewId("file_scroll"));
        folderName = (TextView) findViewById(ResourceHelper.getViewId("folder_name"));
        selectionCount = (TextView) findViewById(ResourceHelper.getViewId("selection_count"));
        editBar = findViewById(ResourceHelper.getViewId("edit_bar"));
        clearRecent = (Button) findViewById(ResourceHelper.getViewId("clear_recent"));
        searchField = (TextView) findViewById(ResourceHelper.getViewId("search_field"));

        Uri root = getIntent().getData();
        if (root == null) {
            // With no intent data, the root of the first file system the engine returns for an
            // empty capability set is shown, so that array must have at least one entry.
            root = engine.getFileSystems(EnumSet.noneOf(FileSystem.Capability.class))[0].m_rootUri;
        }
        // The model starts with nothing selectable and files sorted by name; the root's folder
        // name and container capabilities come from the engine.
        model = new TabletFileListModel(FileListModel.MultiselectMode.MULTISELECT_NONE, FileListModel.SortBy.NAME,
                root, engine.getFolderName(root), engine.getContainerCapabilities(root));
        // Changes to the checked rows come back through onItemsSelectionChanged, which refreshes
        // the count and the edit bar.
        model.setItemSelectionListener(this);
        fileAdapter = new FileListAdapter();
        // One results model serves every search; each search makes only a new adapter over it.
        searchResults = new SearchResultsModel();
        list.setAdapter(fileAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startSelecting(position);
            }
        });
        findViewById(ResourceHelper.getViewId("search_button")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search(searchField.getText().toString());
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the field handles them as usual.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search(v.getText().toString());
                return true;
            }
        });
        findViewById(ResourceHelper.getViewId("delete_selection")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSelection();
            }
        });
        clearRecent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reloading after clearing empties the list and, with no files left, hides this
                // button.
                recentFiles.clear();
                reload();
            }
        });
    }

    /** Each return to the list loads it again: an opened document is now among the recent ones. */
    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    public MxEngine getEngine() {
        return engine;
    }

    public TabletFileListModel getModel() {
        return model;
    }

    /** Lists the model's root again and brings the tracked file into view. */
    private void reload() {
        // FileListAdapter reads model.getFiles() on every call, so setting them here is what
        // changes the rows.
        model.setFiles(engine.requestChildren(model.getRootUri()));
        folderName.setText(model.getRootName());
        boolean recent = model.isRecentDocumentFolder();
        // Clear is offered only in the recent documents folder and only when it lists at least one
        // file.
        clearRecent.setVisibility(recent && model.getFiles().length > 0 ? View.VISIBLE : View.GONE);
        ((Button) findViewById(ResourceHelper.getViewId("delete_selection"))).setText(
                recent ? ResourceHelper.getStringId("text_remove_from_recent") : ResourceHelper.getStringId("text_delete_selection"));
        showEditBar();
        // While search results are shown the model is still refreshed, but the file list is
        // neither redrawn nor scrolled; leaving the search calls reload again.
        if (list.getAdapter() == fileAdapter) {
            fileAdapter.notifyDataSetChanged();
            // A negative position means no row is tracked, so the list keeps its scroll.
            if (model.getSelPosition() >= 0) {
                list.setSelection(model.getSelPosition());
            }
        }
    }

    private void onListItemClick(int position) {
        if (list.getAdapter() == searchAdapter) {
            // Only MxFile items open; any other item of the results does nothing.
            Object item = searchAdapter.getItem(position);
            if (item instanceof MxFile) {
                open((MxFile) item);
            }
            return;
        }
        // While selecting, a tap toggles the row's check instead of opening it.
        if (model.isEditingMode()) {
            model.toggleItemChecked(position);
            fileAdapter.notifyDataSetChanged();
            return;
        }
        // The tapped row becomes the tracked one, so it is tinted and scrolled to when the list is
        // shown again.
        model.setSelPosition(position);
        open(model.getFiles()[position]);
    }

    private void open(MxFile file) {
        // Anything the engine can list children of opens in place; the rest go to OpenActivity,
        // and onResume reloads once the editor returns.
        if (engine.canRequestChildren(file)) {
            openFolder(file.getUri(), file.getName(), null);
        } else {
            OpenActivity.startActivityForResult(this, file, null, REQUEST_OPEN_DOCUMENT);
        }
    }

    private void openFolder(Uri uri, String name, Uri track) {
        // Leaving search and selection before the root changes keeps either from carrying into the
        // new folder; track names the row to bring into view, null for none.
        list.setAdapter(fileAdapter);
        model.setMultiselectMode(FileListModel.MultiselectMode.MULTISELECT_NONE);
        model.setRootUri(uri);
        model.setRootName(name);
        model.setTrackUri(track);
        reload();
    }

    /** Files inside an archive can't be changed, so there is nothing to select them for. */
    private boolean startSelecting(int position) {
        // A long press over search results, inside an archive or on an archive folder is not
        // taken.
        if (list.getAdapter() != fileAdapter || model.isInsideZip() || model.isZipFolder()) {
            return false;
        }
        // Selection starts with the pressed row already checked.
        model.setMultiselectMode(FileListModel.MultiselectMode.MULTISELECT_ALL);
        model.setItemChecked(position, true);
        fileAdapter.notifyDataSetChanged();
        return true;
    }

    private void stopSelecting() {
        model.setMultiselectMode(FileListModel.MultiselectMode.MULTISELECT_NONE);
        showEditBar();
        fileAdapter.notifyDataSetChanged();
    }

    /** The recent documents' entries leave the list; other files are deleted. */
    private void deleteSelection() {
        // The folder kind does not change during the loop: in the recent documents only the list
        // entry goes and the file stays; elsewhere the file system owning each uri deletes the
        // file.
        for (MxFile file : model.getSelectedFiles()) {
            if (model.isRecentDocumentFolder()) {
                recentFiles.remove(file.getUri());
            } else {
                engine.getFileSystem(file.getUri()).delete(file);
            }
        }
        // Selection ends before the reload so the new rows show no checks.
        stopSelecting();
        reload();
    }

    private void showEditBar() {
        editBar.setVisibility(model.isEditingMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemsSelectionChanged(TabletFileListModel model) {
        selectionCount.setText(getString(ResourceHelper.getStringId("text_selected_count"), model.getSelectedFiles().length));
        showEditBar();
    }

    /** Shows a summary of the query's matches in every file system, filled in as they come. */
    private void search(String query) {
        // A blank or all-space query is ignored; otherwise the trimmed text is searched.
        if (query.trim().length() == 0) {
            return;
        }
        searchAdapter = new TableSearchListAdapter(this, searchResults, scrollView);
        // The listener is replaced before the search starts, so results that arrive at once
        // already refresh the new adapter.
        searchResults.setChangeListener(new Runnable() {
            public void run() {
                searchAdapter.notifyDataSetChanged();
            }
        });
        engine.search(query.trim(), searchResults);
        // The list switches to the results only once the search is running.
        list.setAdapter(searchAdapter);
    }

    /** Back leaves the search, then the selection, then goes up a folder, then closes. */
    @Override
    public void onBackPressed() {
        // The parent is looked up first but used only when neither search nor selection is active.
        Uri parent = engine.getParent(model.getRootUri());
        if (list.getAdapter() == searchAdapter) {
            // The files are reloaded since they were not redrawn while the results showed.
            list.setAdapter(fileAdapter);
            reload();
        } else if (model.isEditingMode()) {
            stopSelecting();
        } else if (parent != null) {
            // The folder just left becomes the tracked uri, so it is highlighted in its parent.
            openFolder(parent, engine.getFolderName(parent), model.getRootUri());
        } else {
            super.onBackPressed();
        }
    }

    /** The folder's files: icon, name, date and size; checked and tracked rows are tinted. */
    private class FileListAdapter extends BaseAdapter {
        /**
         * Date and time formats are built once per adapter, from the device's settings at that
         * moment.
         */
        private final DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(FileManagerActivity.this);
        private final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(FileManagerActivity.this);

        public int getCount() {
            return model.getFiles().length;
        }

        public Object getItem(int position) {
            return model.getFiles()[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list hands one back; every field is set on each call so a
            // reused row shows nothing stale.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(ResourceHelper.getLayoutId("tbl_search_summary_item_view"), parent, false);
            MxFile file = model.getFiles()[position];
            ((ImageView) v.findViewById(ResourceHelper.getViewId("file_icon"))).setImageDrawable(engine.getIcon(file));
            ((TextView) v.findViewById(ResourceHelper.getViewId("file_name"))).setText(file.getName());
            ((TextView) v.findViewById(ResourceHelper.getViewId("file_modified"))).setText(file.getModifiedString(dateFormat, timeFormat));
            ((TextView) v.findViewById(ResourceHelper.getViewId("file_size"))).setText(file.getSizeString(getResources()));
            // Checked rows win, but only while selecting; otherwise the tracked row is tinted, and
            // 0 means no tint. Example: row 3 checked, editing on and tracked row 3 give the
            // checked colour.
            int tint = model.isItemChecked(position) && model.isEditingMode() ? ResourceHelper.getColorId("file_row_checked")
                    : position == model.getSelPosition() ? ResourceHelper.getColorId("file_row_tracked") : 0;
            // Colour 0 is fully transparent, so an untinted reused row loses any earlier
            // background.
            v.setBackgroundColor(tint == 0 ? 0 : getResources().getColor(tint, null));
            return v;
        }
    }
}
