package com.lormelio.mx;

import com.lormelio.mx.engine.MxFile;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * The files of one folder, sorted, with the checked ones. Checks are kept by uri, so a file stays
 * checked when the list is loaded again. The recent files list keeps its own order (newest first).
 */
public class FileListModel {

    private MultiselectMode multiselectMode;
    private final SortBy sortBy;
    private boolean isRecentFileList;
    private MxFile[] files = new MxFile[0];
    private final LinkedHashMap<String, MxFile> checked = new LinkedHashMap<String, MxFile>();

    public FileListModel(MultiselectMode multiselectMode, SortBy sortBy) {
        this.multiselectMode = multiselectMode;
        this.sortBy = sortBy;
    }

    public MultiselectMode getMultiselectMode() {
        return multiselectMode;
    }

    /** Leaving MULTISELECT_ALL unchecks everything. */
    public void setMultiselectMode(MultiselectMode multiselectMode) {
        this.multiselectMode = multiselectMode;
        if (multiselectMode != MultiselectMode.MULTISELECT_ALL) {
            checked.clear();
        }
    }

    public MxFile[] getFiles() {
        return files;
    }

    /** A new listing: checked files that are still there stay checked. */
    public void setFiles(MxFile[] files) {
        this.files = files.clone();
        LinkedHashMap<String, MxFile> kept = new LinkedHashMap<String, MxFile>();
        for (MxFile file : this.files) {
            String key = file.getUri().toString();
            if (checked.containsKey(key)) {
                kept.put(key, file);
            }
        }
        checked.clear();
        checked.putAll(kept);
        sort();
    }

    public void setIsRecentFileList(boolean isRecentFileList) {
        this.isRecentFileList = isRecentFileList;
    }

    protected void sort() {
        if (isRecentFileList) {
            return;
        }
        Arrays.sort(files, new Comparator<MxFile>() {
            public int compare(MxFile a, MxFile b) {
                if (a.isFolder() != b.isFolder()) {
                    return a.isFolder() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    public boolean isItemChecked(int index) {
        return checked.containsKey(files[index].getUri().toString());
    }

    public void toggleItemChecked(int index) {
        setItemChecked(index, !isItemChecked(index));
    }

    public void setItemChecked(int index, boolean check) {
        String key = files[index].getUri().toString();
        if (!check) {
            checked.remove(key);
            return;
        }
        if (multiselectMode != MultiselectMode.MULTISELECT_ALL) {
            checked.clear();
        }
        checked.put(key, files[index]);
    }

    /** The checked files, in the order they were checked. */
    public Collection getMultipleSelection() {
        return checked.values();
    }

    /**
     * MULTISELECT_NONE: checking an item unchecks the others. MULTISELECT_ALL: any number of items
     * can be checked.
     */
    public enum MultiselectMode {
        MULTISELECT_NONE,
        MULTISELECT_ALL
    }

    /** NAME: a to z, folders first. */
    public enum SortBy {
        NAME
    }
}
