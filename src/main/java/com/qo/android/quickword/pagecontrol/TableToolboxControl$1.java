package com.qo.android.quickword.pagecontrol;

import unnamed.ToolboxAction;

public class TableToolboxControl$1
  implements ToolboxAction
{
  private TableToolboxControl toolbox;
  
  public TableToolboxControl$1(TableToolboxControl paramTableToolbox)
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
