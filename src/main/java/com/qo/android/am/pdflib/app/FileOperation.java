/*
 * Static file helpers for the PDF screens: byte copy and append, creating uniquely named temp and
 * send files, confirm-then-delete and rename dialogs, recursive deletion, purging old send
 * folders, and a share chooser for PDFs. Outcomes go to an optional FileOperationListener, and
 * failures go to alert dialogs through Utils.showAlertDlg. getHiddenDir returns null, so
 * getSendDir gives a folder named by the current time in milliseconds directly under external
 * storage, purgeSendFiles returns at once, and getTempDir takes its path from StorageHelper.
 */
package com.qo.android.am.pdflib.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lormelio.mx.engine.IOUtils;
import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperation {

	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes. A storage area needs more free space than this before
	 * getTempDir prefers it.
	 */
	private static final int REQUIRED_TEMP_SPACE = 20 * 1024 * 1024;
	/**
	 * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, computed as an int, which is within range.
	 * purgeSendFiles removes send subfolders whose last-modified time is older than this.
	 */
	private static final long CACHE_TIME_OUT = 3 * 24 * 60 * 60 * 1000; // 3 days

	/**
	 * @param dest The file in which the data of src has to be appended.
	 * @param src The additional data, which has to appended.
	 */
	public static void append(Context ctx, File dest, File src, boolean showErrors) {
		OutputStream out = null;
		InputStream in = null;
		try {
			// The true flag opens dest for appending, so its existing bytes are kept and src's
			// bytes follow them.
			out = new FileOutputStream(dest, true);
			in = new FileInputStream(src);

			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			// The streams are closed inside the try so that an error on close also reaches the
			// catch and the optional alert. The finally block covers the paths where an earlier
			// step threw.
			in.close();
			out.close();
		} catch (Exception e) {
			if (showErrors) {
				Utils.showAlertDlg(ctx, ResourceHelper.getStringId("cer_err_operation_failed"), false);
			}
		} finally {
			IOUtils.closeSilently(in);
			IOUtils.closeSilently(out);
		}
	}

	/**
	 * @param src The file to copy.
	 * @param dest The file name copied to
	 */
	public static void copy(Context ctx, FileOperationListener list, File src, File dest, boolean showErrors) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// Opening without the append flag truncates any existing dest before the copy starts.
			out = new FileOutputStream(dest);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();

			// The listener is told only after both streams closed without error.
			if (list != null) {
				list.onFileCopied(src, dest);
			}
		} catch (Exception e) {
			// On any exception, whatever file exists at dest is removed, so a partly written copy
			// is not left behind.
			if (dest.exists()) {
				try {
					dest.delete();
				} catch (SecurityException e2) {
					// ignore
				}
			}

			if (showErrors) {
				Utils.showAlertDlg(ctx, ResourceHelper.getStringId("cer_err_operation_failed"), false);
			}
		} finally {
			IOUtils.closeSilently(in);
			IOUtils.closeSilently(out);
		}
	}

	/**
	 * Each call creates a fresh folder named by the current time in milliseconds and creates the
	 * sanitized file name inside it. If createNewFile throws, the File object is still returned
	 * but the file may not exist. If the file already exists, it is returned as is.
	 */
	public static File createSendFile(Context ctx, String filename) {
		File sendFile = null;

		try {
			String timestamp = Long.toString(System.currentTimeMillis());
			String sendDir = getSendDir(ctx, timestamp);
			String fullName = sendDir + File.separator + Utils.sanitizeFilename(filename);
			sendFile = new File(fullName);
			sendFile.createNewFile();
		} catch (IOException e) {
			//ignore
		}

		return sendFile;
	}

	/**
	 * Create a temporary file name for the specified source file name.
	 */
	public static File createTempFile(Context ctx, String srcFile, boolean ignoreInternal, boolean ignoreExternal) {
		File tempFile = null;

		try {
			// Uses the last dot, so for "a.b.pdf" the counter goes before ".pdf".
			int pos = srcFile.lastIndexOf('.');

			// Tries candidate names until createNewFile creates a new one. For "report.pdf" the
			// order is "report.pdf", "report (1).pdf", "report (2).pdf"…, and for "README" it is
			// "README", "(1) README"…. An IOException ends the loop and returns the last
			// candidate.
			for (int num = 0; ; ++num) {
				String tempName;

				if (num == 0) {
					tempName = srcFile;
				} else if (pos != -1) {
					tempName = srcFile.substring(0, pos) + " (" + Integer.toString(num) + ")" //$NON-NLS-1$ //$NON-NLS-2$
					+ srcFile.substring(pos);
				} else {
					tempName = "(" + Integer.toString(num) + ") " + srcFile; //$NON-NLS-1$ //$NON-NLS-2$
				}

				// The directory is looked up again on every attempt.
				String tempDir = getTempDir(ctx, ignoreInternal, ignoreExternal);
				tempFile = new File(tempDir + File.separator + Utils.sanitizeFilename(tempName));

				if (tempFile.createNewFile()) {
					break;
				}
			}
		} catch (IOException e) {
			// ignore
		}

		return tempFile;
	}

	/**
	 * @param file The file to delete.
	 */
	public static void delete(final Context ctx, final FileOperationListener list, final File file) {
		// Returns as soon as the dialog is shown. The file is deleted only when the user presses
		// Yes, and the listener is called only if deletion succeeded.
		AlertDialog.Builder bldg = new AlertDialog.Builder(ctx);
		bldg.setTitle(ResourceHelper.getStringId("cer_app_name")); //$NON-NLS-1$
		bldg.setMessage(Utils.replace(ctx, "cer_confirm_delete", "%1", file.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		bldg.setPositiveButton(ResourceHelper.getStringId("cer_misc_yes"), new DialogInterface.OnClickListener() { //$NON-NLS-1$

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (file.delete()) {
							if (list != null) {
								list.onFileDeleted(file);
							}
						} else {
							Utils.showAlertDlg(ctx, ResourceHelper.getStringId("cer_err_delete_failed"), false); //$NON-NLS-1$
						}
					}

				});

		bldg.setNegativeButton(ResourceHelper.getStringId("cer_misc_no"), null); //$NON-NLS-1$
		bldg.show();
	}

	/**
	 * Deletes a directory recursively
	 * 
	 * @param dir The directory to delete
	 * @return {@code true} if and only if the file or directory is successfully deleted; {@code false} otherwise
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();

			// Recurses depth-first so a folder's contents are removed before the folder itself.
			// The results of nested deletions are ignored, and the returned value reflects only
			// the final delete of dir.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}

		return (dir.delete());
	}

	/** Returns the name of the hidden application folder, or null if there is none. */
	public static String getHiddenDir() {
		// Always returns null, so each branch in this class that needs a hidden folder is skipped.
		return null;
	}

	private static String getSendDir(Context ctx, String subDir) {
		// With no hidden folder, the path is the external storage root plus "/" plus subDir, or
		// just the root when subDir is null.
		StringBuilder sbuf = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		String hiddenDirName = getHiddenDir();

		if (hiddenDirName != null) {
			sbuf.append(File.separator).append(hiddenDirName).append(File.separator).append("send"); //$NON-NLS-1$
		}

		if (subDir != null) {
			sbuf.append(File.separator).append(subDir);
		}

		String sendDir = sbuf.toString();
		File file = new File(sendDir);
		// mkdirs creates any missing parents. A failure is not reported, and the path string is
		// returned either way.
		file.mkdirs();
		file.mkdir();

		return sendDir;
	}

	/**
	 * When a hidden folder exists, the choice is internal storage if it has more than 20 MiB free
	 * and is not ignored, or if external storage is ignored. Otherwise it is external storage if
	 * mounted with more than 20 MiB free, or if internal storage is ignored. Otherwise it falls
	 * back to internal storage. Example: internal 10 MiB, external mounted with 1 GiB, no flags
	 * gives external storage.
	 */
	private static String getTempDir(Context ctx, boolean ignoreInternal, boolean ignoreExternal) {
		String tempDir;
		String hiddenDir = getHiddenDir();

		if (hiddenDir != null) {
			String intTempDir = ctx.getFilesDir().getAbsolutePath();
			String extTempDir = Environment.getExternalStorageDirectory().getAbsolutePath();

			StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			int intAvailSpace = stat.getAvailableBlocks() * stat.getBlockSize();
			boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			int extAvailSpace = 0;

			if (mounted) {
				stat = new StatFs(extTempDir);
				extAvailSpace = stat.getAvailableBlocks() * stat.getBlockSize();
			}

			if ((intAvailSpace > REQUIRED_TEMP_SPACE && !ignoreInternal) || ignoreExternal) {
				tempDir = intTempDir + File.separator + "temp"; // internal memory //$NON-NLS-1$
			} else if ((mounted && extAvailSpace > REQUIRED_TEMP_SPACE) || ignoreInternal) {
				tempDir = extTempDir + File.separator + hiddenDir + File.separator + "temp"; // external memory //$NON-NLS-1$
			} else {
				tempDir = intTempDir + File.separator + "temp"; // internal memory //$NON-NLS-1$
			}

			File file = new File(tempDir);
			file.mkdirs();
			file.mkdir();
		}

		// Whatever was chosen above, the returned path comes from StorageHelper.getTempDir. The
		// block above only creates its chosen directory.
		return StorageHelper.getTempDir(ctx, ignoreInternal);
	}

	public static void purgeSendFiles(Context ctx) {
		if (getHiddenDir() == null) {
			return;
		}
		long now = System.currentTimeMillis();
		String dirname = getSendDir(ctx, null);
		File sendDir = new File(dirname);

		if (sendDir.exists()) {
			// Only subfolders are aged out, and loose files in the send folder are left alone.
			for (File file : sendDir.listFiles()) {
				if (file.isDirectory() && now - file.lastModified() > CACHE_TIME_OUT) {
					FileOperation.deleteDirectory(file);
				}
			}
		}
	}

	public static void rename(final Context ctx, final FileOperationListener list, final File file) {
		AlertDialog.Builder bldg = new AlertDialog.Builder(ctx);
		LayoutInflater inf = LayoutInflater.from(ctx);
		View layout = inf.inflate(ResourceHelper.getLayoutId("cer_rename"), null); //$NON-NLS-1$
		final EditText edit = (EditText) layout.findViewById(ResourceHelper.getViewId("cer_rename_edit")); //$NON-NLS-1$
		edit.setText(file.getName());
		bldg.setView(layout);

		bldg.setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), new DialogInterface.OnClickListener() { //$NON-NLS-1$

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File newFile;

						try {
							String newName = edit.getText().toString();
							// The new name is sanitized and placed in the canonical parent folder.
							// If resolving the parent throws, newFile falls back to the same
							// object as file.
							newFile = new File(file.getParentFile().getCanonicalPath() + File.separator + Utils.sanitizeFilename(newName));
						} catch (IOException e) {
							newFile = file;
						}

						// Compares object identity, so only the fallback case skips renaming.
						// Typing the unchanged name still builds a new File and attempts renameTo.
						if (newFile != file) {
							if (file.renameTo(newFile)) {
								if (list != null) {
									list.onFileRenamed(file, newFile);
								}
							} else {
								// Every renameTo failure is reported with the file-exists message,
								// whatever the cause.
								Utils.showAlertDlg(ctx, ResourceHelper.getStringId("cer_file_exists"), false); //$NON-NLS-1$
							}
						} else {
							// Invalid path
						}
					}

				});

		bldg.setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), null); //$NON-NLS-1$
		bldg.show();

		// The keyboard request is delayed 100 ms so it runs after the dialog has been shown.
		edit.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
			}

		}, 100);
	}

	/**
	 * @param ctx The context of the activity.
	 * @param uri The URI to send, in this case it will be a file URI.
	 */
	public static void send(Context ctx, String filename, Uri uri) {
		String subject = Utils.replace(ctx, "cer_misc_emailing", "%1", filename); //$NON-NLS-1$ //$NON-NLS-2$
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Lets the receiving app read the stream URI. The type is always "application/pdf",
		// whatever the file.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("application/pdf"); //$NON-NLS-1$
		ctx.startActivity(Intent.createChooser(intent, null));
	}
}
