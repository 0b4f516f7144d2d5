/*
 * A tab of 24 table style buttons, each applying one named style to the selected table when
 * clicked. A static map pairs button id names with style names. initViews inflates the tab,
 * resolves each name to a view id with ResourceHelper, records that id in a per-instance map and
 * gives the button a shared click listener. On a click, the listener looks up the style by the
 * clicked view's id. It passes the style to the editor's table controller only when a table is
 * selected.
 */
package com.qo.android.quickword.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.Quickword;
import com.qo.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GEDQWTableStylesTab extends LinearLayout {
    
    private static final Logger logger = Logger.getLogger(GEDQWTableStylesTab.class);

    /**
     * Keyed by the id names used in the layout, filled once when the class loads and shared by
     * every instance; for example btn_style_2_3 maps to LightList-Accent2.
     */
    private static HashMap btnId2StyleName = new HashMap();

    /**
     * Maps each resolved view id, boxed to Integer, to its style name; filled in initViews so that
     * clicks can be matched by id.
     */
    HashMap viewIdToStyleName = new HashMap();

    Context context;

    static {
        btnId2StyleName.put("btn_style_1_1", "LightShading");
        btnId2StyleName.put("btn_style_1_2", "LightShading-Accent1");
        btnId2StyleName.put("btn_style_1_3", "LightShading-Accent2");
        btnId2StyleName.put("btn_style_1_4", "LightShading-Accent3");
        btnId2StyleName.put("btn_style_2_1", "LightList");
        btnId2StyleName.put("btn_style_2_2", "LightList-Accent1");
        btnId2StyleName.put("btn_style_2_3", "LightList-Accent2");
        btnId2StyleName.put("btn_style_2_4", "LightList-Accent3");
        btnId2StyleName.put("btn_style_3_1", "LightGrid");
        btnId2StyleName.put("btn_style_3_2", "LightGrid-Accent1");
        btnId2StyleName.put("btn_style_3_3", "LightGrid-Accent2");
        btnId2StyleName.put("btn_style_3_4", "LightGrid-Accent3");
        btnId2StyleName.put("btn_style_4_1", "MediumShading1");
        btnId2StyleName.put("btn_style_4_2", "MediumShading1-Accent1");
        btnId2StyleName.put("btn_style_4_3", "MediumShading1-Accent2");
        btnId2StyleName.put("btn_style_4_4", "MediumShading1-Accent3");
        btnId2StyleName.put("btn_style_5_1", "MediumShading2");
        btnId2StyleName.put("btn_style_5_2", "MediumShading2-Accent1");
        btnId2StyleName.put("btn_style_5_3", "MediumShading2-Accent2");
        btnId2StyleName.put("btn_style_5_4", "MediumShading2-Accent3");
        btnId2StyleName.put("btn_style_6_1", "MediumList1");
        btnId2StyleName.put("btn_style_6_2", "MediumList1-Accent1");
        btnId2StyleName.put("btn_style_6_3", "MediumList1-Accent2");
        btnId2StyleName.put("btn_style_6_4", "MediumList1-Accent3");
    }

    public GEDQWTableStylesTab(final Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId("ged_qw_table_styles_tab"), this);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The int id is boxed before lookup, matching the Integer keys stored below; a
                // view outside the map gives null and the click does nothing.
                String style = (String) viewIdToStyleName.get(id);
                // The context must be a Quickword or the cast throws, and with no selected table
                // the click is ignored.
                if (style != null)
                    if (((Quickword) context).getEditorController().getTableController().getSelectedTable() != null)
                        ((Quickword) context).getEditorController().getTableController().applyTableStyle(style);
            }
        };

        for (Iterator it = btnId2StyleName.entrySet().iterator(); it.hasNext();) {
            Map.Entry pairs = (Map.Entry) it.next();
            int btnId = ResourceHelper.getViewId((String) pairs.getKey());
            viewIdToStyleName.put(btnId, pairs.getValue());

            // Every named button must exist in the inflated layout, since a missing one makes
            // findViewById return null and this call throw.
            findViewById(btnId).setOnClickListener(l);
        }
    }
}
