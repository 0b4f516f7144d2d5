package com.qo.android.quickword.pagecontrol;

import unnamed.TableToolbox;
import unnamed.ToolboxAction;

public class TableToolboxControl$1
  implements ToolboxAction
{
  private TableToolbox toolbox;
  
  public TableToolboxControl$1(TableToolbox paramTableToolbox)
  {
    toolbox = paramTableToolbox;
  }
  
  @Override
  public final void toggleOrRefresh()
  {
    if (toolbox.toolboxView.getVisibility() == 0)
    {
      toolbox.hidePending = true;
      toolbox.toolboxView.close();
      return;
    }
    toolbox.toolboxView.setEnabled(toolbox.isEditable());
    toolbox.showToolbox();
  }
}
