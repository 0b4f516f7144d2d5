/*
 * Builds and controls the tablet insert-shapes toolbox: a vertical menu of shape categories, each
 * of which opens a scrollable tab of shape buttons. The constructor builds the menu from the
 * parallel iconNames and labelKeys arrays and adds it as the first tab.
 * InsertShapeMenuClickListener inflates the chosen category's layout and wires its numbered shape
 * views to InsertShapeListener. InsertShapeListener asks the activity to insert the shape named by
 * the clicked view's tag and hides the toolbox. The isNewVersion flag chooses which categories,
 * layouts and shape counts are used.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.tablettoolbox.BaseInsertShapesTabletToolbox;
import com.qo.android.quickpoint.Quickpoint;

import com.qo.logger.Log;
import unnamed.ToolboxVisibilityListener;
import unnamed.ViewLogUtils;

public final class QPInsertShapesToolboxTablet
{
  public LinearLayout container;
  public BaseInsertShapesTabletToolbox toolbox;
  public View anchorView;
  protected Quickpoint quickpoint;
  boolean isNewVersion;
  /**
   * Parallel to labelKeys: index i gives the icon and label of category i, and the same index is
   * the tag that InsertShapeMenuClickListener switches on.
   */
  private String[] iconNames = { "ged_tbox_shapes_category_icon_lines_and_connectors", "ged_tbox_shapes_category_icon_rectangles", "ged_tbox_shapes_category_icon_basic", "ged_tbox_shapes_category_icon_block_arrows", "ged_tbox_shapes_category_icon_equation", "ged_tbox_shapes_category_icon_flowchart", "ged_tbox_shapes_category_icon_callouts", "ged_tbox_shapes_category_icon_stars_and_banners", "ged_tbox_shapes_category_icon_action_buttons" };
  private String[] labelKeys = { "insert_lines_connectors", "insert_rectangles", "insert_basic_shapes", "insert_block_arrows", "insert_equation_shapes", "insert_flowchart", "insert_callouts", "insert_stars_banners", "insert_action_buttons" };
  
  public QPInsertShapesToolboxTablet() {}
  
  public QPInsertShapesToolboxTablet(Quickpoint quickpoint, boolean isNewVersion, View anchorView)
  {
    this.quickpoint = quickpoint;
    this.isNewVersion = isNewVersion;
    // Must run before addTab, which adds the container this call creates.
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
    InsertShapeMenuClickListener menuClickListener = new InsertShapeMenuClickListener(this);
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
          // The category index is the tag, so the switch in the menu handler stays correct when
          // category 4 is left out of the menu.
          item.setTag(Integer.valueOf(i));
          item.setOnClickListener(menuClickListener);
          container.addView(item);
          // A divider follows each shown entry except the last; with category 4 skipped, the one
          // before it still gets its divider, so no two dividers sit together.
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
    // Only hides when the toolbox is currently visible.
    if (isVisible()) {
      toolbox.hideInstantly();
    }
  }
  
  public final boolean isVisible()
  {
    // Only View.VISIBLE counts; invisible and gone both count as hidden.
    return toolbox.getVisibility() == View.VISIBLE;
  }

  /**
   * Asks the activity to insert the shape named by the clicked view's tag, then hides the toolbox.
   */
  public static class InsertShapeListener
    implements View.OnClickListener
  {
    private QPInsertShapesToolboxTablet toolbox;

    protected InsertShapeListener(QPInsertShapesToolboxTablet toolbox)
    {
      this.toolbox = toolbox;
    }

    @Override
    public void onClick(View view)
    {
      // Each shape view carries its shape name as a String tag; any other tag type fails this
      // cast.
      String shapeTag = (String)view.getTag();
      toolbox.quickpoint.insertShape(shapeTag);
      Log.verbose("TESTPOINT: Was inserted shape: " + shapeTag);
      toolbox.hide();
    }
  }

  /**
   * Opens the shape tab for the category index stored in the clicked menu item's tag.
   */
  static class InsertShapeMenuClickListener
    implements View.OnClickListener
  {
    private QPInsertShapesToolboxTablet toolbox;

    InsertShapeMenuClickListener(QPInsertShapesToolboxTablet toolbox)
    {
      this.toolbox = toolbox;
    }

    @Override
    public void onClick(View view)
    {
      int category = ((Integer)view.getTag()).intValue();
      // Default count, kept only by the stars-and-banners category when isNewVersion is false.
      int shapeCount = 16;
      LayoutInflater inflater = LayoutInflater.from(toolbox.quickpoint);
      ScrollView scrollView = new ScrollView(toolbox.quickpoint);
      int titleId;
      String layoutName;
      String idPrefix;
      switch (category)
      {
      case 0: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("lines_connectors").toString();
        titleId = ResourceHelper.getStringId("insert_lines_connectors");
        idPrefix = "quickpoint_insert_shape_lines_connectors_";
        shapeCount = 3;
        break;
      case 1: 
        // When isNewVersion is false the layout name gets 2003 appended and the count changes;
        // rectangles have 9 shapes with the flag set and 2 without.
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("rectangles").append(toolbox.isNewVersion ? "" : "2003").toString();
        shapeCount = toolbox.isNewVersion ? 9 : 2;
        titleId = ResourceHelper.getStringId("insert_rectangles");
        idPrefix = "quickpoint_insert_shape_rectangles_";
        break;
      case 2: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("basic").append(toolbox.isNewVersion ? "" : "2003").toString();
        shapeCount = toolbox.isNewVersion ? 40 : 31;
        titleId = ResourceHelper.getStringId("insert_basic_shapes");
        idPrefix = "quickpoint_insert_shape_basic_";
        break;
      case 3: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("block_arrows").append(toolbox.isNewVersion ? "" : "2003").toString();
        shapeCount = toolbox.isNewVersion ? 24 : 28;
        titleId = ResourceHelper.getStringId("insert_block_arrows");
        idPrefix = "quickpoint_insert_shape_block_arrows_";
        break;
      case 4: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("equation").toString();
        titleId = ResourceHelper.getStringId("insert_equation_shapes");
        idPrefix = "quickpoint_insert_shape_equation_";
        shapeCount = 5;
        break;
      case 5: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("flowchart").toString();
        titleId = ResourceHelper.getStringId("insert_flowchart");
        idPrefix = "quickpoint_insert_shape_flowchart_";
        shapeCount = 28;
        break;
      case 6: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("callouts").append(toolbox.isNewVersion ? "" : "2003").toString();
        idPrefix = "quickpoint_insert_shape_callouts_";
        shapeCount = toolbox.isNewVersion ? 14 : 16;
        titleId = ResourceHelper.getStringId("insert_callouts");
        break;
      case 7: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("stars_banners").append(toolbox.isNewVersion ? "" : "2003").toString();
        if (toolbox.isNewVersion) {
          shapeCount = 20;
        }
        titleId = ResourceHelper.getStringId("insert_stars_banners");
        idPrefix = "quickpoint_insert_shape_stars_banners_";
        break;
      case 8: 
        layoutName = new StringBuilder().append("ged_actionbar_dd_toolbox_insert_shape_").append("action_buttons").toString();
        titleId = ResourceHelper.getStringId("insert_action_buttons");
        idPrefix = "quickpoint_insert_shape_action_buttons_";
        shapeCount = 12;
        break;
      // An unknown category inflates the bare prefix layout, wires no shape listeners and uses
      // title id 0.
      default: 
        titleId = 0;
        shapeCount = 1;
        layoutName = "ged_actionbar_dd_toolbox_insert_shape_";
        idPrefix = null;
        break;
      }
      LinearLayout shapesLayout = (LinearLayout)inflater.inflate(ResourceHelper.getLayoutId(layoutName), null);
      scrollView.addView(shapesLayout);
      InsertShapeListener shapeListener = new InsertShapeListener(toolbox);
      // shape views are numbered from 1 after the category prefix
      if ((idPrefix != null) && (shapeCount > 0)) {
        for (int i = 1; i <= shapeCount; i++) {
          // Ids run from the prefix plus 1 to the prefix plus shapeCount, for example
          // quickpoint_insert_shape_flowchart_1 to quickpoint_insert_shape_flowchart_28; each must
          // be present in the inflated layout, since findViewById returns null for a missing id.
          shapesLayout.findViewById(ResourceHelper.getViewId(idPrefix + i)).setOnClickListener(shapeListener);
        }
      }
      // Shows the category's scrollable shapes as a new tab titled by titleId.
      toolbox.toolbox.showTab(titleId, scrollView, true);
      Log.verbose("TESTPOINT: List of visible views: " + ViewLogUtils.getVisibleViews());
      Log.verbose("TESTPOINT: Show Insert Shapes Tab:" + toolbox.quickpoint.getString(titleId));
    }
  }
}
