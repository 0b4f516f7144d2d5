/*
 * Keeps a most-recent-first list of MxFile entries, capped at maxSize and persisted to one file by
 * Java serialization. The constructor loads the file. add, clear, updateLocalFiles and a
 * successful remove each change the list in memory and then rewrite the whole file. Public methods
 * are synchronized on the instance, and the private helpers rely on callers holding that lock.
 */
package com.lormelio.mx.engine;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class RecentFiles {
    
    private static final String TAG = RecentFiles.class.getSimpleName();
    
    private final File file;
    private final ArrayList files;
    /**
     * Upper bound on entries; the constructor also uses it as the list's initial capacity.
     */
    private final int maxSize;
    
    public RecentFiles(File file, int maxSize) {
        this.file = file;
        this.files = new ArrayList(maxSize);
        this.maxSize = maxSize;
        loadFromFile();
    }

    private void loadFromFile() {
        files.clear();
        if(file.exists()){
            ObjectInputStream in=null;
            try{
                in=new ObjectInputStream(new BufferedInputStream(new FileInputStream(file),8096));
                // The stored object is the whole ArrayList exactly as saveToFile wrote it.
                files.addAll((ArrayList)in.readObject()); 
            }catch(Exception e){
                Log.e(TAG, "Could not load recent files list.", e);
                // Any failure, such as a corrupt file or an incompatible class, deletes the file
                // so later saves start over; the list stays empty because addAll never ran.
                file.delete();
            }finally{
                IOUtils.closeSilently(in);
            }
            // Trims in case the saved list is longer than the current cap. For example, 20 saved
            // entries with maxSize 10 keeps the 10 newest.
            trimToMaxSize();
        }
    }
    
    /**
     * Stops at the first match; add keeps uris unique, so at most one entry can match.
     */
    private boolean removeByUri(Uri uri) {
        for (int i = 0; i < files.size(); i++) {
            if (UriComparator.equals(((MxFile)files.get(i)).getUri(), uri)) {
                files.remove(i);
                return true;
            }
        }
        return false;
    }

    private void saveToFile() {
        ObjectOutputStream out=null;
        try{
            // Truncates and rewrites the whole file with the full current list.
            out=new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file),8096));

            out.writeObject(files);
        }catch(IOException e){
            // On failure the in-memory list keeps its change even though the disk copy does not.
            Log.e(TAG, "Could not store files.", e);
        }finally{
            IOUtils.closeSilently(out);
        }
    }

    /**
     * The tail holds the oldest entries because add inserts at index 0.
     */
    private void trimToMaxSize() {
        while (files.size() > maxSize) {
            //remove the last file
            files.remove(files.size() - 1);
        }
    }

    public synchronized void add(MxFile file) {
        // Re-adding a listed uri moves it to the front instead of duplicating it. For example,
        // [A,B,C] with max 3: add D gives [D,A,B,C], trimmed to [D,A,B]; add B to [A,B,C] gives
        // [B,A,C].
        removeByUri(file.getUri());
        this.files.add(0, file);
        trimToMaxSize();
        saveToFile();
    }
    
    public synchronized void clear() {
        files.clear();
        saveToFile();
    }
    
    public synchronized MxFile[] get() {
        // Returns a new array, so callers cannot reorder or resize the list through it; the MxFile
        // objects themselves are shared.
        return (MxFile[])files.toArray(new MxFile[files.size()]);
    }
    
    public synchronized boolean remove(Uri uri) {
        if (removeByUri(uri)) {
            saveToFile();
            return true;
        }
        return false;
    }
    
    public synchronized void updateLocalFiles() {
        int fileCount = files.size();
        for (int i = 0; i < fileCount; i++) {
            MxFile file = (MxFile)files.get(i);
            Uri uri = file.getUri();
            // Only file-scheme entries are checked against the disk; all other entries are kept as
            // they are.
            if (uri.getScheme().equals("file")) {
                
                File diskFile = new File(uri.getPath());
                
                if (!diskFile.exists()) {
                    // Decrementing i and fileCount keeps the loop on the element that slid into
                    // slot i, and stops it at the new end.
                    files.remove(i);
                    i--;
                    fileCount--;
                }
                else {
                    // Compares the disk timestamp in milliseconds with the stored modified date.
                    if (diskFile.lastModified() != file.getModified().getTime()) {
                        
                        //MxFile needs to be replaced
                        MxFile newFile = new MxFile.Builder(file).setModified(new Date(diskFile.lastModified())).build();
                        // The rebuilt entry copies the old one with only the modified date
                        // changed, and it goes back into the same slot so the recency order is
                        // kept.
                        files.remove(i);
                        files.add(i, newFile);
                    }
                }
            }
        }
        // Writes the file even when nothing changed.
        saveToFile();
    }
}
