package unnamed;

import android.app.Activity;

/**
 * The format toolbox of the presentation editor with its font, paragraph and shape tabs. The
 * constructor builds the controls (initControls) before the subclass's constructor goes on.
 */
public abstract class BaseToolbox {

    public FontFormatTab fontTab;
    public ExtSettings extSettings;
    public ShapeFormatTab shapeTab;

    protected BaseToolbox(Activity activity, int paddingHeight) {
        initControls(activity, paddingHeight);
    }

    protected abstract Toolbox getToolbox();

    protected abstract void initControls(Activity activity, int paddingHeight);

    public abstract boolean isToolboxShown();

    public abstract boolean isToolboxOpened();

    public abstract void openToolbox();

    public abstract void closeToolbox();

    public abstract void showToolbox();

    public abstract void hideToolbox();
}
