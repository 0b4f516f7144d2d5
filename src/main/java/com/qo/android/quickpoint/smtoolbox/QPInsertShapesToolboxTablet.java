package com.qo.android.quickpoint.smtoolbox;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.tablettoolbox.BaseInsertShapesTabletToolbox;
import com.qo.android.quickpoint.Quickpoint;

import unnamed.ToolboxVisibilityListener;

/**
 * Builds the category menu of the tablet insert-shapes toolbox and shows it as its first tab.
 */
public final class QPInsertShapesToolboxTablet
{
  public LinearLayout container;
  public BaseInsertShapesTabletToolbox toolbox;
  public View anchorView;
  protected Quickpoint quickpoint;
  boolean isNewVersion;
  /**
   * iconNames and labelKeys are parallel, and index i is the category number switched on in
   * InsertShapeMenuClickListener. Reordering must keep all three in step.
   */
  private String[] iconNames = { "ged_tbox_shapes_category_icon_lines_and_connectors", "ged_tbox_shapes_category_icon_rectangles", "ged_tbox_shapes_category_icon_basic", "ged_tbox_shapes_category_icon_block_arrows", "ged_tbox_shapes_category_icon_equation", "ged_tbox_shapes_category_icon_flowchart", "ged_tbox_shapes_category_icon_callouts", "ged_tbox_shapes_category_icon_stars_and_banners", "ged_tbox_shapes_category_icon_action_buttons" };
  private String[] labelKeys = { "insert_lines_connectors", "insert_rectangles", "insert_basic_shapes", "insert_block_arrows", "insert_equation_shapes", "insert_flowchart", "insert_callouts", "insert_stars_banners", "insert_action_buttons" };
  
  public QPInsertShapesToolboxTablet() {}
  
  public QPInsertShapesToolboxTablet(Quickpoint quickpoint, boolean isNewVersion, View anchorView)
  {
    this.quickpoint = quickpoint;
    this.isNewVersion = isNewVersion;
    // buildMenu sets toolbox and container, so it must run before addTab.
    buildMenu(quickpoint, isNewVersion);
    this.anchorView = anchorView;
    toolbox.addTab(quickpoint.getString(ResourceHelper.getStringId("insert_shapes")), container, true);
  }
  
  private void buildMenu(Activity activity, boolean newVersion)
  {
    toolbox = ((BaseInsertShapesTabletToolbox)activity.findViewById(ResourceHelper.getViewId("tablet_insert_shapes_toolbox")));
    toolbox.setTheme(2);
    container = new LinearLayout(activity);
    container.setOrientation(LinearLayout.VERTICAL);
    LayoutInflater inflater = LayoutInflater.from(activity);
    QPInsertShapesToolboxTablet$InsertShapeMenuClickListener menuClickListener = new QPInsertShapesToolboxTablet$InsertShapeMenuClickListener(this);
    if (container != null) {
      for (int i = 0; i < iconNames.length; i++) {
        // the equation category is only offered for the newer format
        if ((i != 4) || (newVersion))
        {
          LinearLayout item = (LinearLayout)inflater.inflate(ResourceHelper.getLayoutId("file_item_share_view"), null);
          ImageView icon = (ImageView)item.findViewById(ResourceHelper.getViewId("file_icon"));
          TextView label = (TextView)item.findViewById(ResourceHelper.getViewId("file_name"));
          icon.setBackgroundResource(ResourceHelper.getDrawableId(iconNames[i]));
          label.setText(ResourceHelper.getStringId(labelKeys[i]));
          label.setPadding(20, 0, 0, 0);
          item.measure(-2, -2);
          // InsertShapeMenuClickListener reads this index back to choose the category layout.
          item.setTag(Integer.valueOf(i));
          item.setOnClickListener(menuClickListener);
          container.addView(item);
          // A divider follows every row except the last index. Skipping index 4 therefore never
          // leaves a trailing divider.
          if (i < iconNames.length - 1)
          {
            ImageView divider = new ImageView(activity);
            divider.setBackgroundResource(ResourceHelper.getDrawableId("ged_actionbar_devider"));
            container.addView(divider);
          }
        }
      }
    }
    container.measure(-2, -2);
    container.setMinimumWidth(300);
    ToolboxVisibilityListener visibilityListener = new ToolboxVisibilityListener(this);
    toolbox.setVisibilityListener(visibilityListener);
  }
  
  public final void hide()
  {
    if (isVisible()) {
      toolbox.hideInstantly();
    }
  }
  
  public final boolean isVisible()
  {
    return toolbox.getVisibility() == View.VISIBLE;
  }
}
