/*
 * Static helpers that finish an activity and hide or show the soft keyboard through the system
 * input method service.
 */
package com.qo.android.am.pdflib.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity and soft keyboard helpers.
 */
public class QUtils
{
    public static void finish(Activity activity)
    {
        activity.finish();
    }

    /**
     * The keyboard is hidden for the window that the given view belongs to, which is found through
     * the view's window token.
     */
    public static void hideInputMethod(Context ctx, View view)
    {
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    public static void showInputMethod(Context ctx, View view)
    {
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }
}
