/*
 * Builds a bottom-of-screen popup toolbar from a list of QOToolboxItem data, with sub items
 * grouped by parent id in a map. Item views are only created when the bar is shown. Items arrive
 * through the addItem overloads, appendItem, appendSubItem, parseFromMenu or
 * parseFromMenuResource. Then show or createGetView rebuild the track from the list through
 * createItemsList, so changes to the list take effect on the next show. Clicking an item either
 * dismisses the bar and reports its id to the listener, or, when sub items exist for that id,
 * opens a vertical toolbox. The active flag and the vertical toolbox reference are the shared
 * state that key, touch and dismiss handling consult.
 */
package com.qo.android.quickcommon.actionbar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the root view's menu-press callback, so a menu press caught by the root view closes
 * the bar and any open sub item popup.
 */
public class QOScrollPopupActionBar extends CustomPopupWindow implements QOActionBar, QOToolboxRootView.OnMenuPressListener {
    /**
     * Animation choices read by the switch in show; any other value skips setAnimationStyle and
     * leaves the window's style as it was.
     */
    protected static final int ANIM_GROW_FROM_LEFT = 1;
    protected static final int ANIM_GROW_FROM_RIGHT = 2;
    protected static final int ANIM_GROW_FROM_CENTER = 3;
    protected static final int ANIM_REFLECT = 4;
    protected static final int ANIM_GROW_FROM_CENTER_ENTER = 5;

    protected final QOToolboxRootView mRootView;
    /**
     * Set when show or createGetView builds the track, and cleared by the window's dismiss
     * listener; onKeyDown ignores every key while it is false.
     */
    boolean active;
    /**
     * Container inside the scroller holding item views interleaved with separators;
     * createItemsList empties and refills it on each show.
     */
    protected ViewGroup mTrack;
    /**
     * Maps a parent item id, autoboxed to Integer, to the list of its sub items; a key present
     * here makes that parent's click open the vertical toolbox instead of reporting the click.
     */
    protected Map mSubItemsMap = new HashMap();
    /**
     * Top-level items in display order; getItemViewById turns positions here into track child
     * positions.
     */
    protected ArrayList<QOToolboxItem> mItemsList;
    protected boolean mHasSeparators;
    /**
     * Receives the id of clicked items that have no sub items; may be null, in which case a click
     * only dismisses the bar.
     */
    protected QOToolboxClickListener mListener;
    /**
     * The most recently opened sub item popup; it is replaced on each createSubItemsList call and
     * stays set after it closes, so callers check isVerticalToolboxActive rather than null alone.
     */
    protected QOVerticalToolbox mVerticalToolbox;
    private int animStyle;
    private HorizontalScrollView scroller;
    /**
     * Created on the first long press with text and reused afterwards with new text.
     */
    private Toast toast = null;
    /**
     * Id given to separator views in the track, telling them apart from item views, which carry
     * their action ids.
     */
    protected static final int SEPARATOR_ID = -1;

    /**
     * Inflates the root and track once and keeps them for the life of the bar; item views are
     * added to the track later, on each show.
     */
    public QOScrollPopupActionBar(View anchor, QOToolboxClickListener itemToolboxColorFocusedClickListener) {
        super(anchor);
        mListener = itemToolboxColorFocusedClickListener;
        active = false;
        mHasSeparators = true;

        mItemsList = new ArrayList();

        // add the root view (parent of the track)
        LayoutInflater inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast needs the inflated root to be a QOToolboxRootView, since the menu-press
        // listener is registered on it.
        mRootView = (QOToolboxRootView) inflater.inflate(com.qo.android.base.ResourceHelper.getLayoutId("sm_toolbar"), null);
        mRootView.setFocusableInTouchMode(true);
        mRootView.setOnMenuBtnPressListsner(this);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mRootView);
        mTrack = (ViewGroup) mRootView.findViewById(com.qo.android.base.ResourceHelper.getViewId("tracks"));

        animStyle = ANIM_GROW_FROM_CENTER_ENTER;

        // Clearing active whenever the window closes, by any route, stops onKeyDown from consuming
        // keys after the bar is gone.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                active = false;
            }
        });

        scroller = (HorizontalScrollView) mRootView.findViewById(com.qo.android.base.ResourceHelper.getViewId("scroller"));
        scroller.setScrollbarFadingEnabled(false);
        // A drag on the bar while a sub item popup is open closes the popup and consumes that move
        // event; all other events return false so the scroller scrolls as usual.
        scroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(isVerticalToolboxActive()) {
                        mVerticalToolbox.dismiss();
                        return true;
                    }
                }
                return result;
            }
        });
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException when itemNo is negative or greater than the
     * current size.
     */
    private void insertItemAt(int itemNo, QOToolboxItem itemToolboxColorFocused) {
        mItemsList.add(itemNo, itemToolboxColorFocused);

    }

    /**
     * Builds the item's view as a selector from the drawable selId and uses imgId as the action
     * id; itemNo -1 appends, any other value inserts at that position, e.g. 0 puts it first.
     */
    public void addItem(int selId, int imgId, int itemNo) {

        QOToolboxItem item = new QOToolboxItem();
        View view = QOActionBarHelper.getSelectorView(parentView.getContext(), selId);
        item.setCustomView(view);
        item.setId(imgId);
        if(itemNo != -1) {
            insertItemAt(itemNo, item);
        } else {
            appendItem(item);
        }
    }

    /**
     * Leaves the custom view null, so createItemsList builds the view with buildViewNoSelector
     * from text, icon and orientation, a LinearLayout orientation value.
     */
    public void addItem(int imgId, String text, int actionId, int orientation, int itemNo) {
        QOToolboxItem item = new QOToolboxItem();
        item.setText(text);
        item.setIcon(parentView.getContext().getResources().getDrawable(imgId));
        item.setId(actionId);
        item.setLayoutOrientation(orientation);
        if(itemNo != -1) {
            insertItemAt(itemNo, item);
        } else {
            appendItem(item);
        }
    }

    /**
     * The caller's view is used as the item view and added to the track again on each show.
     */
    public void addItem(View view, int actionId, int itemNo) {
        QOToolboxItem item = new QOToolboxItem();
        item.setCustomView(view);
        item.setId(actionId);
        if(itemNo != -1) {
            insertItemAt(itemNo, item);
        } else {
            appendItem(item);
        }
    }

    /**
     * The sub item appears only when the parent item is clicked, and only if its visibility is
     * VISIBLE at that moment.
     */
    public void addSubItem(int parentActionId, int imgId, String text, int actionId, int orientation) {
        QOToolboxItem item = new QOToolboxItem();
        item.setText(text);
        item.setIcon(parentView.getContext().getResources().getDrawable(imgId));
        item.setId(actionId);
        item.setLayoutOrientation(orientation);
        appendSubItem(parentActionId, item);
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#appendItem(com.qo.android.quickcommon.actionbar.QOToolboxItem)
     */
    @Override
    public void appendItem(QOToolboxItem item) {
        // Does not check for duplicate ids; id lookups afterwards stop at the first match.
        mItemsList.add(item);
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#appendSubItem(int, com.qo.android.quickcommon.actionbar.QOToolboxItem)
     */
    @Override
    public void appendSubItem(int parentId, QOToolboxItem item) {
        // Equal ids share one list because keys are boxed Integers; the first sub item for a
        // parent creates that list, and sub items keep insertion order.
        if(mSubItemsMap.containsKey(parentId)) {
            ((List) mSubItemsMap.get(parentId)).add(item);
        } else {
            List li = new ArrayList();
            li.add(item);
            mSubItemsMap.put(parentId, li);
        }
    }

    /**
     * Build the view with all elements without the selector
     * 
     * @param text the text representing the item
     * @param icon the icon representing the item
     * @param orientation the orientation of the item
     */
    protected View buildViewNoSelector(String text, Drawable icon, int orientation) {
        LayoutInflater inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout toolboxLayout = (LinearLayout) inflater.inflate(com.qo.android.base.ResourceHelper.getLayoutId("sm_toolbar_item"), null);
        ImageView imgView = (ImageView) toolboxLayout.findViewById(com.qo.android.base.ResourceHelper.getViewId("icon"));
        TextView txtView = (TextView) toolboxLayout.findViewById(com.qo.android.base.ResourceHelper.getViewId("text"));

        // Setting the icon and the text
        if(icon != null) {
            imgView.setImageDrawable(icon);
        }
        // Null or empty text hides the label with GONE, so an icon-only item reserves no space for
        // text.
        if(text == null || text.length() <= 0) {
            txtView.setVisibility(View.GONE);
        } else {
            txtView.setText(text);
        }

        // Select the orientation
        toolboxLayout.setOrientation(orientation);

        return toolboxLayout;
    }
    
    /**
     * Hook called once the new sub item popup is set up and before its items are added; it does
     * nothing here, so subclasses can restyle mVerticalToolbox.
     */
    protected void changeVerticalToolboxBackgroundColor() {
    }

    /**
     * @return the view that corresponds to this menu
     */
    @Override
    public View createGetView() {
        // An empty bar returns null and leaves active untouched; otherwise the track is built and
        // laid out, but showing the window is left to the caller, unlike show.
        if(mItemsList.size() <= 0) {
            return null;
        }

        active = true;
        // Create the items list and measure
        createItemsList();
        preShow();

        return mRootView;
    }

    /**
     * Creates the items list
     */
    protected void createItemsList() {
        // Starting from an empty track keeps repeated shows from duplicating views, because every
        // item view is added again below.
        mTrack.removeAllViews();
        // add action bar elements
        for(int i = 0; i < mItemsList.size(); i++) {
            // Get the data from Toolbox item
            QOToolboxItem item = (QOToolboxItem) mItemsList.get(i);
            final int parentItemId = item.getId();
            String text = item.getText();
            Drawable icon = item.getIcon();
            int orientation = item.getLayoutOrientation();
            final int itemId = item.getId();
            View view = item.getCustomView();

            // Items from getToolboxItem and from the addItem overloads that take a view or
            // selector already carry a view; the others get a freshly built one on each show.
            if(view == null) {
                view = buildViewNoSelector(text, icon, orientation);
            }

            // Test if the element isn't null
            if(view != null) {

                view.setFocusable(true);
                view.setClickable(true);
                // Custom views also take their enabled state and visibility from the stored item
                // values here, which overrides earlier direct changes such as those made by
                // enableItems.
                view.setEnabled(item.isEnabled());
                view.setVisibility(item.getVisibility());

                // Giving the view the action id lets the sub item click handler compare v.getId
                // with the popup's parent view id.
                view.setId(itemId);

                // add to parent view
                mTrack.addView(view);

                // A long press shows the item's text in a toast and consumes the press, so it
                // never also counts as a click.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        showToast(itemId);
                        return true;
                    }
                });

                // Test if the element has sub items
                if(!mSubItemsMap.containsKey(parentItemId)) {
                    // Items without sub items dismiss the bar, and with it any open sub item
                    // popup, before the listener hears the id.
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(window.isShowing()) {
                                dismiss();
                            }
                            if(mListener != null) {
                                mListener.onToolboxItemClicked(itemId);
                            }
                        }
                    });
                } else {
                    // Clicking the parent whose popup is open closes the popup and stops, so it
                    // toggles; clicking another parent closes the open popup and opens this one's.
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(isVerticalToolboxActive()) {
                                mVerticalToolbox.dismiss();
                                if(mVerticalToolbox == null || mVerticalToolbox.parentView.getId() == v.getId()) {
                                    return;
                                }
                            }
                            createSubItemsList(itemId, v);
                        }
                    });
                }

                // add separator except for the last element
                if(mHasSeparators && i < mItemsList.size() - 1) {
                    // Separators follow every item except the last, whatever the item's
                    // visibility; e.g. three items give item, separator, item, separator, item.
                    View v = QOActionBarHelper.getSelectorView(parentView.getContext(), com.qo.android.base.ResourceHelper.getDrawableId("sm_toolbar_delimeter"));
                    if(v != null) {
                        v.setId(QOScrollPopupActionBar.SEPARATOR_ID);
                        mTrack.addView(v);
                    }
                }
            }
        }
    }

    /**
     * Create the items list of the SubMenu item
     * 
     * @param parentItemId the ID of the parent item
     */
    protected void createSubItemsList(int parentItemId, View currentView) {
        // A new popup is built on every open, anchored on the track child that getItemViewById
        // finds for the parent id and given the clicked view.
        mVerticalToolbox = new QOVerticalToolbox(getItemViewById(parentItemId), mListener, currentView);
        mVerticalToolbox.setBackground(parentView);
        mVerticalToolbox.setQOScrollPopupToolbox(this);
        changeVerticalToolboxBackgroundColor();
        List li = ((List) mSubItemsMap.get(parentItemId));
        // Only VISIBLE sub items are added, so INVISIBLE and GONE ones are both left out of the
        // popup.
        for(QOToolboxItem qoToolboxItem : (List<QOToolboxItem>) li) {
            if(qoToolboxItem.getVisibility() == View.VISIBLE) {
                mVerticalToolbox.addToolboxItem(qoToolboxItem);
            }
        }
        mVerticalToolbox.show();

        // The logged list includes hidden sub items too, each text followed by a semicolon, e.g.
        // [Cut;Copy;].
        String itemsList = "[";
        for(int i = 0; i < li.size(); i++) {
            itemsList += ((QOToolboxItem) li.get(i)).getText() + ";";
        }

        itemsList += "]";

        Log.verbose("TESTPOINT: SUB_TOOLBAR_IS_SHOWN " + itemsList);

    }

    /**
     * we can close the submenu before close menu
     */
    @Override
    public void dismiss() {
        // Closes the sub item popup before the bar's own window so no popup outlives its bar; the
        // window's dismiss listener then clears active.
        if(isVerticalToolboxActive()) {
            mVerticalToolbox.dismiss();
        }
        window.dismiss();
    }

    @Override
    public void dismissVerticalToolbox() {
        // Unlike dismiss, this leaves the bar open and calls the popup's dismiss whether or not
        // the popup is active.
        if(mVerticalToolbox != null) {
            mVerticalToolbox.dismiss();
        }
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#enableItem(int, boolean)
     */
    @Override
    public void enableItem(int actionId, boolean enable) {
        // get the item corresponding to the action and enable (disable) it
        // search in items
        for(QOToolboxItem item : (ArrayList<QOToolboxItem>) mItemsList) {
            // Top-level items are searched before sub items and only the first match changes. The
            // stored flag reaches new views at the next createItemsList, while an existing custom
            // view changes at once.
            if(item.getId() == actionId) {
                item.setEnabled(enable);
                if(item.getCustomView() != null) {
                    item.getCustomView().setEnabled(enable);
                }
                return;
            }
        }

        // search in sub items
        for(List li : (Collection<List>) mSubItemsMap.values()) {
            for(QOToolboxItem item : (List<QOToolboxItem>) li) {
                if(item.getId() == actionId) {
                    item.setEnabled(enable);
                    if(item.getCustomView() != null) {
                        item.getCustomView().setEnabled(enable);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Changes only the views and not each item's enabled flag, so the next show restores every
     * view to its stored state.
     */
    public void enableItems(boolean enable) {
        for(int i = 0; i < mItemsList.size(); i++) {
            if(((QOToolboxItem) mItemsList.get(i)).getCustomView() != null) {
                ((QOToolboxItem) mItemsList.get(i)).getCustomView().setEnabled(enable);
            }
        }
    }

    /**
     * 
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#getItem(int)
     */
    @Override
    public QOToolboxItem getItem(int actionId) {
        // Searches top-level items only, so a sub item id gives null.
        for(int i = 0; i < mItemsList.size(); i++) {
            if(((QOToolboxItem) mItemsList.get(i)).getId() == actionId) {
                return ((QOToolboxItem) mItemsList.get(i));
            }
        }
        return null;
    }

    /**
     * get the text of the item corresponding to the ID
     * 
     * @param id the id of the item
     * @return the text of the item with this ID
     */
    public String getItemTextById(int id) {
        // Searches top-level items only; showToast relies on it, so null text here means no toast.
        for(int i = 0; i < mItemsList.size(); i++) {
            if(((QOToolboxItem) mItemsList.get(i)).getId() == id) {
                return ((QOToolboxItem) mItemsList.get(i)).getText();
            }
        }
        return null;
    }

    /**
     * get the item corresponding to the ID
     * 
     * @param id the id of the item
     * @return pointer the view with this ID
     */
    @Override
    public View getItemViewById(int id) {
        // Converts a list index to a track child index by counting one child per item plus one per
        // separator when separators are on. E.g. with separators, the item at index 2 is child 4.
        // Gives null when no item has the id, or when getChildAt finds no child at that index, as
        // before the track is filled.
        int list_count = 0;
        for(int i = 0; i < mItemsList.size(); i++) {
            if(((QOToolboxItem) mItemsList.get(i)).getId() == id) {
                return mTrack.getChildAt(list_count);
            }
            list_count++;
            if(mHasSeparators) {
                list_count++;
            }
        }
        return null;
    }

    /**
     * 
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#getItems()
     */
    @Override
    public List getItems() {
        // Returns the live list, so a caller's changes to it alter what the next show builds.
        return mItemsList;
    }

    /**
     * Resolves a drawable resource id and passes it to the Drawable overload, which sets it as the
     * background of a freshly inflated view.
     */
    protected View getSelectorView(int textid) {
        return getSelectorView(parentView.getContext().getResources().getDrawable(textid));
    }

    protected View getSelectorView(Drawable icon) {
        LayoutInflater inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(com.qo.android.base.ResourceHelper.getLayoutId("sm_toolbar_custom_view"), null);
        view.setBackgroundDrawable(icon);
        return view;
    }
    
    /**
     * Converts a platform MenuItem into an item whose selector view shows its icon, using vertical
     * layout and copying its enabled, checkable and visible state; hidden menu items become GONE
     * so they take no space in the track.
     */
    protected QOToolboxItem getToolboxItem(MenuItem menuItem) {
        QOToolboxItem item = new QOToolboxItem();
        
        View view = getSelectorView(menuItem.getIcon());
        item.setCustomView(view);
        
        item.setIcon(menuItem.getIcon());
        item.setId(menuItem.getItemId());
        // A null title gives null text, which also suppresses the long-press toast for that item.
        item.setText(menuItem.getTitle() != null ? menuItem.getTitle().toString() : null);
        item.setLayoutOrientation(LinearLayout.VERTICAL);
        item.setEnabled(menuItem.isEnabled());
        item.setCheckable(menuItem.isCheckable());
        item.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);

        view.setEnabled(item.isEnabled());
		view.setVisibility(item.getVisibility());
		
		return item;
	}	

    /**
     * Exposes the scroller that holds the track.
     */
    public HorizontalScrollView getmScroller() {
        return scroller;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isVerticalToolboxActive() {
        // A popup that was created but has since closed counts as inactive.
        return (mVerticalToolbox != null) && mVerticalToolbox.isActive();
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#onConfigurationChanged()
     */
    @Override
    public void onConfigurationChanged() {
        // Forwards the change only to the sub item popup, if one was ever created.
        if(mVerticalToolbox != null) {
            mVerticalToolbox.onConfigurationChanged();
        }
    }

    /**
     * Menu and back close the innermost open layer, the sub item popup if active or else the whole
     * bar, and report the key as consumed. Other keys, and every key while the bar is inactive,
     * return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(isActive()) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                    if(isVerticalToolboxActive()) {
                        mVerticalToolbox.dismiss();
                    } else {
                        dismiss();
                    }
                    result = true;
                    break;
            }
        }
        return result;
    }

    @Override
    public void onMenuBtnPressed() {
        dismiss();
    }

    // handle display menu from a Menu
    public void parseFromMenu(Menu menu) {
        // Reads one submenu level: each top-level menu item becomes an item, and each of its
        // submenu items becomes a sub item under the parent's id; deeper submenus are not read.
        for(int itemIndex = 0; itemIndex < menu.size(); itemIndex++) {
            MenuItem menuItem = menu.getItem(itemIndex);
            // Create item from menu item
            QOToolboxItem toolboxItem = getToolboxItem(menuItem);
            appendItem(toolboxItem);
            // check if menu item has its submenu
            // then add each subitem into toolbox item
            if(menuItem.getSubMenu() != null) {
                SubMenu subMenu = menuItem.getSubMenu();
                for(int subItem = 0; subItem < subMenu.size(); subItem++) {
                    MenuItem subMenuItem = subMenu.getItem(subItem);
                    QOToolboxItem subToolboxItem = getToolboxItem(subMenuItem);
                    appendSubItem(toolboxItem.getId(), subToolboxItem);
                }
            }
        }
    }

    // handle display menu from menu resource
    public void parseFromMenuResource(int resourceId) {
        // Walks a menu XML resource with a pull parser, making one item from each start tag that
        // has attributes, using its icon, title and id attributes; it stops at the closing menu
        // tag or the end of the document.
        XmlResourceParser parser = null;
        try {
            parser = parentView.getContext().getResources().getLayout(resourceId);
            int eventType = parser.getEventType();
            boolean done = false;
            while(!done) {
                // getName is null at document start, but only the END_TAG branch uses it, and
                // there it holds the tag name.
                String name = parser.getName();
                switch(eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        QOToolboxItem item = new QOToolboxItem();
                        // read parameters for toolbox item:
                        // icon, title and id
                        int max = parser.getAttributeCount();
                        for(int i = 0; i < max; i++) {
                            String s = parser.getAttributeName(i);
                            if(s.equals("icon")) {
                                try {
                                    String textIconId = parser.getAttributeValue(i);
                                    if(textIconId != null) {
                                        // References in a compiled XML resource are read back as
                                        // '@' followed by the numeric id, so removing '@' leaves a
                                        // number to parse; on failure the error is logged and the
                                        // item keeps no custom view.
                                        textIconId = textIconId.replaceAll("@", "");
                                    }
                                    View view = getSelectorView(Integer.parseInt(textIconId));
                                    item.setCustomView(view);
                                } catch (Exception e) {
                                    Log.error("Exception while extracting menu item icon resource id:" + e);
                                }
                            }
                            if(s.equals("title")) {
                                try {
                                    String textId = parser.getAttributeValue(i);
                                    if(textId != null) {
                                        textId = textId.replaceAll("@", "");
                                    }
                                    try {
                                        // When the title is not a number, as with literal text,
                                        // the empty catch keeps the raw string as the title.
                                        Integer id = new Integer(textId);
                                        textId = parentView.getContext().getResources().getString(id.intValue());
                                    } catch (Exception e) {

                                    }
                                    item.setText(textId);
                                } catch (Exception e) {
                                    Log.error("Exception while extracting menu item title resource id:" + e);
                                }
                            }
                            if(s.equals("id")) {
                                try {
                                    String itemId = parser.getAttributeValue(i);
                                    if(itemId != null) {
                                        itemId = itemId.replaceAll("@", "");
                                    }
                                    // An id that fails to parse is logged, and this attribute then
                                    // sets no id on the item.
                                    item.setId(Integer.parseInt(itemId));
                                } catch (Exception e) {
                                    Log.error("Exception while extracting menu item id:" + e);
                                }
                            }

                        }
                        // A tag with no attributes adds no item; any tag with at least one
                        // attribute adds one, even if none of them is icon, title or id.
                        if(max > 0) {
                            appendItem(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(name.equals("menu")) {
                            done = true;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        done = true;
                        break;
                }
                // Advancing after every event, including START_DOCUMENT, is what moves the loop
                // forward; done is only set by the closing menu tag or the document end.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any error stops parsing; items appended before it stay in the list.
            Log.error("Exception while parsing xml menu:" + e);
        } finally {
            if(parser != null) {
                parser.close();
            }
        }
    }

    @Override
    protected void preShow() {
        super.preShow();

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        scroller.setLayoutParams(params);
    }

    /**
     * Clears only the track's views; the item list is kept, so the next show rebuilds the same
     * items.
     */
    public void removeAllViews() {
        mTrack.removeAllViews();
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#removeItem(int)
     */
    @Override
    public void removeItem(int actionId) {
        // Removes only the first top-level match; sub items filed under that id stay in the map,
        // and sub items cannot be removed here.
        for(int i = 0; i < mItemsList.size(); i++) {
            if(((QOToolboxItem) mItemsList.get(i)).getId() == actionId) {
                mItemsList.remove(i);
                break;
            }
        }
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#resetContent()
     */
    @Override
    public void resetContent() {
        // Empties the items, their views and all sub items, so show does nothing until items are
        // added again.
        mItemsList.clear();
        mTrack.removeAllViews();
        mSubItemsMap.clear();
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#setBackgroundColor(int)
     */
    @Override
    public void setBackgroundColor(int color) {
        if(mRootView != null) {
            mRootView.setBackgroundColor(color);
        }
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#setBackgroundColorRes(int)
     */
    @Override
    public void setBackgroundColorRes(int colorRes) {
        if(mRootView != null) {
            mRootView.setBackgroundResource(colorRes);
        }
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#setHasSeparators(boolean)
     */
    @Override
    public void setHasSeparators(boolean newValue) {
        // Takes effect on the next createItemsList, and getItemViewById reads it too, so changing
        // it between a show and a lookup shifts the computed child index.
        mHasSeparators = newValue;
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#setItemIcon(int, int)
     */
    @Override
    public void setItemIcon(int actionId, int textIconId) {

    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#setItemText(int, java.lang.String)
     */
    @Override
    public void setItemText(int actionId, String value) {
        // Null or empty text is ignored. Every top-level item with the id is renamed, not just the
        // first, and built views change only on the next show.
        if(value == null || value.length() <= 0) {
            return;
        }
        for(int i = 0; i < mItemsList.size(); i++) {
            if(((QOToolboxItem) mItemsList.get(i)).getId() == actionId) {
                ((QOToolboxItem) mItemsList.get(i)).setText(value);
            }
        }
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#setItemVisibility(int, int)
     */
    @Override
    public void setItemVisibility(int actionId, int visibility) {
        // get the item corresponding to the action and set it visible (invisible)
        // search in items
        for(QOToolboxItem item : (ArrayList<QOToolboxItem>) mItemsList) {
            // Same search as enableItem, top-level items first and then sub items, stopping at the
            // first match; a GONE item still gets its separator in createItemsList.
            if(item.getId() == actionId) {
                item.setVisibility(visibility);
                if(item.getCustomView() != null) {
                    item.getCustomView().setVisibility(visibility);
                }
                return;
            }
        }

        // search in sub items
        for(List li : (Collection<List>) mSubItemsMap.values()) {
            for(QOToolboxItem item : (List<QOToolboxItem>) li) {
                if(item.getId() == actionId) {
                    item.setVisibility(visibility);
                    if(item.getCustomView() != null) {
                        item.getCustomView().setVisibility(visibility);
                    }
                    return;
                }
            }
        }
    }

    /**
     * @see com.qo.android.quickcommon.actionbar.QOActionBar#setItemsVisibility(int)
     */
    @Override
    public void setItemsVisibility(int visibility) {
        // Affects top-level items only, both the stored value and any existing custom view.
        for(QOToolboxItem item : (ArrayList<QOToolboxItem>) mItemsList) {
            item.setVisibility(visibility);
            if(item.getCustomView() != null) {
                item.getCustomView().setVisibility(visibility);
            }
        }
    }

    @Override
    public void setmAnimStyle(int mAnimStyle) {
        // Read only at the next show.
        animStyle = mAnimStyle;
    }

    @Override
    public void show() {
        // An empty bar returns at once and active stays false.
        if(mItemsList.size() <= 0) {
            return;
        }

        active = true;
        // Create the items list and measure
        createItemsList();
        preShow();

        // Get the screen size
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        switch(animStyle) {
            case ANIM_GROW_FROM_LEFT:
                window.setAnimationStyle(com.qo.android.base.ResourceHelper.getStyleId("Animations_PopDownMenu_Left"));
                break;

            case ANIM_GROW_FROM_RIGHT:
                window.setAnimationStyle(com.qo.android.base.ResourceHelper.getStyleId("Animations_PopDownMenu_Right"));
                break;

            case ANIM_GROW_FROM_CENTER:
                window.setAnimationStyle(com.qo.android.base.ResourceHelper.getStyleId("Animations_PopDownMenu_Center"));
                break;

            case ANIM_REFLECT:
                window.setAnimationStyle(com.qo.android.base.ResourceHelper.getStyleId("Animations_PopDownMenu_Reflect"));
                break;

            case ANIM_GROW_FROM_CENTER_ENTER:
                window.setAnimationStyle(com.qo.android.base.ResourceHelper.getStyleId("Animations_PopDownMenu_CenterEnter"));
                break;
        }

        // The bar is pinned to the left edge, and update later stretches it to the full screen
        // width.
        int xPos = 0;

        // First placement uses the window's current height. Once the root has a measured height,
        // update moves the bar so its bottom meets the screen bottom, e.g. a 1920 px screen and a
        // 144 px bar give y = 1776.
        window.showAtLocation(parentView, Gravity.NO_GRAVITY, xPos, screenHeight - window.getHeight());

        // A zero measured height skips the update and keeps the first placement.
        if(mRootView.getMeasuredHeight() > 0) {
            window.update(0, screenHeight - mRootView.getMeasuredHeight(), screenWidth, mRootView.getMeasuredHeight(), true);
        }

        // Logs every top-level item's text, hidden ones included, followed by the measured height.
        String itemsList = "[";
        for(int i = 0; i < mItemsList.size(); i++) {
            itemsList += ((QOToolboxItem) mItemsList.get(i)).getText() + ";";
        }

        itemsList += "] height:" + mRootView.getMeasuredHeight() + "/h";
        Log.verbose("TESTPOINT: MENU_TOOLBAR_IS_SHOWN " + itemsList);

    }

    /**
     * Items without text show nothing; the single toast is reused, so a new long press replaces
     * the text of the shown one.
     */
    protected void showToast(int id) {
        String str = getItemTextById(id);
        if(str != null && str.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(parentView.getContext(), str, Toast.LENGTH_SHORT);
            } else {
                toast.setText(str);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    @Override
    public void update() {

        // Re-pins the bar to the bottom at full width using the root's laid-out height rather than
        // its measured height; before layout that height is 0.
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        window.update(0, screenHeight - mRootView.getHeight(), screenWidth, mRootView.getHeight(), true);
    }

    /**
     * A popup action bar an editor keeps up to date: told when its toolbox must update, when a formula
     * builder takes over, and given the keys first.
     */
    public interface UpdateToolboxListener {

        void onToolboxUpdate();

        void setFormulaBuilderMode(boolean formulaBuilderMode);

        /**
         * Returns true when the implementer consumed the key, the same convention as onKeyDown in
         * the bar.
         */
        boolean onKeyDown(int keyCode, KeyEvent event);
    }
}
