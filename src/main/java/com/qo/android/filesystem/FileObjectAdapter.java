/*
 * List adapter over the visibleFiles array of one directory, used by the file manager's list.
 * Directory loads are LoadDirectoryTask jobs on a single-thread executor, so loads run one at a
 * time in the order they were asked for. Reads of the array lock on the array object currently
 * held in visibleFiles, and the empty flag makes every lookup report no file. Sorting keeps the
 * clipboard's checked positions pointing at the same files by holding them as File objects across
 * the reorder, and then posts a data-changed task through handler.
 */
package com.qo.android.filesystem;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.qo.android.filemanager.LormelioFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.ArchiveFileEntry;
import unnamed.DeviceFlags;
import unnamed.FileEntry;
import unnamed.FileUtils;
import unnamed.FileViewFactory;
import unnamed.LoadDirectoryTask;
import unnamed.NotifyDataSetChangedTask;
import unnamed.PathUtils;
import unnamed.ZipUtils;

public class FileObjectAdapter extends BaseAdapter implements ListAdapter
{
   public LormelioFileManager fileManager;

   public FileEntry currentDirectory;
   /**
    * Starts as an empty array so lookups and locks have an object before the first load.
    */
   public File[] visibleFiles = new File[0];
   public File[] files;

   /**
    * While true, lookups return null, 0 or -1, whatever visibleFiles holds.
    */
   public boolean empty = true;

   public boolean ascending = false;
   public int sortMode = FileUtils.SORT_BY_NAME;
   public volatile boolean loading = false;
   /**
    * While true, getCount reports exactly one row whatever the loaded files are.
    */
   public boolean showUpEntry = true;

   private Executor loader = Executors.newSingleThreadExecutor();

   public Handler handler = null;

   /**
    * The checked rows' files, held while a sort moves the rows.
    */
   private final ArrayList selectedFiles = new ArrayList();

   public FileObjectAdapter(Context context)
   {
      super();
   }

   /**
    * Linear scan that returns the first index whose file equals the given one, or -1 when none
    * matches or the adapter is empty.
    */
   private int indexOfFile(File file)
   {
      synchronized (visibleFiles)
      {
         if (!empty)
         {
            int size = visibleFiles.length;
            for (int i = 0; i < size; i++)
            {
               if (visibleFiles[i].equals(file))
               {
                  return i;
               }
            }

            return -1;
         }
      }
      return -1;
   }

   /**
    * Like indexOfFile but compares only names, ignoring case, so two files whose names differ only
    * in case give the first one's index.
    */
   public final int indexOfName(String name)
   {
      synchronized (visibleFiles)
      {
         if (!empty)
         {
            int size = visibleFiles.length;
            for (int i = 0; i < size; i++)
            {
               if (visibleFiles[i].getName().equalsIgnoreCase(name))
               {
                  return i;
               }
            }

            return -1;
         }
      }

      return -1;
   }

   @Override
   public boolean areAllItemsEnabled()
   {
      return true;
   }

   @Override
   public int getCount()
   {
      int size = 0;

      if (showUpEntry)
      {
         size = 1;
      }
      else
      {
         synchronized (visibleFiles)
         {
            if (empty)
            {
               size = 0;
            }
            else
            {
               size = visibleFiles.length;
            }
         }
      }

      return size;
   }

   /**
    * Returns null when the adapter is empty or the position is past the end, so callers such as
    * getView must handle a null file.
    */
   @Override
   public final File getItem(int position)
   {
      File file = null;
      synchronized (visibleFiles)
      {
         if (empty)
         {
            file = null;
         }
         else if (position >= visibleFiles.length)
         {
            file = null;
         }
         else
         {
            file = visibleFiles[position];
         }
      }

      return file;
   }

   @Override
   public long getItemId(int position)
   {
      long code = 0L;
      synchronized (visibleFiles)
      {
         if (empty)
         {
            code = 0L;
         }
         else if (position >= visibleFiles.length)
         {
            code = 0L;
         }
         else
         {
            // The file's hash serves as the row id, and 0 is used when there is no file at that
            // position.
            code = visibleFiles[position].hashCode();
         }
      }

      return code;
   }

   @Override
   public int getItemViewType(int position)
   {
      return 0;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent)
   {
      Context context = parent.getContext();
      File file = getItem(position);

      View fileView = FileViewFactory.createView(context, convertView, file, fileManager.clipboard, position);

      // The touch listener is set only when the device flag allows it, and a new one is set each
      // time the row is bound.
      if (DeviceFlags.hasLgOspSupport)
      {
         fileView.setOnTouchListener(new View.OnTouchListener()
         {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
               boolean skipOsp = false;
               // The manager records this event elsewhere; a touch whose raw coordinates match it
               // counts as a repeat on this row.
               MotionEvent lastEvent = fileManager.lastMotionEvent;
               // A touch at the recorded position broadcasts the tapped file
               if (lastEvent != null)
               {
                  // Position was captured when the row was bound, so it is checked again against
                  // the array's current length.
                  if (position >= 0 && position < visibleFiles.length)
                  {
                     File file = visibleFiles[position];
                     // The entry is cast to FileEntry, so a row reached here must hold one.
                     int type = ((FileEntry) file).type;
                     if (lastEvent.getRawX() == event.getRawX() && lastEvent.getRawY() == event.getRawY())
                     {
                        if (!(file instanceof ArchiveFileEntry))
                        {
                           // Folders and root entries send no broadcast but still consume the
                           // touch.
                           if ((type != ZipUtils.TYPE_ROOT) && (type != ZipUtils.TYPE_FOLDER))
                           {
                              fileManager.sendBroadcast(file.getAbsolutePath());
                           }
                        }
                        else
                        {
                           // For an entry inside an archive, the archive's path is sent instead of
                           // the entry's own path.
                           fileManager.sendBroadcast(((ArchiveFileEntry) file).getArchivePath());
                        }
                        // The recorded event is cleared on both paths, so a single recorded touch
                        // can trigger at most one broadcast.
                        fileManager.lastMotionEvent = null;
                        return true;
                     }
                  }
                  fileManager.lastMotionEvent = null;
               }
               // When the coordinates do not match, false lets the row handle the touch as usual.
               return skipOsp;
            }
         });
      }
      return fileView;
   }

   @Override
   public int getViewTypeCount()
   {
      return 1;
   }

   @Override
   public boolean hasStableIds()
   {
      return false;
   }

   @Override
   public boolean isEmpty()
   {
      return empty;
   }

   @Override
   public boolean isEnabled(int position)
   {
      return true;
   }

   @Override
   public void registerDataSetObserver(DataSetObserver observer)
   {
   }

   @Override
   public void unregisterDataSetObserver(DataSetObserver observer)
   {
   }

   /**
    * Checked ids are list positions. Each checked position's file is held in selectedFiles, so the
    * selection can outlive a reorder.
    */
   public final void clearSelection()
   {
      SparseBooleanArray checkedIds = fileManager.clipboard.checkedIds;
      if (checkedIds.size() == 0)
      {
         return;
      }
      for (int i = 0; i < checkedIds.size(); i++)
      {
         int key = checkedIds.keyAt(i);
         // Only positions stored as true are held; getItem can return null for a position past the
         // end, and that null is added too.
         if (checkedIds.get(key))
         {
            FileEntry file = (FileEntry) getItem(checkedIds.keyAt(i));
            selectedFiles.add(file);
         }
      }
   }

   /**
    * 
    * @param mode
    * @param ascending
    */
   public final void sort(int mode, boolean ascending)
   {
      sortMode = mode;
      this.ascending = ascending;

      clearSelection();

      synchronized (visibleFiles)
      {
         FileUtils.sortFiles(sortMode, visibleFiles, this.ascending, currentDirectory);
      }
      restoreSelection();

      handler.post(new NotifyDataSetChangedTask(this));
   }

   /**
    * Navigates to a folder
    */
   public final void navigateTo(String path)
   {
      // The path becomes currentDirectory before the load starts; the task gets a null new path
      // and is asked to reuse the last position.
      currentDirectory = PathUtils.toFileEntry(path);
      loadDirectory(null, true, false);
   }

   /**
    * loads the contents of a folder
    * 
    * @param newPath
    * @param useLastPosition
    * @param setFirstVisible
    */
   public final void loadDirectory(String newPath, boolean useLastPosition, boolean setFirstVisible)
   {
      LoadDirectoryTask runnable = new LoadDirectoryTask(this, newPath, useLastPosition, setFirstVisible);
      // The single-thread executor queues each load behind any earlier one instead of running them
      // side by side.
      loader.execute(runnable);
   }

   /**
    * Maps the held files back to positions, first by normalized name, then by File equality. At
    * the end the held files are dropped; the clipboard's files are left as they are.
    */
   public final void restoreSelection()
   {
      // The checked positions are cleared even when nothing is held, so a sort with no held files
      // leaves no rows checked.
      fileManager.clipboard.checkedIds.clear();
      ArrayList copiedFiles = selectedFiles;
      if (copiedFiles.size() == 0)
      {
         return;
      }
      for (int i = 0; i < copiedFiles.size(); i++)
      {
         File file = (File) copiedFiles.get(i);
         String name = file.getName();
         name = FileUtils.normalizeName(name);
         int index = indexOfName(name);
         if (index == -1)
         {
            // Lookup by File equality is the fallback for a file whose normalized name no longer
            // matches any visible entry.
            index = indexOfFile(file);
         }
         if (index != -1)
         {
            // Held files that match no visible entry stay unchecked.
            fileManager.clipboard.checkedIds.put(index, true);
         }
      }
      selectedFiles.clear();
   }
}
