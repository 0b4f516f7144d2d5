/*
 * Adapts a list of MxFile entries to gallery tiles. Each tile shows the file's name and one icon
 * shared by all tiles, chosen from the app type when the adapter is constructed.
 */
package com.lormelio.mx.home_screen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.lormelio.mx.engine.MxFile;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;
    /**
     * Stays -1 for any appType other than 0 to 3.
     */
    private int iconResId = -1;

    public GalleryAdapter(Context context, ArrayList items, int appType) {
        this.context = context;
        this.items = items;

        switch (appType) {
            case 0:
                iconResId = ResourceHelper.getDrawableId("doc");
            break;
            case 1:
                iconResId = ResourceHelper.getDrawableId("ppt");
            break;
            case 2:
                iconResId = ResourceHelper.getDrawableId("xls");
            break;
            case 3:
                iconResId = ResourceHelper.getDrawableId("pdf");
            break;
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position; callers index the
        // backing list directly, as ViewerActivity's gallery click listener does.
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new view on every call and ignores the recycled view; the context must be an
        // Activity for this cast.
        LinearLayout result = (LinearLayout)((Activity)context).getLayoutInflater().inflate(ResourceHelper.getLayoutId("recent_doc_item"), null);
        ImageView imageView = (ImageView)result.findViewById(ResourceHelper.getViewId("icon"));
        imageView.setImageResource(iconResId);
        TextView textView = (TextView)result.findViewById(ResourceHelper.getViewId("text"));
        // items must hold MxFile instances, and each tile is labelled with the file's name.
        textView.setText(((MxFile)(items.get(i))).getName());
        return result;
    }
}
