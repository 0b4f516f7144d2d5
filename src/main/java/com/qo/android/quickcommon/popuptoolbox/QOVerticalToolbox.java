/*
 * Shows a vertical popup list of icon-and-text items, used as a submenu under a parent toolbox,
 * and reports the chosen item's id to a click listener. Items are queued with addItem or
 * addItemFromResource, and each call to show clears and rebuilds the item views, measures the
 * popup, picks its screen position and arrow side, and opens the window. Clicking an item
 * dismisses the popup before notifying the listener. The dismiss callback then decides, from
 * suppressDismiss and the last recorded touch position, whether the parent toolbox closes too.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.util.ArrayList;

import unnamed.ArrowDrawable;
import unnamed.BackgroundUpdatable;
import unnamed.BasePopup;
import unnamed.LayoutListener;
import unnamed.PopupBackgroundDrawable;
import com.qo.android.quickcommon.actionbar.QOToolboxItem;
import com.qo.android.quickcommon.actionbar.QOToolboxClickListener;

public class QOVerticalToolbox extends BasePopup
  implements PopupWindow.OnDismissListener, LayoutListener, BackgroundUpdatable
{
  /**
   * Resolved once when the class loads; it is the colour resource applied to the text of disabled
   * items.
   */
  private static final int DISABLED_ID = ResourceHelper.getColorId("QO_vtoolbox_text_disabled");
  private int animationStyle;
  private int backgroundColor;
  private ImageView arrowDown;
  private ImageView arrowUp;
  protected BasePopup parentToolbox = null;
  /**
   * When true, onDismiss leaves the parent toolbox open; suppressDismiss and collapse set it.
   */
  private boolean suppressDismiss = false;
  /**
   * Tracked here rather than read from the popup window: show sets it and onDismiss clears it.
   */
  private boolean showing = false;
  protected QOToolboxClickListener itemClickListener;
  private LinearLayoutEx tracksLayout;
  private ScrollView scroller;
  /**
   * Holds QOToolboxItem entries that persist across shows; their views are rebuilt from this list
   * each time show runs.
   */
  private ArrayList items;
  private View anchor = null;
  private boolean showAbove;
  private QOToolboxRootView rootView;
  /**
   * Written by the touch interceptor and read in onDismiss, so it holds the Y of the last touch
   * the popup window saw.
   */
  volatile double touchY;

  public QOVerticalToolbox(View view, QOToolboxClickListener itemClickListener)
  {
    super(view);
    // Fill colour passed to the background and arrow drawables until setBackgroundColor replaces
    // it.
    this.backgroundColor = -8026747;
    this.showAbove = false;
    this.itemClickListener = itemClickListener;
    this.items = new ArrayList();

    LayoutInflater inflater = 
      (LayoutInflater)this.view.getContext().getSystemService("layout_inflater");
    this.rootView = ((QOToolboxRootView)inflater.inflate(ResourceHelper.getLayoutId("sm_toolbar_vert"), null));
    this.rootView.setFocusableInTouchMode(true);
    this.rootView.callback = this;
    setBackgroundUpdatable(this);
    this.arrowDown = ((ImageView)this.rootView.findViewById(ResourceHelper.getViewId("arrow_down")));
    this.arrowUp = ((ImageView)this.rootView.findViewById(ResourceHelper.getViewId("arrow_up")));
    setContentView(this.rootView);
    this.tracksLayout = ((LinearLayoutEx)this.rootView.findViewById(ResourceHelper.getViewId("tracks")));
    this.tracksLayout.layoutListener = this;
    this.scroller = ((ScrollView)this.rootView.findViewById(ResourceHelper.getViewId("scroller")));
    // Style 5 hits the empty case in show's switch, so by default show sets no animation style.
    this.animationStyle = 5;
    this.popupWindow.setTouchable(true);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setTouchInterceptor(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // Returning false only observes the touch, so the popup still handles it, including
        // outside-touch dismissal.
        QOVerticalToolbox.this.touchY = event.getY();
        return false;
      }
    });
    this.popupWindow.setOnDismissListener(this);
  }

  /**
   * Builds one inflated row per queued item, in list order, and puts a delimiter view between rows
   * but not after the last one.
   */
  private void addItemViews()
  {
    for (int idx = 0; idx < this.items.size(); idx++)
    {
      final View view;
      String title = ((QOToolboxItem)this.items.get(idx)).getText();

      Drawable icon = ((QOToolboxItem)this.items.get(idx)).getIcon();
      boolean enabled = ((QOToolboxItem)this.items.get(idx)).isEnabled();
      final int id = ((QOToolboxItem)this.items.get(idx)).getId();
      LayoutInflater inflater = 
        (LayoutInflater)this.view.getContext().getSystemService("layout_inflater");
      LinearLayout itemView = (LinearLayout)inflater.inflate(ResourceHelper.getLayoutId("sm_toolbar_item_vert"), null);

      ImageView iconView = (ImageView)itemView.findViewById(ResourceHelper.getViewId("icon"));
      TextView textView = (TextView)itemView.findViewById(ResourceHelper.getViewId("text"));

      if (icon != null)
      {
        iconView.setImageDrawable(icon);
      }
      if (title != null)
      {
        textView.setText(title);
      }

      // Disabled rows are greyed by giving the text the DISABLED_ID colour, because disabling the
      // view alone does not change its text colour.
      if (!enabled) {
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        itemView.setEnabled(enabled);
        textView.setTextColor(this.rootView.getResources().getColor(DISABLED_ID));
      }

      itemView.setFocusable(true);
      itemView.setClickable(true);
      itemView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // Dismissing first triggers onDismiss, which closes the parent toolbox unless
          // suppressDismiss is set, so the listener runs after the popups are already closing.
          QOVerticalToolbox.this.popupWindow.dismiss();
          if (QOVerticalToolbox.this.itemClickListener != null)
            QOVerticalToolbox.this.itemClickListener.onToolboxItemClicked(id);
        }
      });
      itemView.setEnabled(enabled);
      this.tracksLayout.addView(itemView);
      // Adds a delimiter only between rows: with 3 items, delimiters follow indexes 0 and 1.
      if (idx < this.items.size() - 1)
      {
        Drawable drawable = 
          this.view.getContext().getResources().getDrawable(ResourceHelper.getDrawableId("sm_toolbar_horz_delimeter"));

        view = ((LayoutInflater)this.view.getContext().getSystemService("layout_inflater")).inflate(ResourceHelper.getLayoutId("sm_toolbar_custom_view"), null);
        view.setBackgroundDrawable(drawable);

        this.tracksLayout.addView(view);
      }
    }
  }

  /**
   * Rounds to the nearest pixel: at density 1.5, 25dp gives (int)(37.5 + 0.5) = 38, and at density
   * 2.0, 10dp gives 20.
   */
  public final int dpToPx(float value)
  {
    float scale = this.view.getContext().getResources().getDisplayMetrics().density;
    return (int)(value * scale + 0.5F);
  }

  @Override
  public final void updateBackground()
  {
    // The background is sized from the root width and the scroller height, so it must be rebuilt
    // after layout changes, and after setBackgroundColor, to show a new size or colour.
    this.rootView.setBackgroundDrawable(new PopupBackgroundDrawable(this, this.rootView.getWidth(), this.scroller.getHeight(), this.backgroundColor));
  }

  public final void setBackgroundColor(int colorId)
  {
    // Takes a colour resource id, not a colour value; the new colour appears only when
    // updateBackground or show next builds drawables.
    this.backgroundColor = this.rootView.getResources().getColor(colorId);
  }

  public final void addItemFromResource(int iconId, String text, int id)
  {
    QOToolboxItem i = new QOToolboxItem();
    i.setId(id);
    i.setText(text);
    i.setIcon(this.view.getContext().getResources().getDrawable(iconId));
    this.items.add(i);
  }

  public final void addItem(Drawable icon, String text, int id, boolean isEnabled)
  {
    QOToolboxItem newItem = new QOToolboxItem();
    newItem.setId(id);
    newItem.setText(text);
    newItem.setIcon(icon);
    newItem.setEnabled(isEnabled);

    this.items.add(newItem);
  }

  public final void setParentToolbox(QOScrollPopupToolbox toolbox)
  {
    this.parentToolbox = toolbox;
  }

  public final boolean isShowing()
  {
    return this.showing;
  }

  public final void setAnchor(View view)
  {
    this.anchor = view;
  }

  /**
   * Places the popup next to the owner view in screen coordinates. The arrow points back at the
   * owner's horizontal centre, and the scroller height is capped when the list does not fit.
   */
  public final void show() {
    View ownerView = this.view;

    updateLayout();
    this.showing = true;
    int[] location = new int[2];
    ownerView.getLocationOnScreen(location);
    Rect rect = new Rect(location[0], location[1], location[0] + ownerView.getWidth(), location[1] + ownerView.getHeight());

    // Clearing first keeps repeated shows from stacking duplicate rows, since addItemViews appends
    // every item again.
    this.tracksLayout.removeAllViews();
    addItemViews();

    this.rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // Measuring before the window opens gives the popup's size, which the position maths below
    // depends on.
    this.rootView.measure(-2, -2);
    int rootHeight = this.rootView.getMeasuredHeight();
    int rootWidth = this.rootView.getMeasuredWidth();
    Rect trackRect = new Rect();
    this.tracksLayout.getHitRect(trackRect);

    int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
    int screenHeight = this.windowManager.getDefaultDisplay().getHeight();
    int xPos;
    // Example with a screen width of 1080: left 900 and width 300 overflow (1200 > 1080), so xPos
    // = 780. A popup wider than the screen gets a negative value and falls back to 10dp.
    if (rect.left + rootWidth > screenWidth)
    {
      xPos = screenWidth - rootWidth;
      if (xPos < 0)
        xPos = dpToPx(10.0F);
    }
    else if (ownerView.getWidth() > rootWidth)
    {
      // An owner wider than the popup gets the popup centred under it; otherwise the popup is
      // left-aligned with the owner.
      xPos = rect.centerX() - rootWidth / 2;
    }
    else
    {
      xPos = rect.left;
    }
    int arrowMargin = dpToPx(25.0F);
    int freeSpaceAbove = rect.top - arrowMargin;
    int freeSpaceBelow = screenHeight - rect.bottom;

    // Example at density 2 with a screen height of 1920, top 1500 and bottom 1600: above = 1450
    // and below = 320, so showAbove is false and the popup opens above the owner. When showAbove
    // is true, the popup opens below the owner with the up arrow.
    this.showAbove = (freeSpaceAbove <= freeSpaceBelow);
    int yPos;
    if (this.showAbove)
    {
      yPos = rect.bottom;
      if (rootHeight > freeSpaceBelow)
        this.scroller.getLayoutParams().height = freeSpaceBelow;
    }
    else
    {
      yPos = rect.top - rootHeight;
      // When the list is too tall for the space above, the scroller is shortened by another 5dp.
      // Otherwise the popup is lifted 2dp off the owner.
      if (rootHeight > rect.top - arrowMargin)
        this.scroller.getLayoutParams().height = (rect.top - arrowMargin - dpToPx(5.0F));
      else {
        yPos -= dpToPx(2.0F);
      }
    }
    // The arrow's x is relative to the popup's left edge; the margin below centres the arrow on
    // that point.
    int arrowXPos = rect.centerX() - xPos;

    ImageView activeArrow = this.showAbove ? this.arrowUp : 
      this.arrowDown;
    ImageView inactiveArrow = this.showAbove ? this.arrowDown : 
      this.arrowUp;

    int arrowWidth = activeArrow.getMeasuredWidth();
    int arrowHeight = activeArrow.getMeasuredHeight();
    activeArrow.setVisibility(View.VISIBLE);
    activeArrow.setBackgroundDrawable(new ArrowDrawable(this, this.showAbove, arrowWidth, arrowHeight, 
      this.backgroundColor));
    ((ViewGroup.MarginLayoutParams)activeArrow.getLayoutParams()).leftMargin = (arrowXPos - arrowWidth / 2);

    inactiveArrow.setVisibility(View.INVISIBLE);
    switch (this.animationStyle) {
    case 4:
      this.popupWindow.setAnimationStyle(this.showAbove ? ResourceHelper.getStyleId("Animations_PopDownMenu_Reflect") : 
        ResourceHelper.getStyleId("Animations_PopUpMenu_Reflect"));
      break;
    case 1:
      this.popupWindow.setAnimationStyle(this.showAbove ? ResourceHelper.getStyleId("Animations_PopDownMenu_Left") : 
        ResourceHelper.getStyleId("Animations_PopUpMenu_Left"));
      break;
    case 2:
      this.popupWindow.setAnimationStyle(this.showAbove ? ResourceHelper.getStyleId("Animations_PopDownMenu_Right") : 
        ResourceHelper.getStyleId("Animations_PopUpMenu_Right"));
      break;
    case 3:
      this.popupWindow.setAnimationStyle(this.showAbove ? ResourceHelper.getStyleId("Animations_PopDownMenu_Center") : 
        ResourceHelper.getStyleId("Animations_PopUpMenu_Center"));
      break;
    case 5:
    }
    // Gravity 0 with screen coordinates places the window at absolute xPos/yPos; the anchor or
    // owner view only supplies the window to attach to.
    this.popupWindow.showAtLocation(this.anchor == null ? this.view : this.anchor, 
      0, xPos, yPos);
    this.tracksLayout.refreshDrawableState();
    this.tracksLayout.postInvalidate();
    this.tracksLayout.requestLayout();
  }

  public final void suppressDismiss() {
    this.suppressDismiss = true;
  }

  /**
   * Closes this popup and leaves the parent toolbox open.
   */
  public final void collapse()
  {
    suppressDismiss();
    close();
  }

  /**
   * Unlike collapse, this closes the parent toolbox as well as this popup.
   */
  @Override
  public final void onHidden()
  {
    close();

    if (this.parentToolbox != null)
      this.parentToolbox.close();
  }

  @Override
  public void onDismiss()
  {
    this.showing = false;
    // A last touch below the root view's height counts as a touch on the toolbox area beneath, so
    // the parent is left open to handle it.
    boolean toolboxClick = this.touchY > this.rootView.getHeight();

    // The parent closes only when dismissal was not suppressed, the touch was not beneath the
    // popup, and a parent exists.
    if ((this.suppressDismiss) || (toolboxClick) || (this.parentToolbox == null))
      return;
    this.parentToolbox.close();
  }
}
