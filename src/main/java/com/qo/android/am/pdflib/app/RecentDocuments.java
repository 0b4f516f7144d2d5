/*
 * Keeps the most-recently-opened documents list in the shared preferences under numbered keys,
 * newest first. Every operation loads the whole list into a Vector, changes it in memory and
 * writes it back through save. Paths are matched without regard to case.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class RecentDocuments {
	/**
	 * Moves an already listed path to the front instead of adding it twice. For example, with a
	 * limit of 5 and five entries, adding a new path makes six and drops the oldest. Only one
	 * entry is trimmed per call.
	 */
	public static void add(Context context, RecentDocumentInfo rdi) {
		Vector v = load(context);

		RecentDocumentInfo existing = find(v, rdi.pathName);
		if (existing != null) {
			v.remove(existing);
		}

		v.insertElementAt(rdi, 0);

		int n = Prefs.getNumRecentDocs(context);
		if (v.size() > n) {
			v.removeElementAt(v.size() - 1);
		}

		save(context, v);
	}

	public static void clear(Context context) {
		SharedPreferences prefs = Prefs.getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		// Walks keys from 1 upward and stops at the first missing one, the same contiguous range
		// that load reads.
		for (int i = 1;; i++) {
			String key = Prefs.KEY_RECENT_DOC_INFO_PREFIX + i;
			if (prefs.contains(key)) {
				editor.remove(key);
			} else {
				break;
			}
		}

		editor.commit();
	}

	public static RecentDocumentInfo find(Context context, String pathName) {
		return find(load(context), pathName);
	}

	private static RecentDocumentInfo find(Vector v, String pathName) {
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			RecentDocumentInfo rdi = (RecentDocumentInfo) e.nextElement();
			if (rdi.pathName.equalsIgnoreCase(pathName)) {
				return rdi;
			}
		}
		return null;
	}

	public static File[] getFiles(Context context) {
		Vector v = load(context);
		File[] files = new File[v.size()];
		int i = 0;

		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			RecentDocumentInfo rdi = (RecentDocumentInfo) e.nextElement();
			files[i++] = new File(rdi.pathName);
		}

		return files;
	}

	public static Vector load(Context context) {
		Vector v = new Vector();
		SharedPreferences prefs = Prefs.getSharedPreferences(context);

		// Keys must be contiguous from 1: a gap ends the list, so any entries after it are never
		// read.
		for (int i = 1;; i++) {
			String key = Prefs.KEY_RECENT_DOC_INFO_PREFIX + i;
			if (prefs.contains(key)) {
				String value = prefs.getString(key, "");
				v.add(new RecentDocumentInfo(value));
			} else {
				break;
			}
		}

		return v;
	}

	public static void remove(Context context, String pathName) {
		Vector v = load(context);

		RecentDocumentInfo existing = find(v, pathName);
		if (existing != null) {
			// The list is about to shrink by one, and save only overwrites keys 1 to size, so
			// every old key is cleared first. For example, three entries minus one would otherwise
			// leave key 3 behind to be loaded again.
			clear(context);

			v.remove(existing);

			save(context, v);
		}
	}

	public static void rename(Context context, String oldName, String newName) {
		Vector v = load(context);

		RecentDocumentInfo rdi = find(v, oldName);
		if (rdi != null) {
			// Edits the entry inside the loaded Vector. The count is unchanged, so save overwrites
			// every key and no clear is needed.
			rdi.pathName = newName;

			save(context, v);
		}
	}

	private static void save(Context context, Vector v) {
		SharedPreferences prefs = Prefs.getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		int i = 1;

		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			RecentDocumentInfo rdi = (RecentDocumentInfo) e.nextElement();
			String key = Prefs.KEY_RECENT_DOC_INFO_PREFIX + i++;
			editor.putString(key, rdi.toString());
		}

		editor.commit();
	}

	/**
	 * One entry of the recent PDFs: the document's path. toString gives the form the constructor
	 * reads back.
	 */
	public static class RecentDocumentInfo
	{
		public String pathName;

		public RecentDocumentInfo(String serialized)
		{
			pathName = serialized;
		}

		@Override
		public String toString()
		{
			return pathName;
		}
	}
}
