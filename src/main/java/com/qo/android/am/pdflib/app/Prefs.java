/*
 * Static getters and setters for annotation colours and widths, the recent-documents limit and the
 * last find entry, all kept in the private SharedPreferences file named QOPrefs. Each call fetches
 * that file through getSharedPreferences, so the values are shared by every caller in the app and
 * survive restarts. A getter returns its hard-coded default when its key has never been written. A
 * setter writes one key and commits it synchronously.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	private static final String KEY_CROSS_OUT_COLOR = "cer_cross_out_color";
	private static final String KEY_DRAWING_COLOR = "cer_drawing_color";
	private static final String KEY_DRAWING_WIDTH = "cer_drawing_width";
	private static final String KEY_FREEHAND_COLOR = "cer_freehand_color";
	private static final String KEY_FREEHAND_WIDTH = "cer_freehand_width";
	private static final String KEY_HIGHLIGHT_COLOR = "cer_highlight_color";
	/**
	 * Read by getNumRecentDocs with a default of 5; no setter here writes it.
	 */
	private static final String KEY_NUM_RECENT_DOCS = "cer_num_recent_docs";
	/**
	 * Public because RecentDocuments appends 1, 2, 3 and so on to it to build one key per recent
	 * entry, for example cer_recent_doc_info_1 for the newest.
	 */
	public static final String KEY_RECENT_DOC_INFO_PREFIX = "cer_recent_doc_info_";
	private static final String KEY_RECENT_FIND_INFO = "cer_recent_find_info";
	private static final String KEY_STICKY_NOTE_COLOR = "cer_sticky_note_color";
	private static final String KEY_TEXT_BOX_BORDER_WIDTH = "cer_text_box_border_width";
	private static final String KEY_TEXT_BOX_COLOR = "cer_text_box_text_color";
	private static final String KEY_TEXT_BOX_FILL_COLOR = "cer_text_box_fill_color";
	private static final String KEY_UNDERLINE_COLOR = "cer_underline_color";

	public static int getCrossOutColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_CROSS_OUT_COLOR, 0xFFFF0000);
	}

	public static int getDrawingColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_DRAWING_COLOR, 0xFF0000FF);
	}

	public static float getDrawingWidth(Context context) {
		// Stored and read as a float. SharedPreferences throws a ClassCastException if the same
		// key was written with another type, so each key's getter and setter must keep to one
		// type.
		return getSharedPreferences(context).getFloat(KEY_DRAWING_WIDTH, 3f);
	}

	public static int getFreehandColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_FREEHAND_COLOR, 0xFF0000FF);
	}

	public static float getFreehandWidth(Context context) {
		return getSharedPreferences(context).getFloat(KEY_FREEHAND_WIDTH, 2f);
	}

	public static int getHighlightColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_HIGHLIGHT_COLOR, 0xFFFFFF00);
	}

	public static int getNumRecentDocs(Context context) {
		return getSharedPreferences(context).getInt(KEY_NUM_RECENT_DOCS, 5);
	}

	public static String getRecentFindInfo(Context context) {
		// Returns null when no find entry has been stored, so callers must check before using it.
		return getSharedPreferences(context).getString(KEY_RECENT_FIND_INFO, null);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app. Every getter and setter goes
		// through this one method, so changing the file name here makes all previously stored
		// values unreachable.
		return context.getSharedPreferences("QOPrefs", Context.MODE_PRIVATE);
	}

	public static int getStickyNoteColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_STICKY_NOTE_COLOR, 0xFFFFFF00);
	}

	public static float getTextBoxBorderWidth(Context context) {
		return getSharedPreferences(context).getFloat(KEY_TEXT_BOX_BORDER_WIDTH, 5f);
	}

	public static int getTextBoxColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_TEXT_BOX_COLOR, 0xFFFF0000);
	}

	public static int getTextBoxFillColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_TEXT_BOX_FILL_COLOR, 0xFFFFFFFF);
	}

	public static int getUnderlineColor(Context context) {
		return getSharedPreferences(context).getInt(KEY_UNDERLINE_COLOR, 0xFF00FF00);
	}

	public static void setCrossOutColor(Context context, int value) {
		// commit() writes synchronously on the calling thread, and its boolean result is not
		// checked here.
		getSharedPreferences(context).edit().putInt(KEY_CROSS_OUT_COLOR, value).commit();
	}

	public static void setDrawingColor(Context context, int value) {
		getSharedPreferences(context).edit().putInt(KEY_DRAWING_COLOR, value).commit();
	}

	public static void setDrawingWidth(Context context, float value) {
		getSharedPreferences(context).edit().putFloat(KEY_DRAWING_WIDTH, value).commit();
	}

	public static void setFreehandColor(Context context, int value) {
		getSharedPreferences(context).edit().putInt(KEY_FREEHAND_COLOR, value).commit();
	}

	public static void setFreehandWidth(Context context, float value) {
		getSharedPreferences(context).edit().putFloat(KEY_FREEHAND_WIDTH, value).commit();
	}

	public static void setHighlightColor(Context context, int value) {
		getSharedPreferences(context).edit().putInt(KEY_HIGHLIGHT_COLOR, value).commit();
	}

	public static void setRecentFindInfo(Context context, String value) {
		// Passing null removes the stored value, so the next getRecentFindInfo returns null.
		getSharedPreferences(context).edit().putString(KEY_RECENT_FIND_INFO, value).commit();
	}

	public static void setStickyNoteColor(Context context, int value) {
		getSharedPreferences(context).edit().putInt(KEY_STICKY_NOTE_COLOR, value).commit();
	}

	public static void setTextBoxBorderWidth(Context context, float value) {
		getSharedPreferences(context).edit().putFloat(KEY_TEXT_BOX_BORDER_WIDTH, value).commit();
	}

	public static void setTextBoxColor(Context context, int value) {
		getSharedPreferences(context).edit().putInt(KEY_TEXT_BOX_COLOR, value).commit();
	}

	public static void setTextBoxFillColor(Context context, int value) {
		getSharedPreferences(context).edit().putInt(KEY_TEXT_BOX_FILL_COLOR, value).commit();
	}

	public static void setUnderlineColor(Context context, int value) {
		getSharedPreferences(context).edit().putInt(KEY_UNDERLINE_COLOR, value).commit();
	}
}
