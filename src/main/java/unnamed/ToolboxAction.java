package unnamed;

/**
 * What a toolbox's menu item does: shows the toolbox, or hides it where it shows.
 */
public interface ToolboxAction {

    void toggleOrRefresh();
}
