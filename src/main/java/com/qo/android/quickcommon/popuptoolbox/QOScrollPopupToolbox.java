/*
 * Builds a horizontally scrolling popup toolbar from Android menus, a menu XML resource or header
 * icons, and shows it flush with the bottom of the display. Top-level entries live in items as
 * QOToolboxItems, while sub-items are kept apart in submenus, keyed by their parent's id. Each
 * show rebuilds the row in tracksContainer from items. A plain item is wired to close the popup
 * and report its id to the listener, and a parent item is wired to open a QOVerticalToolbox of its
 * sub-items anchored on that item's view. Whatever dismisses the window clears menuShowing through
 * MenuDismissListener.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;
import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BackgroundUpdatable;
import unnamed.BasePopup;
import com.qo.android.quickcommon.actionbar.QOToolboxItem;
import com.qo.android.quickcommon.actionbar.QOToolboxClickListener;

public class QOScrollPopupToolbox extends BasePopup implements BackgroundUpdatable {
    /**
     * True from getRootView or showAtBottom until the popup window reports its dismissal.
     */
    public boolean menuShowing;
    /**
     * Top-level QOToolboxItems in display order; a header icon is inserted at index 0.
     */
    protected ArrayList items;
    protected QOToolboxClickListener listener;
    protected QOVerticalToolbox verticalToolbox;
    /**
     * Maps a parent item id to the list of its sub-items; a key here makes that item open the
     * vertical toolbox instead of reporting a click.
     */
    protected Map submenus = new HashMap();
    protected ViewGroup tracksContainer;
    /**
     * Both buildItemViews and getItemView read this, so changing it between a build and a lookup
     * gives wrong child indexes.
     */
    protected boolean delimitersEnabled;
    private boolean scrollable;
    private QOToolboxRootView rootView;
    private HorizontalScrollView scroller;
    /**
     * Picks the window animation in showAtBottom: 1 left, 2 right, 3 center, 4 reflect; any other
     * value leaves the current style unchanged.
     */
    private int animationType;

    public QOScrollPopupToolbox(View view, QOToolboxClickListener clickListener) {
        super(view);
        this.listener = clickListener;
        this.menuShowing = false;
        this.delimitersEnabled = true;
        this.scrollable = true;
        this.items = new ArrayList();
        LayoutInflater inf = (LayoutInflater) this.parentView.getContext().getSystemService(
                "layout_inflater");
        this.rootView = (QOToolboxRootView) inf.inflate(ResourceHelper.getLayoutId("sm_toolbar"),
                null);
        // Lets the root view take focus so QOToolboxRootView receives key events, where the MENU
        // key dismisses through callback.
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.callback = this;
        setContentView(this.rootView);
        this.tracksContainer = (ViewGroup) this.rootView.findViewById(ResourceHelper
                .getViewId("tracks"));
        this.animationType = 3;
        // Keeps menuShowing in step with the window, whatever closes it.
        this.popupWindow.setOnDismissListener(new MenuDismissListener(this));
        this.scroller = (HorizontalScrollView) this.rootView.findViewById(ResourceHelper
                .getViewId("scroller"));
        // Keeps the scrollbar visible so the row shows it can be scrolled.
        this.scroller.setScrollbarFadingEnabled(false);
    }

    /**
     * Inflates a fresh view on each call and uses the drawable as its background, not as an image;
     * a null drawable clears the background.
     */
    private View createCustomView(Drawable drawable) {
        LayoutInflater inf = (LayoutInflater) this.parentView.getContext().getSystemService(
                "layout_inflater");
        View v = inf.inflate(ResourceHelper.getLayoutId("sm_toolbar_custom_view"), null);
        v.setBackgroundDrawable(drawable);
        return v;
    }

    private void addItem(QOToolboxItem toolboxItem) {
        this.items.add(toolboxItem);
    }

    /**
     * Decided at build time: an id with a submenus entry gets SubItemsClickListener, which opens
     * the vertical toolbox; any other id gets ItemClickListener, which closes the popup and
     * notifies listener.
     */
    protected View.OnClickListener createItemClickListener(int id) {
        if (!this.submenus.containsKey(Integer.valueOf(id)))
            return new ItemClickListener(this, id);
        else
            return new SubItemsClickListener(this, id);
    }

    /**
     * Returns null when there are no items, so callers can skip showing; otherwise it marks the
     * menu shown and rebuilds the row before returning it.
     */
    public final View getRootView() {
        if (this.items.size() <= 0) {
            return null;
        }
        this.menuShowing = true;
        buildItemViews();
        updateLayout();
        return this.rootView;
    }

    /**
     * Maps an item id to its child in tracksContainer by counting views in build order: each
     * earlier item takes one slot, plus one for its delimiter. With delimiters on, the third item
     * (i = 2) is child 4, after two items and two delimiters. Returns null for an unknown id, and
     * the result matches only the last buildItemViews.
     */
    public final View getItemView(int id) {
        int index = 0;
        View v = null;
        for (int i = 0; i < this.items.size(); i++) {
            if (((QOToolboxItem) this.items.get(i)).getId() == id) {
                v = this.tracksContainer.getChildAt(index);
                break;
            }
            index += this.delimitersEnabled ? 2 : 1;
        }
        return v;
    }

    /**
     * Used by buildItemViews only for items that have no custom view. A null or empty title hides
     * the text view, leaving an icon-only cell; a null icon keeps whatever the layout sets.
     */
    protected final View createItemView(String title, Drawable icon, int orientation) {
        LayoutInflater inf = (LayoutInflater) this.parentView.getContext().getSystemService(
                "layout_inflater");
        LinearLayout ll = (LinearLayout) inf.inflate(ResourceHelper.getLayoutId("sm_toolbar_item"),
                null);
        ImageView iconView = (ImageView) ll.findViewById(ResourceHelper.getViewId("icon"));
        TextView textView = (TextView) ll.findViewById(ResourceHelper.getViewId("text"));
        if (icon != null)
            iconView.setImageDrawable(icon);
        if (title != null && title.length() > 0)
            textView.setText(title);
        else
            textView.setVisibility(View.GONE);
        ll.setOrientation(orientation);
        return ll;
    }

    /**
     * Every item gets a custom view with the menu icon as its background, so buildItemViews never
     * falls back to createItemView for these items, and the title shows only through the
     * long-press toast. Hidden or disabled menu items are still added, but with both the view and
     * the item flag disabled.
     */
    protected QOToolboxItem createItem(MenuItem menuItem) {
        QOToolboxItem toolboxItem = new QOToolboxItem();
        View view = null;

        view = createCustomView(menuItem.getIcon());
        if (menuItem == null || menuItem.isVisible() == false || menuItem.isEnabled() == false) {
            view.setEnabled(false);
            toolboxItem.setEnabled(false);
        }
        toolboxItem.setCustomView(view);
        toolboxItem.setIcon(menuItem.getIcon());
        toolboxItem.setId(menuItem.getItemId());
        toolboxItem.setText(menuItem.getTitle() != null ? menuItem.getTitle().toString() : null);
        toolboxItem.setLayoutOrientation(LinearLayout.VERTICAL);
        return toolboxItem;
    }

    /**
     * Removes only the first item with the id; its built view stays until the next build, and its
     * submenus entry stays until clearItems.
     */
    public final void removeItem(int id) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((QOToolboxItem) this.items.get(i)).getId() == id) {
                this.items.remove(i);
                break;
            }
        }
    }

    /**
     * Looks only in items, so sub-items are not reached; it toggles just the view, leaves the
     * item's enabled flag as is, and does nothing for an item with no view yet.
     */
    public final void setItemEnabled(int id, boolean enabled) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((QOToolboxItem) this.items.get(i)).getId() == id) {
                View cv = ((QOToolboxItem) this.items.get(i)).getCustomView();
                if (cv != null)
                    cv.setEnabled(enabled);
                break;
            }
        }
    }

    /**
     * Adds each top-level menu item to items in menu order. Sub-items go only into submenus under
     * the parent's id, and only one level deep, since a sub-item's own submenu is not read. Two
     * parents with the same id share one list.
     */
    public final void addMenu(Menu aMenu) {
        for (int i = 0; i < aMenu.size(); i++) {
            MenuItem menuItem = aMenu.getItem(i);
            QOToolboxItem parentItem = createItem(menuItem);
            addItem(parentItem);
            if (menuItem.getSubMenu() != null) {
                SubMenu subMenu = menuItem.getSubMenu();
                for (int k = 0; k < subMenu.size(); k++) {
                    QOToolboxItem item = createItem(subMenu.getItem(k));
                    int id = parentItem.getId();
                    if (this.submenus.containsKey(Integer.valueOf(id)))
                        ((List) this.submenus.get(Integer.valueOf(id))).add(item);
                    else {
                        List list = new ArrayList();
                        list.add(item);
                        this.submenus.put(Integer.valueOf(id), list);
                    }
                }
            }
        }
    }

    /**
     * Null or empty titles are ignored. Every item with the header id gets the text, which appears
     * only in its long-press toast, since the header's view is an icon.
     */
    public final void setHeaderTitle(String title) {
        if (title != null && title.length() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                // 14 is the id of the header item
                if (((QOToolboxItem) this.items.get(i)).getId() == 14) {
                    ((QOToolboxItem) this.items.get(i)).setText(title);
                }
            }
        }
    }

    /**
     * Toggles only views that already exist; item flags are unchanged.
     */
    public final void setAllEnabled(boolean enabled) {
        for (int i = 0; i < this.items.size(); i++) {
            View cv = ((QOToolboxItem) this.items.get(i)).getCustomView();
            if (cv != null)
                cv.setEnabled(enabled);
        }
    }

    public final boolean isVerticalToolboxShowing() {
        return this.verticalToolbox != null && this.verticalToolbox.isShowing();
    }

    @Override
    protected final void updateLayout() {
        super.updateLayout();
        // Wraps content in both directions and centers the scroller horizontally in its frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        this.scroller.setLayoutParams(lp);
    }

    /**
     * Resolves a drawable resource id and passes it to createCustomView, where it becomes a view
     * background.
     */
    @SuppressWarnings("deprecation")
    protected final View createIconView(int id) {
        return createCustomView(this.parentView.getContext().getResources().getDrawable(id));
    }

    @Override
    public final void close() {
        this.popupWindow.dismiss();
    }

    /**
     * Inserted at index 0 with the header id so setHeaderTitle can find it. It has no text until
     * then, so a long press shows nothing.
     */
    public final void addHeaderIcon(int resId) {
        QOToolboxItem toolboxItem = new QOToolboxItem();
        toolboxItem.setCustomView(createIconView(resId));
        toolboxItem.setId(14);
        this.items.add(0, toolboxItem);
    }

    /**
     * Clears items, built views and submenus together, so a later item that reuses an old parent
     * id does not pick up stale sub-items and open the vertical toolbox.
     */
    public final void clearItems() {
        this.items.clear();
        this.tracksContainer.removeAllViews();
        this.submenus.clear();
    }

    public final void loadMenuXml(int id) {
        boolean bFinished = false;
        XmlResourceParser xml = null;
        try {
            xml = this.parentView.getContext().getResources().getLayout(id);
            int eventType = xml.getEventType();
            while (!bFinished) {
                // Read before next() so the name belongs to the event being handled.
                String tag = xml.getName();
                switch (eventType) {
                    case XmlResourceParser.START_TAG:
                        QOToolboxItem item = new QOToolboxItem();
                        int attrCount = xml.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            String attr = xml.getAttributeName(i);
                            // A bad icon value is logged, and the item is still added with no
                            // custom view, so it later gets one from createItemView.
                            if (attr.equals("icon")) {
                                try {
                                    String resId = xml.getAttributeValue(i);
                                    if (resId != null)
                                        resId = resId.replaceAll("@", "");
                                    item.setCustomView(createIconView(Integer.parseInt(resId)));
                                } catch (Exception ex) {
                                    Log
                                            .error("Exception while extracting menu item icon resource id:"
                                                    + ex);
                                }
                            }
                            if (attr.equals("title")) {
                                try {
                                    String resId = xml.getAttributeValue(i);
                                    if (resId != null)
                                        resId = resId.replaceAll("@", "");
                                    String title = resId;
                                    // If the value is not a numeric string resource id, the
                                    // stripped text itself stays as the title; a literal title
                                    // "Save" stays "Save".
                                    try {
                                        title = this.parentView.getContext().getResources()
                                                .getString(new Integer(resId));
                                    } catch (Exception ex) {
                                    }
                                    item.setText(title);
                                } catch (Exception ex) {
                                    Log
                                            .error("Exception while extracting menu item title resource id:"
                                                    + ex);
                                }
                            }
                            if (attr.equals("id")) {
                                try {
                                    String resId = xml.getAttributeValue(i);
                                    if (resId != null)
                                        resId = resId.replaceAll("@", "");
                                    // An unparsable id is logged, and the item keeps whatever id
                                    // QOToolboxItem starts with.
                                    item.setId(Integer.parseInt(resId));
                                } catch (Exception ex) {
                                    Log
                                            .error("Exception while extracting menu item id:"
                                                    + ex);
                                }
                            }
                        }
                        // Only tags carrying attributes become items, whatever the tag's name.
                        if (attrCount > 0) {
                            addItem(item);
                        }
                        break;
                }
                // Stops at the end of the document or at the closing menu tag, so nothing after
                // the first menu element is read.
                if (eventType == XmlResourceParser.END_DOCUMENT
                        || (eventType == XmlResourceParser.END_TAG && tag.equals("menu"))) {
                    bFinished = true;
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            Log.error("Exception while parsing xml menu:" + e);
        } finally {
            // Closes the parser whether parsing finished or failed.
            if (xml != null)
                xml.close();
        }
    }

    /**
     * Does nothing when there are no items. Otherwise it rebuilds the row, picks the animation
     * from animationType and then places the window.
     */
    public final void showAtBottom() {
        if (this.items.size() > 0) {
            this.menuShowing = true;
            buildItemViews();
            updateLayout();
            this.windowManager.getDefaultDisplay().getWidth();
            int height = this.windowManager.getDefaultDisplay().getHeight();
            switch (this.animationType) {
                case 1:
                    popupWindow
                            .setAnimationStyle(ResourceHelper
                                    .getStyleId("Animations_PopDownMenu_Left"));
                    break;
                case 2:
                    popupWindow
                            .setAnimationStyle(ResourceHelper
                                    .getStyleId("Animations_PopDownMenu_Right"));
                    break;
                case 3:
                    popupWindow
                            .setAnimationStyle(ResourceHelper
                                    .getStyleId("Animations_PopDownMenu_Center"));
                    break;
                case 4:
                    popupWindow.setAnimationStyle(ResourceHelper
                            .getStyleId("Animations_PopDownMenu_Reflect"));
                    break;
            }
            // No gravity with y = screen height minus popup height sets the window flush with the
            // bottom. For example, a 96-pixel window on a 1280-pixel display gets y = 1184.
            popupWindow.showAtLocation(this.parentView, Gravity.NO_GRAVITY, 0, height - popupWindow.getHeight());
            // Logs item texts in order; items titled A and B give "[A;B;]", and a null text
            // appears as null.
            String msg = "[";
            for (int i = 0; i < this.items.size(); i++)
                msg = msg + ((QOToolboxItem) this.items.get(i)).getText() + ";";
            msg = msg + "]";
            Log.verbose("TESTPOINT: MENU_TOOLBAR_IS_SHOWN " + msg);
        }
    }

    public final void setRootBackground(int resId) {
        if (this.rootView != null)
            this.rootView.setBackgroundResource(resId);
    }

    /**
     * Re-pins the window to the bottom at full display width using the root view's laid-out
     * height; a 60-pixel root on an 800-pixel display goes to y = 740. The final true forces the
     * update.
     */
    public final void updatePosition() {
        int height = this.windowManager.getDefaultDisplay().getHeight();
        int width = this.windowManager.getDefaultDisplay().getWidth();
        popupWindow.update(0, height - this.rootView.getHeight(), width, this.rootView.getHeight(),
                true);
    }

    /**
     * Must follow a build, since the anchor is the item's view from getItemView. The id must have
     * a submenus entry, which SubItemsClickListener ensures. Each call replaces the stored
     * vertical toolbox, and configureVerticalToolbox runs before the items are added and shown.
     */
    public final void openVerticalToolbox(int id) {
        this.verticalToolbox = new QOVerticalToolbox(getItemView(id), this.listener);
        this.verticalToolbox.setAnchor(this.parentView);
        this.verticalToolbox.setParentToolbox(this);
        configureVerticalToolbox();
        List submenuList = (List) this.submenus.get(Integer.valueOf(id));
        for (Iterator iterator = submenuList.iterator(); iterator.hasNext();) {
            QOToolboxItem item = (QOToolboxItem) iterator.next();
            this.verticalToolbox.addItem(item.getIcon(), item.getText(), item.getId(), item.isEnabled());
        }
        this.verticalToolbox.show();
    }

    /**
     * Old views are removed from tracksContainer before the views are added. Delimiters carry id -1
     * and go only between items, never after the last. Long press on an item shows its title as a
     * toast.
     */
    protected void buildItemViews() {
        this.tracksContainer.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            int id = ((QOToolboxItem) this.items.get(i)).getId();
            String title = ((QOToolboxItem) this.items.get(i)).getText();
            Drawable icon = ((QOToolboxItem) this.items.get(i)).getIcon();
            int orientation = ((QOToolboxItem) this.items.get(i)).getLayoutOrientation();
            int viewId = ((QOToolboxItem) this.items.get(i)).getId();
            View v = ((QOToolboxItem) this.items.get(i)).getCustomView();
            // Items from createItem or addHeaderIcon already have a view. The rest get one built
            // from title, icon and orientation, stored back on the item so later builds reuse it.
            if (v == null) {
                v = createItemView(title, icon, orientation);
                ((QOToolboxItem) this.items.get(i)).setCustomView(v);
            }
            if (v != null) {
                v.setFocusable(true);
                v.setClickable(true);
                // The view id is the item id, matching what the click and long-press listeners
                // carry.
                v.setId(viewId);
                this.tracksContainer.addView(v);
                v.setOnLongClickListener(new ItemTitleLongClickListener(this, viewId));
                // The listener depends on submenus at build time, so sub-items added after a build
                // take effect only on the next build.
                v.setOnClickListener(createItemClickListener(id));
                if (this.delimitersEnabled && i < this.items.size() - 1) {
                    View delimeter = createIconView(ResourceHelper
                            .getDrawableId("sm_toolbar_delimeter"));
                    if (delimeter != null) {
                        delimeter.setId(View.NO_ID);
                        this.tracksContainer.addView(delimeter);
                    }
                }
            }
        }
    }

    /**
     * Uses the first item with the id, and sub-items are not searched; no toast appears for a
     * missing id or a null or empty text.
     */
    protected final void showToastForItem(int id) {
        String text = null;
        for (int i = 0; i < this.items.size(); i++) {
            if (((QOToolboxItem) this.items.get(i)).getId() == id) {
                text = ((QOToolboxItem) this.items.get(i)).getText();
                break;
            }
        }

        if (text != null && text.length() > 0) {
            Toast.makeText(this.parentView.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hook run before sub-items are added; a subclass can override it to restyle the vertical
     * toolbox.
     */
    protected void configureVerticalToolbox() {
        this.verticalToolbox.setBackgroundColor(ResourceHelper.getColorId("QS_vtoolbox_background"));
    }

    @Override
    public final void dismiss() {
        // Same as close; both go through popupWindow, so MenuDismissListener resets menuShowing.
        this.popupWindow.dismiss();
    }

    public void hideVerticalToolbox() {
        // Delegates to suppressDismiss on the current vertical toolbox; does nothing if none was
        // opened.
        if (this.verticalToolbox != null)
            this.verticalToolbox.suppressDismiss();
    }

    public final void collapseVerticalToolbox() {
        if (this.verticalToolbox != null)
            this.verticalToolbox.collapse();
    }

    static class MenuDismissListener implements PopupWindow.OnDismissListener {
        private QOScrollPopupToolbox toolbox;

        MenuDismissListener(QOScrollPopupToolbox toolbox) {
            this.toolbox = toolbox;
        }

        @Override
        public void onDismiss() {
            this.toolbox.menuShowing = false;
        }
    }

    static class ItemTitleLongClickListener implements View.OnLongClickListener {
        private QOScrollPopupToolbox toolbox;
        private int viewId;

        ItemTitleLongClickListener(QOScrollPopupToolbox toolbox, int viewId) {
            this.toolbox = toolbox;
            this.viewId = viewId;
        }

        @Override
        public boolean onLongClick(View v) {
            this.toolbox.showToastForItem(this.viewId);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    static class ItemClickListener implements View.OnClickListener {
        private QOScrollPopupToolbox toolbox;
        private int id;

        ItemClickListener(QOScrollPopupToolbox toolbox, int id) {
            this.toolbox = toolbox;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Closes first, then reports the id; with a null listener it only closes.
            this.toolbox.close();
            if (this.toolbox.listener != null) {
                this.toolbox.listener.onToolboxItemClicked(this.id);
            }
        }
    }

    static class SubItemsClickListener implements View.OnClickListener {
        private QOScrollPopupToolbox toolbox;
        private int id;

        SubItemsClickListener(QOScrollPopupToolbox toolbox, int id) {
            this.toolbox = toolbox;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            this.toolbox.openVerticalToolbox(this.id);
        }
    }
}
