/*
 * Holds the files picked for a copy or move, stores their normalized paths under "clipboard.txt"
 * through StorageHelper, and reloads them from there. It also tracks which list rows are checked,
 * keyed by view id in checkedIds, and reports to the handler: message 45 carries whether anything
 * is checked in arg1, and message 44 carries an error. A row's compound button reports clicks
 * here. Removing, pruning and clearing files save the list straight away, while addFile does not.
 */
package com.qo.android.clipboard;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CompoundButton;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.StorageHelper;
import com.qo.logger.Log;

import java.io.File;
import java.util.ArrayList;

import unnamed.ClipboardCallback;
import unnamed.FileUtils;
import unnamed.PathUtils;

public class Clipboard implements View.OnClickListener
{
   public SparseBooleanArray checkedIds = new SparseBooleanArray();

   public Context            context;
   public ArrayList          files      = new ArrayList();
   public Handler            handler;

   /**
    * Checked by sendError: the value 2 selects the move error title, and any other value selects
    * the copy title.
    */
   public int                operation  = 0;
   public ClipboardCallback  callback;

   public Clipboard(Context context, Handler handler)
   {
      this.context = context;
      this.handler = handler;
   }

   private void sendSelectionState()
   {
      Message message = new Message();

      // arg1 is 1 while any id is still held in checkedIds and 0 when none is.
      int selectionChecked = 0;
      if (checkedIds.size() > 0)
         selectionChecked = 1;
      message.arg1 = selectionChecked;
      message.what = 45;
      handler.sendMessage(message);
   }

   public final void notifyCleared()
   {
      if (callback != null)
         callback.onCleared();
   }

   /**
    * An extra of -1 asks for the default title chosen from the current operation. The callback is
    * told the clipboard was cleared before the error is built, so that happens even when the
    * message is never sent. The error reaches the handler only while external storage is mounted,
    * read-only included; otherwise it is only logged.
    */
   public final void sendError(int message, int extra)
   {
      notifyCleared();

      Message error = new Message();
      int messageId = extra;
      if (messageId == -1)
      {
         if (operation == 2)
         {
            messageId = ResourceHelper.getStringId("error_move_file_dlg_title");
         }
         else
         {
            messageId = ResourceHelper.getStringId("error_copy_file_dlg_title");
         }
      }

      error.what = 44;
      error.arg1 = messageId;
      error.arg2 = message;

      String state = Environment.getExternalStorageState();

      if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
      {
         handler.sendMessage(error);
      }
      else
      {
         Log.error("SD-card is not available now!");
      }
   }

   /**
    * Paths are compared without regard to case, and only the first match is removed. The list is
    * saved even when nothing matched.
    */
   public final void removeFile(File file)
   {
      int size = files.size();
      for (int i = 0; i < size; i++)
      {
         File f = (File) files.get(i);
         if (f.getPath().equalsIgnoreCase(file.getPath()))
         {
            files.remove(i);
            break;
         }
      }

      saveClipboard();
   }

   /**
    * Each call overwrites the operation for the whole list, and nothing is saved until a later
    * save.
    */
   public final void addFile(File file, int operation)
   {
      this.operation = operation;
      files.add(file);
   }

   public final void removeMissingFiles()
   {
      int size = files.size();
      // Walk backwards so removals do not shift the entries still to be checked
      for (int i = size - 1; i >= 0; i--)
      {
         File f = (File) files.get(i);
         if (!f.exists())
         {
            files.remove(i);
         }
      }

      saveClipboard();
   }

   public final void clearFiles()
   {
      files.clear();
      // The emptied list is saved before operation goes back to 0.
      saveClipboard();
      operation = 0;
   }

   public final void clearSelection()
   {
      checkedIds.clear();
      sendSelectionState();
   }

   public final void saveClipboard()
   {
      ArrayList list = new ArrayList();
      int size = files.size();

      for (int i = 0; i < size; i++)
      {
         File file = (File) files.get(i);
         // Normalizing each path here means the stored list is what loadClipboard turns back into
         // entries.
         list.add(FileUtils.normalizePath(file.getPath()));
      }

      StorageHelper.storePersistentInfo("clipboard.txt", context, list);
   }

   /**
    * Replaces the current files with the stored list, so a resume does not add them twice. Nothing
    * changes when no list is stored.
    */
   public final void loadClipboard()
   {
      ArrayList list = (ArrayList) StorageHelper.getPersistentInfo("clipboard.txt", context);
      if (list != null)
      {
         files.clear();
         int size = list.size();
         for (int i = 0; i < size; i++)
         {
            String path = (String) list.get(i);
            files.add(PathUtils.toFileEntry(path));
         }
      }
   }

   @Override
   public void onClick(View view)
   {
      if (view instanceof CompoundButton)
      {
         CompoundButton button = (CompoundButton) view;

         boolean checked = button.isChecked();
         int id = button.getId();

         // The button's view id is the key, so each row needs its own id.
         checkedIds.put(id, checked);

         if (checked)
         {
            sendSelectionState();
         }
         else
         {
            // An unchecked id is removed again right after being stored, so this path leaves only
            // checked ids in the array.
            checkedIds.delete(id);
            // The state is sent once no false entry remains; if no other row is checked, arg1 is
            // then 0.
            if (checkedIds.indexOfValue(false) < 0)
            {
               sendSelectionState();
            }
         }
      }
   }
}
