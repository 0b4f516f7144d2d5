/*
 * Builds the flat row list of a search summary: for each file system, a header row, up to three
 * result rows from the results model, and a status row. getCount and getItem walk the same sorted
 * file-system array with the same per-system limit, so their positions agree. getItemViewType and
 * getView pick a layout from the item's class: FileSystemInfo, MxFile or Pair. File-system icons
 * are cached by root URI in a small LRU map that the engine fills when a request completes.
 * refresh reloads the file-system list only when told it changed, then notifies the list.
 */
package com.lormelio.mx.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qo.android.am3.R;
import com.qo.android.base.ResourceHelper;
import com.lormelio.mx.Pair;
import com.lormelio.mx.RequestImageView;
import com.lormelio.mx.SearchResultsModel;
import com.lormelio.mx.engine.FileSystem;
import com.lormelio.mx.engine.FileSystemInfo;
import com.lormelio.mx.engine.MxEngine;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.engine.SearchResultFileSystem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.UpdateUtils;

public class TableSearchListAdapter extends BaseAdapter implements
        ListAdapter, BaseTabletModelListAdapter {
    Context context;

    public static final int ICON_CACHE_SIZE = 20;
    public static final int MAX_RESULTS_PER_FS = 3;
    /**
     * Access-ordered map (third argument true): each get moves an entry to the end, and
     * removeEldestEntry drops the least recently used icon once more than ICON_CACHE_SIZE entries
     * exist. Keys are file-system root URIs.
     */
    private LinkedHashMap iconCache = new LinkedHashMap(ICON_CACHE_SIZE, 0.75F, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > ICON_CACHE_SIZE;
        }
    };

    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private SearchResultsModel resultsModel;
    private FileSystemInfo[] fileSystems;
    private FileHorizontalScrollView scrollView;
    private MxEngine engine;

    /**
     * A recycled view may still have a request pending from its previous row, so that request is
     * cancelled first; a late result then can't overwrite this row. On a cache miss the bitmap set
     * is null, which clears the old image. The engine is given the cache and key so it can store
     * the icon it loads.
     */
    private void loadIcon(RequestImageView view, FileSystemInfo fsInfo) {
        Bitmap bitmap = (Bitmap) this.iconCache.get(fsInfo.m_rootUri);

        view.cancelRequest();
        view.setImageBitmap(bitmap);

        if (bitmap == null) {
            view.setRequest(this.engine.requestIcon(fsInfo, view, this.iconCache, fsInfo.m_rootUri));
        }
    }

    /**
     * loadFileSystems must run before any getCount or getItem call, because both iterate
     * fileSystems. Date and time formats follow the context's locale and 24-hour setting.
     */
    public TableSearchListAdapter(FileManagerActivity context,
                                  SearchResultsModel resultsModel, FileHorizontalScrollView scrollView)
    {
        this.context = context;
        this.engine = context.getEngine();
        this.resultsModel = resultsModel;
        this.scrollView = scrollView;
        loadFileSystems();
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        this.dateFormat = android.text.format.DateFormat
                .getMediumDateFormat(context);
    }

    // Each file system takes a header row, up to 3 result rows and a status row.
    public Object getItem(int index) {
        assert (index >= 0);

        for (FileSystemInfo fsI : this.fileSystems) {
            if (index == 0) {
                return fsI;
            }

            // A null result list counts as zero result rows, so that file system gets only its
            // header and status rows.
            ArrayList results = this.resultsModel.getResults(fsI);
            int numResults = Math
                    .min(results == null ? 0 : results.size(), MAX_RESULTS_PER_FS);

            // Example: the first file system has 5 results, capped to 3. Index 0 is its header and
            // 1 to 3 are results. For index 4, subtracting 3+1 gives 0, so it is the status row.
            // For index 5 the result is 1, and the decrement makes it 0, the next system's header.
            if (index <= numResults) {
                return results.get(index - 1);
            }

            index -= numResults + 1;
            if (index == 0) {
                // A new Pair is built on each call. It carries the whole uncapped result list, so
                // the status row can count every result.
                return new Pair(fsI, results);
            }

            --index;
        }

        // Reached only when index is at or past getCount(); null is returned when assertions are
        // off.
        assert (false);

        return null;
    }

    public long getItemId(int index) {
        return index;
    }

    public int getViewTypeCount() {
        // Matches the three values 0, 1 and 2 from getItemViewType, so a convertView passed to
        // getView always comes from the same layout as the row.
        return 3;
    }

    public int getItemViewType(int index) {
        Object item = getItem(index);
        int type = -1;
        if (item instanceof FileSystemInfo) {
            type = 0;
        } else if (item instanceof MxFile) {
            type = 1;
        } else if (item instanceof Pair) {
            type = 2;
        } else {
            assert (false);
        }

        return type;
    }

    /**
     * Selection isn't tracked by this adapter; the call does nothing.
     */
    public void setSelPosition(int position, boolean toggle) {
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View view = null;

        if (item instanceof FileSystemInfo) {
            view = getGroupHeaderView((FileSystemInfo) item, convertView,
                    parent);
        } else if (item instanceof MxFile) {
            view = getFileView((MxFile) item, convertView, parent);
        } else if (item instanceof Pair) {
            view = getStatusView((Pair) item, convertView, parent);
        } else {
            assert (false);
        }

        return view;
    }

    /**
     * A convertView is reused as is; otherwise a row is inflated without a parent. The badge shows
     * the icon of the file system that owns the file's URI. When the engine finds no file system,
     * loadIcon isn't called.
     */
    public View getFileView(MxFile file, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());

            v = vi.inflate(ResourceHelper.getLayoutId("tbl_search_summary_item_view"), null);
        } else {
            v = convertView;
        }

        ImageView iconView = (ImageView) v.findViewById(ResourceHelper.getViewId("file_icon"));
        RequestImageView badgeView = (RequestImageView) v.findViewById(ResourceHelper.getViewId("file_badge"));
        TextView nameView = (TextView) v.findViewById(ResourceHelper.getViewId("file_name"));
        TextView modifiedView = (TextView) v.findViewById(ResourceHelper.getViewId("file_modified"));
        TextView sizeView = (TextView) v.findViewById(ResourceHelper.getViewId("file_size"));

        iconView.setImageDrawable(this.engine.getIcon(file));

        nameView.setText(file.getName());
        modifiedView.setText(file.getModifiedString(this.dateFormat,
                this.timeFormat));

        sizeView.setText(file.getSizeString(this.context.getResources()));

        FileSystemInfo fsInfo = this.engine.getFileSystemForUri(file.getUri());
        if (fsInfo != null) {
            loadIcon(badgeView, fsInfo);
        }

        return v;
    }

    public View getGroupHeaderView(FileSystemInfo fs, View convertView,
                                   ViewGroup parent) {
        View v;

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());

            v = vi.inflate(ResourceHelper.getLayoutId("search_summary_group_header_view"), null);
        } else {
            v = convertView;
        }

        TextView nameView = (TextView) v.findViewById(ResourceHelper.getViewId("file_system_name"));
        RequestImageView iconView = (RequestImageView) v.findViewById(ResourceHelper.getViewId("file_system_icon"));

        nameView.setText(fs.getName(parent.getContext()));
        loadIcon(iconView, fs);

        // The spinner shows only while the file system supports search and its search isn't
        // finished. INVISIBLE keeps the spinner's space in the layout.
        boolean inProgress = (this.engine.getContainerCapabilities(
                fs.m_rootUri).contains(FileSystem.Capability.SEARCH))
                && (!(this.resultsModel.isFinished(fs)));

        View progressBar = v.findViewById(ResourceHelper.getViewId("search_progress_bar"));
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);

        return v;
    }

    public View getStatusView(Pair status, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());

            v = vi.inflate(ResourceHelper.getLayoutId("search_summary_status_view"), null);
        } else {
            v = convertView;
        }

        // Left and right come from the Pair built in getItem. numResults is therefore the uncapped
        // total: 7 results show 3 rows, but the status counts 7.
        FileSystemInfo fs = (FileSystemInfo) status.getLeft();
        ArrayList results = (ArrayList) status.getRight();

        TextView statusView = (TextView) v.findViewById(ResourceHelper.getViewId("search_status"));

        int numResults = results == null ? 0 : results.size();

        String statusString = null;
        // Checked in order: search unsupported; finished, split into remote-and-offline, no
        // matches, and done with count; still running, split into searching with no results yet,
        // and in progress with count.
        if (!(this.engine.getContainerCapabilities(fs.m_rootUri).contains(
                FileSystem.Capability.SEARCH))) {
            statusString = this.context
                    .getString(R.string.text_search_status_not_supported);
        } else if (this.resultsModel.isFinished(fs)) {
            if ((fs.isRemoteFs())
                    && (!(UpdateUtils
                    .isConnected(this.context)))) {
                statusString = this.context
                        .getString(R.string.error_could_not_connect);
            } else if (numResults == 0) {
                statusString = this.context
                        .getString(R.string.text_search_status_no_matches);
            } else {
                statusString = this.context.getString(
                        R.string.text_search_status_done,
                        new Object[]{Integer.valueOf(numResults)});
            }
        } else if (numResults == 0) {
            statusString = this.context
                    .getString(R.string.text_search_status_searching);
        } else {
            statusString = this.context.getString(
                    R.string.text_search_status_in_progress,
                    new Object[]{Integer.valueOf(numResults)});
        }

        statusView.setText(statusString);

        // The view-more parts appear only after a finished search with at least one result. GONE
        // also removes their space.
        boolean moreResults = (this.resultsModel.isFinished(fs))
                && (numResults > 0);

        View viewMoreText = v.findViewById(ResourceHelper.getViewId("search_view_more_text"));
        viewMoreText.setVisibility((moreResults) ? View.VISIBLE : View.GONE);

        View viewMoreIcon = v.findViewById(ResourceHelper.getViewId("search_view_more_icon"));
        viewMoreIcon.setVisibility((moreResults) ? View.VISIBLE : View.GONE);
        return v;
    }

    public void refresh(boolean changed) {
        if (changed)
            loadFileSystems();

        notifyDataSetChanged();
    }

    /**
     * Fetches the file systems with an empty capability set and drops search-results folders. It
     * then sorts the rest by ascending id, giving the fixed row order that getItem and getCount
     * rely on.
     */
    private void loadFileSystems() {
        this.fileSystems = this.engine.getFileSystems(EnumSet.noneOf(
                FileSystem.Capability.class));

        ArrayList fsis = new ArrayList();

        for (FileSystemInfo fsI : this.fileSystems) {
            if (!(SearchResultFileSystem.isSearchResultsFolder(fsI.m_rootUri))) {
                fsis.add(fsI);
            }
        }

        this.fileSystems = ((FileSystemInfo[]) fsis
                .toArray(new FileSystemInfo[fsis.size()]));

        Arrays.sort(this.fileSystems, new Comparator<FileSystemInfo>() {
            public int compare(FileSystemInfo a, FileSystemInfo b) {
                if (a.getId() == b.getId()) {
                    return 0;
                }

                if (a.getId() < b.getId()) {
                    return -1;
                }

                return 1;
            }
        });
    }

    /**
     * Linear scan by reference. Each step calls getItem, which walks the file systems again.
     * Status rows get a new Pair on every getItem call, so a Pair is never matched.
     */
    public int getPos(Object item) {
        int numItems = getCount();

        for (int i = 0; i < numItems; ++i) {
            if (item == getItem(i)) {
                return i;
            }
        }

        return -1;
    }

    public int getCount() {
        // Each file system always contributes a header and a status row. The results add at most
        // MAX_RESULTS_PER_FS, matching getItem.
        int count = this.fileSystems.length * 2;

        for (FileSystemInfo fs : this.fileSystems) {
            ArrayList results = this.resultsModel.getResults(fs);
            int numResults = (results == null) ? 0 : results.size();
            numResults = Math.min(numResults, MAX_RESULTS_PER_FS);

            count += numResults;
        }

        return count;
    }

    public BaseTabletFileListModel getModel() {
        return this.resultsModel;
    }

    public void notifyFileListChanged() {
    }
}
