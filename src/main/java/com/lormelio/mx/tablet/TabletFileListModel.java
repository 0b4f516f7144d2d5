/*
 * Extends FileListModel with a root folder URI and name, a tracked URI for the selected file,
 * string restrictions and an opening-folder position. Selection is stored as a URI, not an index,
 * and getSelPosition rescans getFiles() each time, so the selection follows the file after
 * re-sorting. Check changes are passed to an optional ItemSelectionListener after the parent
 * updates. sort sets the recent-documents flag before the parent sorts.
 */
package com.lormelio.mx.tablet;

import android.net.Uri;

import com.lormelio.mx.FileListModel;
import com.lormelio.mx.engine.ArchiveUtils;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.engine.RecentDocumentsFileSystem;
import com.lormelio.mx.engine.UriComparator;

import java.util.EnumSet;

public class TabletFileListModel extends FileListModel implements BaseTabletFileListModel {
    private ItemSelectionListener itemSelectionListener;
    private Uri rootUri;
    private String rootName;
    private Uri trackUri;
    private String[] restrictions = new String[0];
    /**
     * Starts at -1 and then holds whatever position setOpeningFolder was last given.
     */
    private int openingFolder = -1;

    public TabletFileListModel(FileListModel.MultiselectMode multiselectMode, FileListModel.SortBy sortBy, Uri rootUri, String rootName, EnumSet fsCapabilities) {

        this(multiselectMode, sortBy);
        this.rootUri = rootUri;
        this.rootName = rootName;
    }

    public TabletFileListModel(FileListModel.MultiselectMode multiselectMode, FileListModel.SortBy sortBy) {
        super(multiselectMode, sortBy);
    }

    /**
     * With no root URI this and the next two checks return false.
     */
    public boolean isInsideZip() {
        return this.rootUri != null && ArchiveUtils.isArchiveEntry(this.rootUri);
    }

    public boolean isZipFolder() {
        return this.rootUri != null && ArchiveUtils.isArchive(this.rootUri);
    }

    public boolean isRecentDocumentFolder() {
        return this.rootUri != null && RecentDocumentsFileSystem.isRecentDocumentsFolder(this.rootUri);
    }

    public boolean isEditingMode() {
        return this.getMultiselectMode().equals(FileListModel.MultiselectMode.MULTISELECT_ALL);
    }

    @Override
    public Uri getRootUri() {
        return this.rootUri;
    }

    @Override
    public String getRootName() {
        return this.rootName;
    }

    /**
     * Gives the index in getFiles() of the first file whose URI is trackUri (compared by text), or
     * -1 when none is.
     */
    public int getSelPosition() {
        int selectedPosition = -1;
        // Example: the files are a, b, c and trackUri equals b's URI, giving 1. A null trackUri is
        // passed to UriComparator unchanged.
        for (int index = 0; index < getFiles().length; index++) {
            if (UriComparator.equals(getFiles()[index].getUri(), this.trackUri)) {
                selectedPosition = index;
                break;
            }
        }
        return selectedPosition;
    }

    /**
     * Ignores -1 and the index already selected. Any other index must be inside getFiles(); that
     * file's URI becomes the tracked one.
     */
    public void setSelPosition(int index) {
        if (index == this.getSelPosition() || index == -1) {
            return;
        }
        this.trackUri = getFiles()[index].getUri();
    }

    @Override
    protected void sort() {
        // The flag is set first so that the parent's sort uses it.
        this.setIsRecentFileList(isRecentDocumentFolder());
        super.sort();
    }

    @Override
    public void toggleItemChecked(int index) {
        // The listener runs after the parent has updated the checked state, so it sees the new
        // selection.
        super.toggleItemChecked(index);
        if (this.itemSelectionListener != null) {
            this.itemSelectionListener.onItemsSelectionChanged(this);
        }
    }

    @Override
    public void setItemChecked(int index, boolean checked) {
        super.setItemChecked(index, checked);
        if (this.itemSelectionListener != null) {
            this.itemSelectionListener.onItemsSelectionChanged(this);
        }
    }

    public MxFile[] getSelectedFiles() {
        // The array is sized from a second getMultipleSelection call.
        return (MxFile[]) this.getMultipleSelection().toArray(new MxFile[this.getMultipleSelection().size()]);
    }

    public void setItemSelectionListener(ItemSelectionListener itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }

    public ItemSelectionListener getItemSelectionListener() {
        return itemSelectionListener;
    }

    public String[] getRestrictions() {
        return this.restrictions;
    }

    public void setRestrictions(String[] restrictions) {
        this.restrictions = restrictions;
    }

    public void setOpeningFolder(int adapterPosition) {
        this.openingFolder = adapterPosition;

    }

    public int getOpeningFolder() {
        return openingFolder;

    }

    public void setTrackUri(Uri trackUri) {
        this.trackUri = trackUri;
    }

    public Uri getTrackUri() {
        return this.trackUri;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public void setRootUri(Uri rootUri) {
        this.rootUri = rootUri;
    }

    /**
     * Called on every single check change made through toggleItemChecked or setItemChecked.
     */
    public interface ItemSelectionListener {
        void onItemsSelectionChanged(TabletFileListModel model);
    }
}
