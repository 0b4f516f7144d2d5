package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.qo.android.quickcommon.popuptoolbox.DismissOnOutsideTouchListener;

/**
 * A popup window owned by a view of the editor (the toolbars and their submenus). The window wraps
 * its content, takes the keys while shown and closes on a touch outside it.
 */
public abstract class BasePopup implements LayoutListener {

    /** The view that owns the popup: it gives the window token and the context. */
    public View parentView;
    /** The same owner view (the submenus' name for it). */
    protected View view;
    public PopupWindow popupWindow;
    protected WindowManager windowManager;
    private View root;
    private BackgroundUpdatable backgroundUpdatable;

    public BasePopup(View owner) {
        parentView = owner;
        view = owner;
        popupWindow = new PopupWindow(owner.getContext());
        popupWindow.setTouchInterceptor(new DismissOnOutsideTouchListener(this));
        windowManager = (WindowManager) owner.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View root) {
        this.root = root;
        popupWindow.setContentView(root);
    }

    /** Makes the window ready to show its content; called before each show. */
    protected void updateLayout() {
        if (root == null) {
            throw new IllegalStateException("setContentView was not called");
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(root);
    }

    public void close() {
        popupWindow.dismiss();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void onHidden() {
        close();
    }

    public void updateBackground() {
    }

    public void setBackgroundUpdatable(BackgroundUpdatable backgroundUpdatable) {
        this.backgroundUpdatable = backgroundUpdatable;
    }

    @Override
    public void onLayoutChanged() {
        if (backgroundUpdatable != null) {
            backgroundUpdatable.updateBackground();
        }
    }
}
