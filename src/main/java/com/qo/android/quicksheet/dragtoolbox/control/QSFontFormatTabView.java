/*
 * A FrameLayout that inflates a layout chosen by name and holds the font formatting controls,
 * exposed as public fields so a controller can read their state. Toggle and no-fill clicks are
 * forwarded to actionListener. The two color buttons open a shared ColorPicker, record which
 * button is active, and keep a separate picker mode for each button. Label and separator
 * adjustments are posted to the UI message queue rather than run during inflation. On a
 * configuration change the child views are rebuilt and formatListener is told, so the controls can
 * be filled again.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.CheckableImageButton;
import com.qo.android.quickcommon.ui.ColorButton;
import com.qo.android.quickcommon.ui.FontColorButton;

import java.util.LinkedList;

import java.util.List;
import unnamed.ColorPicker;
import unnamed.ColorPickerMode;
import unnamed.ColorPickerModeListener;
import unnamed.DependentView;
import unnamed.FontNameSelectListener;
import unnamed.FontSizeSelectListener;
import unnamed.FormatActionListener;
import unnamed.FormatListener;
import unnamed.FontColorLabelLayoutTask;
import unnamed.HighlightLabelLayoutTask;
import unnamed.HighlightSelectionTask;
import unnamed.LayoutTask;
import unnamed.NoFillLayoutTask;
import unnamed.NoFillSeparatorLayoutTask;
import unnamed.ResetHighlightTask;
import unnamed.SettingsSeparatorLayoutTask;
import unnamed.ToolboxTabListener;
import unnamed.UpdateLayoutTask;

public class QSFontFormatTabView extends FrameLayout
  implements ColorPickerModeListener
{
  /**
   * Target of the click handlers; each handler that uses it returns early when it is null.
   */
  public FormatActionListener actionListener;
  public CheckableImageButton boldButton;
  /**
   * Tells which color button last opened the picker. It is compared by reference with
   * fontColorButton and highlightButton, so initViews re-points it after those buttons are
   * re-inflated.
   */
  public ColorButton activeColorButton;
  public FontColorButton fontColorButton;
  public Button fontNameButton;
  public Button fontSizeButton;
  public CheckableImageButton italicButton;
  public CheckableImageButton underlineButton;

  /**
   * Each color button remembers the picker mode last chosen while it was active. Both start in
   * palette mode, and the stored mode is restored when that button opens the picker.
   */
  ColorPickerMode highlightColorMode = ColorPickerMode.PALETTE_MODE;
  ColorPickerMode fontColorMode = ColorPickerMode.PALETTE_MODE;

  FormatListener formatListener;

  public ColorButton highlightButton;
  public ColorPicker colorPicker;

  Context context;

  /**
   * Raw list of DependentView objects refreshed when a color button opens the picker. Null skips
   * the refresh.
   */
  LinkedList dependents = null;

  private Button noFillButton;
  private String layoutName;
  public CheckableImageButton strikeButton;
  public CheckableImageButton subscriptButton;
  public CheckableImageButton superscriptButton;
  public LinkedList<ToolboxTabListener> tabListeners;


  /**
   * layoutName must be stored before initViews, which inflates the layout by that name.
   */
  public QSFontFormatTabView(Context context, AttributeSet attrs, String layoutName)
  {
    super(context, attrs);

    this.context = context;
    this.layoutName = layoutName;
    initViews();
  }

  public QSFontFormatTabView(Context context, String layoutName)
  {
    super(context);

    this.context = context;
    this.layoutName = layoutName;
    initViews();
  }

  /**
   * Current font name text. The name dialog compares it with its items to choose which item is
   * preselected.
   */
  public static String getFontNameText(QSFontFormatTabView view) {
  return view.fontNameButton.getText().toString();
}

  /**
   * Each element is cast to DependentView, so any other element type throws ClassCastException
   * here.
   */
  static void refreshDependents(QSFontFormatTabView view)
  {
    if (view.dependents == null)
      return;
    for (DependentView dependent : (LinkedList<DependentView>) view.dependents)
    {
      dependent.refresh();
    }
  }

  /**
   * Current size text, used the same way by the size dialog.
   */
  public static String getFontSizeText(QSFontFormatTabView view) { return view.fontSizeButton.getText().toString();
}

  /**
   * Inflating with this as root attaches the layout's views as children of this view. The required
   * buttons are looked up without null checks, so a layout that lacks one throws
   * NullPointerException at setOnClickListener.
   */
  private void initViews()
  {
    LayoutInflater.from(this.context).inflate(ResourceHelper.getLayoutId(layoutName), this);

    this.fontNameButton = ((Button)findViewById(ResourceHelper.getViewId("button_font_name")));
    this.fontSizeButton = ((Button)findViewById(ResourceHelper.getViewId("button_font_size")));

    this.boldButton = ((CheckableImageButton)findViewById(ResourceHelper.getViewId("button_font_bold")));
    this.boldButton.setOnClickListener(new BoldClickListener(this));

    this.italicButton = ((CheckableImageButton)findViewById(ResourceHelper.getViewId("button_font_italic")));
    this.italicButton.setOnClickListener(new ItalicClickListener(this));

    this.underlineButton = ((CheckableImageButton)findViewById(ResourceHelper.getViewId("button_font_underline")));
    this.underlineButton.setOnClickListener(new UnderlineClickListener(this));

    this.strikeButton = ((CheckableImageButton)findViewById(ResourceHelper.getViewId("button_font_striketrough")));
    this.strikeButton.setOnClickListener(new StrikeClickListener(this));

    this.subscriptButton = ((CheckableImageButton)findViewById(ResourceHelper.getViewId("button_font_subscript")));
    this.subscriptButton.setOnClickListener(new SubscriptClickListener(this));

    this.superscriptButton = ((CheckableImageButton)findViewById(ResourceHelper.getViewId("button_font_superscript")));
    this.superscriptButton.setOnClickListener(new SuperscriptClickListener(this));

    // Keep the active color button pointing at the freshly inflated button.
    // (on the first build both are null: no button is active then)
    boolean wasActive = this.activeColorButton != null && this.activeColorButton == this.fontColorButton;
    this.fontColorButton = ((FontColorButton)findViewById(ResourceHelper.getViewId("button_font_color")));
    if (wasActive) {
      this.activeColorButton = this.fontColorButton;
    }

    this.fontColorButton.setOnClickListener(new FontColorClickListener(this));

    // wasActive must be worked out before the field is reassigned, because after that the old
    // button reference can no longer be compared.
    wasActive = this.activeColorButton != null && this.activeColorButton == this.highlightButton;
    this.highlightButton = ((ColorButton)findViewById(ResourceHelper.getViewId("button_font_highlight")));
    if (wasActive) {
      this.activeColorButton = this.highlightButton;
    }

    this.highlightButton.setOnClickListener(new HighlightClickListener(this));

    this.noFillButton = ((Button)findViewById(ResourceHelper.getViewId("button_font_no_fill")));
    this.noFillButton.setOnClickListener(new NoFillClickListener(this));

    // These labels and separators are optional in a layout. Each one found gets a layout task
    // posted, which runs after inflation returns.
    TextView fontColorLabel = (TextView)findViewById(ResourceHelper.getViewId("text_font_color"));
    if (fontColorLabel != null)
    {
      post(new FontColorLabelLayoutTask(this, fontColorLabel));
    }

    TextView highlightLabel = (TextView)findViewById(ResourceHelper.getViewId("label_font_highlight"));
    if (highlightLabel != null)
    {
      post(new HighlightLabelLayoutTask(this, highlightLabel));
    }

    View noFillSeparator = findViewById(ResourceHelper.getViewId("font_no_fill_top_separator_view"));
    if (noFillSeparator != null)
    {
      post(new NoFillSeparatorLayoutTask(this, noFillSeparator));
    }

    View noFillLayout = findViewById(ResourceHelper.getViewId("font_no_fill_layout"));
    if (noFillLayout != null)
    {
      post(new NoFillLayoutTask(this, noFillLayout));
    }

    View settingsSeparator = findViewById(ResourceHelper.getViewId("font_settings_right_separator_view"));
    if (settingsSeparator != null)
    {
      post(new SettingsSeparatorLayoutTask(this, settingsSeparator));
    }

    // Posted last, so in queue order it runs after the optional layout tasks above.
    post(new LayoutTask(this));
  }

  public final void updateLayout()
  {
    post(new UpdateLayoutTask(this));
  }

  @Override
  public final void onColorPickerModeChanged(ColorPickerMode mode)
  {
    // Mode changes are ignored while the view is not visible or no color button is active.
    if (getVisibility() != View.VISIBLE)
      return;
    if (this.activeColorButton == null)
      return;
    if (this.activeColorButton == this.fontColorButton)
      this.fontColorMode = mode;
    else if (this.activeColorButton == this.highlightButton)
      this.highlightColorMode = mode;
    // Re-seeds the picker with the active button's color after the mode switch.
    this.colorPicker.setColorPickerSelectedColorNoNotify(this.activeColorButton.getColor());
  }

  public final void updateHighlightSelection(boolean selected)
  {
    post(new HighlightSelectionTask(this, selected));
  }

  /**
   * The color is set to 0 directly on the button. The selection state then follows whether
   * highlight is the active button. ResetHighlightTask is posted after the selection task, so it
   * runs after it.
   */
  public final void resetHighlight()
  {
    highlightButton.justSetColor(0);
    boolean toBeSelected = (this.activeColorButton != null) && (this.activeColorButton == this.highlightButton);
    updateHighlightSelection(toBeSelected);
    post(new ResetHighlightTask(this));
  }

  @Override
  protected void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    // removeAllViews must come first: initViews inflates into this view again and would otherwise
    // add a second copy of the layout beside the old one.
    removeAllViews();
    initViews();
    if (this.formatListener == null)
      return;
    // Called after rebuilding, so the listener sees the new controls and can fill them.
    this.formatListener.onViewConfigChanged();
  }

  /**
   * Opens a single-choice dialog over items and preselects the index of the current name. Text not
   * in the list selects item 0. FontNameSelectListener handles the choice.
   */
  public static class FontNameClickListener
    implements View.OnClickListener
  {
    public final QSFontFormatTabView view;
    public final List items;

    public FontNameClickListener(QSFontFormatTabView view, List items)
    {
      this.view = view;
      this.items = items;
    }

    @Override
    public void onClick(View v)
    {
      ArrayAdapter adapter = new ArrayAdapter(this.view.context, 17367049, this.items);
      adapter.setDropDownViewResource(17367049);
      new AlertDialog.Builder(this.view.context).setSingleChoiceItems(adapter, this.items.contains(QSFontFormatTabView.getFontNameText(this.view)) ? this.items.indexOf(QSFontFormatTabView.getFontNameText(this.view)) : 0, new FontNameSelectListener(this)).show();
    }
  }

  /**
   * Same pattern for sizes. For example, with items "10" and "12", text "12" preselects index 1,
   * while empty text preselects 0.
   */
  public static class FontSizeClickListener
    implements View.OnClickListener
  {
    public final QSFontFormatTabView view;
    public final List items;

    public FontSizeClickListener(QSFontFormatTabView view, List items)
    {
      this.view = view;
      this.items = items;
    }

    @Override
    public void onClick(View v)
    {
      ArrayAdapter adapter = new ArrayAdapter(this.view.context, 17367049, this.items);
      adapter.setDropDownViewResource(17367049);
      new AlertDialog.Builder(this.view.context).setSingleChoiceItems(adapter, this.items.contains(QSFontFormatTabView.getFontSizeText(this.view)) ? this.items.indexOf(QSFontFormatTabView.getFontSizeText(this.view)) : 0, new FontSizeSelectListener(this)).show();
    }
  }

  /**
   * Forwards the click. The controller then reads the checked state of every toggle, not just
   * bold.
   */
  static class BoldClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    BoldClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      if (this.view.actionListener == null)
        return;
      this.view.boldButton.isChecked();
      this.view.actionListener.onBoldRequested();
    }
  }

  /**
   * Forwards italic clicks; it does nothing when actionListener is null.
   */
  static class ItalicClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    ItalicClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      if (this.view.actionListener == null)
        return;
      this.view.italicButton.isChecked();
      this.view.actionListener.onItalicRequested();
    }
  }

  /**
   * Forwards underline clicks; it does nothing when actionListener is null.
   */
  static class UnderlineClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    UnderlineClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      if (this.view.actionListener == null)
        return;
      this.view.underlineButton.isChecked();
      this.view.actionListener.onUnderlineRequested();
    }
  }

  /**
   * Forwards strikethrough clicks; it does nothing when actionListener is null.
   */
  static class StrikeClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    StrikeClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      if (this.view.actionListener == null)
        return;
      this.view.strikeButton.isChecked();
      this.view.actionListener.onStrikeRequested();
    }
  }

  static class SuperscriptClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    SuperscriptClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      if (this.view.actionListener == null)
        return;
      this.view.superscriptButton.isChecked();
    }
  }

  static class SubscriptClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    SubscriptClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      if (this.view.actionListener == null)
        return;
      this.view.subscriptButton.isChecked();
    }
  }

  static class FontColorClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    FontColorClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      // The button is marked active before the picker null check, so even without a picker, later
      // color callbacks are routed to the font color.
      this.view.activeColorButton = this.view.fontColorButton;
      if (this.view.colorPicker == null)
        return;
      // The font button's saved mode and color are loaded into the picker before it is shown, so
      // the picker opens on that button's own state.
      this.view.colorPicker.setColorPickerMode(this.view.fontColorMode);
      this.view.colorPicker.setColorPickerSelectedColorNoNotify(this.view.fontColorButton.getColor());
      this.view.colorPicker.showColorPicker();
      QSFontFormatTabView.refreshDependents(this.view);
    }
  }

  static class HighlightClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    HighlightClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      // The highlight button is marked active first, for the same reason as the font color button.
      this.view.activeColorButton = this.view.highlightButton;
      if (this.view.colorPicker == null)
        return;
      // The highlight mode and color are restored separately from the font button's, so switching
      // buttons does not carry one button's picker state over to the other.
      this.view.colorPicker.setColorPickerMode(this.view.highlightColorMode);
      this.view.colorPicker.setColorPickerSelectedColorNoNotify(this.view.highlightButton.getColor());
      this.view.colorPicker.showColorPicker();
      QSFontFormatTabView.refreshDependents(this.view);
    }
  }

  static class NoFillClickListener
    implements View.OnClickListener
  {
    private QSFontFormatTabView view;

    NoFillClickListener(QSFontFormatTabView view)
    {
      this.view = view;
    }

    @Override
    public void onClick(View v)
    {
      // With no action listener, the whole click is skipped, so the highlight button is not reset
      // either.
      if (this.view.actionListener == null)
        return;
      // The button is cleared before the request, matching the order onNoColor uses in the
      // controller.
      this.view.resetHighlight();
      this.view.actionListener.onNoFillRequested();
    }
  }
}
