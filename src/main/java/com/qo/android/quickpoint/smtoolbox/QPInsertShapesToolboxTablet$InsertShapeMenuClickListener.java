package com.qo.android.quickpoint.smtoolbox;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qo.android.base.ResourceHelper;
import com.qo.logger.Log;

import unnamed.ViewLogUtils;

class QPInsertShapesToolboxTablet$InsertShapeMenuClickListener
  implements View.OnClickListener
{
  private QPInsertShapesToolboxTablet toolbox;
  
  QPInsertShapesToolboxTablet$InsertShapeMenuClickListener(QPInsertShapesToolboxTablet toolbox)
  {
    this.toolbox = toolbox;
  }
  
  @Override
  public void onClick(View view)
  {
    // This is the Integer index tagged in buildMenu, with categories 0 to 8.
    int category = ((Integer)view.getTag()).intValue();
    // Category 7 in the older format keeps this default of 16, because only the newer format
    // overrides it.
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
      // Without isNewVersion, "2003" is appended to the layout name and a different shape count
      // applies, for example 9 rectangles versus 2.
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
    default: 
      // An unknown tag inflates the bare prefix layout with no idPrefix, so no listeners are
      // attached, and titleId 0 is shown.
      titleId = 0;
      shapeCount = 1;
      layoutName = "ged_actionbar_dd_toolbox_insert_shape_";
      idPrefix = null;
      break;
    }
    // Each category layout must contain views named idPrefix plus 1 through shapeCount, or the
    // loop below cannot attach listeners.
    LinearLayout shapesLayout = (LinearLayout)inflater.inflate(ResourceHelper.getLayoutId(layoutName), null);
    scrollView.addView(shapesLayout);
    QPInsertShapesToolboxTablet$InsertShapeListener shapeListener = new QPInsertShapesToolboxTablet$InsertShapeListener(toolbox);
    // shape views are numbered from 1 after the category prefix
    if ((idPrefix != null) && (shapeCount > 0)) {
      for (int i = 1; i <= shapeCount; i++) {
        shapesLayout.findViewById(ResourceHelper.getViewId(idPrefix + i)).setOnClickListener(shapeListener);
      }
    }
    // Shows the category's shapes, wrapped in a ScrollView, under that category's title.
    toolbox.toolbox.showTab(titleId, scrollView, true);
    Log.verbose("TESTPOINT: List of visible views: " + ViewLogUtils.getVisibleViews());
    Log.verbose("TESTPOINT: Show Insert Shapes Tab:" + toolbox.quickpoint.getString(titleId));
  }
}
