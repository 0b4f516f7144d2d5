package com.qo.android.quickcommon.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qo.android.base.ResourceHelper;

/**
 * Builds the toolbar's icon-only views.
 */
public class QOActionBarHelper {

    /** A toolbar view showing the drawable; null when there is no such drawable. */
    public static View getSelectorView(Context context, int drawableResId) {
        if (drawableResId == 0) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("sm_toolbar_custom_view"), null);
        view.setBackgroundResource(drawableResId);
        return view;
    }
}
