/*
 * Handles taps and long presses on the file manager's list. A tap first checks that external
 * storage is mounted. If it is not, the tap shows an error dialog and moves the manager to the
 * empty path. Otherwise it either opens the tapped folder or archive inside the manager or hands
 * the file back as the picked result. A long press builds a file context menu when the current
 * folder is not the root. Selection events are received but change nothing.
 */
package com.qo.android.filemanager;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.qo.android.base.ResourceHelper;
import com.qo.logger.Log;

import java.io.File;

import unnamed.DeviceFlags;
import unnamed.DialogBuilder;
import unnamed.DialogOkListener;
import unnamed.FileContextMenu;
import unnamed.FileEntry;
import unnamed.ZipUtils;

public class FileListActions implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
         AdapterView.OnItemLongClickListener
{
   private LormelioFileManager manager;

   public FileListActions(LormelioFileManager manager)
   {
      this.manager = manager;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      File file = (File) parent.getItemAtPosition(position);
      if (file != null)
      {
         boolean res = true;

         String state = Environment.getExternalStorageState();
         // Read-only mounted storage counts as available; any other state stops the tap here.
         if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
         {
            DialogBuilder.with(manager).setMessage(ResourceHelper.getStringId("sdcard_not_available"))
                     .setPositiveButton(android.R.string.ok, new DialogOkListener(manager)).create().show();
            // The adapter is sent to the empty path too, so the list no longer shows entries from
            // the missing storage.
            manager.currentPath = "";
            manager.fileAdapter.navigateTo(manager.currentPath);
            res = false;
         }

         if (res)
         {
            try
            {
               String path = file.getAbsolutePath();

               boolean zipped = false;
               // Archive detection runs only when the device flag allows it; otherwise every
               // archive is treated as a plain file.
               if (DeviceFlags.hasZipKnown)
               {
                  zipped = ZipUtils.isZipType(ZipUtils.getFileType(file));
               }

               // Archives open like folders except in external picker mode, where they are
               // returned to the caller like any other file.
               if (file.isDirectory() || (zipped && !manager.modeExternalPicker))
               {
                  manager.navigateTo(path, position);
               }
               else
               {
                  manager.returnPickedFile(file, position, path);
               }
            }
            catch (Exception e)
            {
               // Any failure while opening or returning the file is only logged, so the tap leaves
               // the list as it was.
               Log.error(e);
            }
         }
      }
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
   {
      // Unlike the tap handler, the row item is cast to FileEntry, so the adapter must supply
      // FileEntry objects.
      final FileEntry file = (FileEntry) parent.getItemAtPosition(position);
      if (file != null)
      {
         if (!manager.isRootFolder())
         {
            try
            {
               FileContextMenu menu = new FileContextMenu(file, manager.fileAdapter, manager.currentPath, manager.activityContext,
                        manager.clipboard);

               // The menu is shown only when its owner can show it and a dialog was built.
               if (FileContextMenu.canShow(menu.owner) && menu.dialog != null)
               {
                  menu.dialog.show();
               }
            }
            catch (Exception e)
            {
               Log.error(e);
            }
         }
      }

      // True is returned even when no menu appears, so the long press is always consumed.
      return true;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
      File file = (File) parent.getItemAtPosition(position);
      if (file == null)
      {
      }

   }

   @Override
   public void onNothingSelected(AdapterView<?> parent)
   {
   }

}
