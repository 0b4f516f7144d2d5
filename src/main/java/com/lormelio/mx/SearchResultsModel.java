package com.lormelio.mx;

import android.net.Uri;

import com.lormelio.mx.engine.FileSystemInfo;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.engine.SearchResultFileSystem;
import com.lormelio.mx.tablet.BaseTabletFileListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The matches of one search, per file system, as they come in. Each start() begins a new search;
 * results handed in for an earlier one are dropped.
 */
public class SearchResultsModel implements BaseTabletFileListModel {

    private final HashMap<FileSystemInfo, ArrayList> results = new HashMap<FileSystemInfo, ArrayList>();
    private final HashSet<FileSystemInfo> finished = new HashSet<FileSystemInfo>();
    private String query = "";
    private int generation;
    private Runnable changeListener;

    /** Clears the model for a new query and gives the number that its results must carry. */
    public int start(String query) {
        this.query = query;
        results.clear();
        finished.clear();
        changed();
        return ++generation;
    }

    public void addResult(int generation, FileSystemInfo fs, MxFile file) {
        if (generation != this.generation) {
            return;
        }
        ArrayList list = results.get(fs);
        if (list == null) {
            list = new ArrayList();
            results.put(fs, list);
        }
        list.add(file);
        changed();
    }

    public void setFinished(int generation, FileSystemInfo fs) {
        if (generation == this.generation) {
            finished.add(fs);
            changed();
        }
    }

    /** The file system's matches so far, or null when it has none. */
    public ArrayList getResults(FileSystemInfo fs) {
        return results.get(fs);
    }

    public boolean isFinished(FileSystemInfo fs) {
        return finished.contains(fs);
    }

    /** Told on the main thread each time the results change. */
    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    @Override
    public Uri getRootUri() {
        return SearchResultFileSystem.getFolderUri(query);
    }

    @Override
    public String getRootName() {
        return query;
    }
}
