package unnamed;

import com.qo.android.quickpoint.smtoolbox.QPInsertShapesToolboxTablet;

/**
 * When the insert-shapes toolbox is hidden, turns it back to its list of categories, so that it
 * opens there the next time.
 */
public class ToolboxVisibilityListener implements VisibilityListener {
    private final QPInsertShapesToolboxTablet owner;

    public ToolboxVisibilityListener(QPInsertShapesToolboxTablet owner) {
        this.owner = owner;
    }

    @Override
    public void onVisibilityChanged() {
        if (!owner.isVisible()) {
            owner.toolbox.showFirstTab();
        }
    }
}
