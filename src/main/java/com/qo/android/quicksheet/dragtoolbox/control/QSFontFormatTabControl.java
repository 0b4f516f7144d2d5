/*
 * Connects the font tab's controls to the spreadsheet's format actions. The constructor builds the
 * view and registers this object as the view's action and format listener. It also hands the
 * shared color picker to the view. Clicks and picker changes come back into the request methods,
 * and these all end in applyFontFormat or applyFill. applyFontFormat reads every control on the
 * view, builds a font for the current format owner and performs a text format action for the
 * active cell through the ActionsFactory singleton. A configuration change can rerun the initer on
 * a new thread.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import android.content.Context;
import android.graphics.Color;

import com.qo.android.quicksheet.actions.ActionsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import unnamed.ArgbColor;
import unnamed.CellData;
import unnamed.CellFont;
import unnamed.CellFormat;
import unnamed.CellNote;
import unnamed.CellPosition;
import unnamed.ChartFont;
import unnamed.ChartFormatOwner;
import unnamed.ColorChangeListener;
import unnamed.ColorPicker;
import unnamed.ExtendedFormatOwner;
import unnamed.FeatureFlags;
import unnamed.FontFormatType;
import unnamed.FormatActionListener;
import unnamed.FormatListener;
import unnamed.FormatOwner;
import unnamed.HighlightColorTask;
import unnamed.IniterRunnable;
import unnamed.NoColorListener;
import unnamed.SheetEditAction;
import unnamed.QSFontFormatTabViewIniter;
import unnamed.SheetDocument;

public class QSFontFormatTabControl
  implements FormatListener, FormatActionListener, ColorChangeListener, NoColorListener
{
  private Context context;
  /**
   * Fills the view's controls, and supplies the default font size and name used when those buttons
   * show empty text.
   */
  public QSFontFormatTabViewIniter initer;
  private SheetDocument spreadsheet;
  public QSFontFormatTabView view;

  public QSFontFormatTabControl(Context context, SheetDocument spreadsheet, ColorPicker colorPicker, String layoutName)
  {
    this.context = context;
    this.spreadsheet = spreadsheet;
    this.view = new QSFontFormatTabView(context, layoutName);
    this.view.actionListener = this;
    this.view.formatListener = this;
    this.view.colorPicker = colorPicker;
    this.view.colorPicker.addColorPickerModeChangeListener(this.view);
    this.initer = new QSFontFormatTabViewIniter(context, this.view, spreadsheet);
  }

  /**
   * Builds a map from each cell at the positions the store returns to the format its note yields
   * for the current format owner. Cells with no note, or whose note yields null, are left out, so
   * the map can be empty. A cell that appears twice keeps its last format.
   */
  private Map<CellData, CellFormat> collectCellFormats()
  {
    // The store is queried at the active row and column.
    int row = this.spreadsheet.getActiveRow();
    int column = this.spreadsheet.getActiveColumn();
    List<CellPosition> positions = this.spreadsheet.cellStore.getCellPositions(row, column);
    List<CellData> cells = new ArrayList<>();
    for (CellPosition position : positions)
    {
      cells.add(this.spreadsheet.getCellData(position));
    }
    Map<CellData, CellFormat> formats = new HashMap<>();
    for (CellData cell : cells)
    {
      CellNote note = cell.getCellNote();
      if (note == null)
        continue;
      CellFormat cellFormat = note.getFormat(this.spreadsheet.getFormatOwner());
      if (cellFormat == null)
        continue;
      formats.put(cell, cellFormat);
    }
    return formats;
  }

  /**
   * Color.rgb always sets alpha to 255, so rgb(0,0,0) is 0xFF000000 and differs from the 0 that
   * onNoFillRequested passes for no fill.
   */
  private static void applyFill(int color)
  {
    SheetEditAction action = ActionsFactory.getInstance().createFillAction(color);
    ActionsFactory.getInstance().performAction(action);
  }

  /**
   * Each call starts a new thread and returns at once without waiting for the initer to finish.
   */
  public final void runIniter()
  {
    new Thread(new IniterRunnable(this.initer)).start();
  }

  @Override
  public final void onBoldRequested()
  {
    applyFontFormat(FontFormatType.BOLD);
  }

  @Override
  public final void onColorChanged(int red, int green, int blue)
  {
    // With no active color button, picker changes are ignored.
    if (this.view.activeColorButton == null)
      return;
    if (this.view.activeColorButton == this.view.fontColorButton)
    {
      // The button color must be set before the request, because applyFontFormat reads
      // fontColorButton.getColor() to build the font.
      this.view.fontColorButton.setColor(Color.rgb(red, green, blue));
      if (this.view.actionListener == null)
        return;
      this.view.actionListener.onFontColorRequested();
      return;
    }
    if (this.view.activeColorButton == this.view.highlightButton)
    {
      // The highlight button update is posted to the view's UI queue, while the fill below is
      // applied right away from the same components.
      this.view.post(new HighlightColorTask(this.view, red, green, blue));
      if (this.view.actionListener == null)
        return;
      this.view.actionListener.onHighlightColorChanged(red, green, blue);
    }
  }

  /** "No colour" picked: no fill for the highlight; the automatic colour (black) for the font. */
  @Override
  public final void onNoColor()
  {
    // In the highlight case the button is cleared before the 0 fill is applied. Otherwise black
    // goes through onColorChanged, which acts only while the font button is active.
    if (this.view.activeColorButton == this.view.highlightButton)
    {
      this.view.resetHighlight();
      onNoFillRequested();
    }
    else
    {
      onColorChanged(0, 0, 0);
    }
  }

  @Override
  public final void onFontColorRequested()
  {
    applyFontFormat(FontFormatType.FONTCOLOR);
  }

  @Override
  public final void onFontFaceRequested()
  {
    applyFontFormat(FontFormatType.FONTFACE);
  }

  @Override
  public final void onFontSizeRequested()
  {
    applyFontFormat(FontFormatType.FONTSIZE);
  }

  @Override
  public final void onHighlightColorChanged(int red, int green, int blue)
  {
    applyFill(Color.rgb(red, green, blue));
  }

  @Override
  public final void onItalicRequested()
  {
    applyFontFormat(FontFormatType.ITALIC);
  }

  @Override
  public final void onNoFillRequested()
  {
    applyFill(0);
  }

  @Override
  public final void onStrikeRequested()
  {
    applyFontFormat(FontFormatType.STRIKE);
  }

  @Override
  public final void onUnderlineRequested()
  {
    applyFontFormat(FontFormatType.UNDERLINE);
  }

  @Override
  public final void onViewConfigChanged()
  {
    if (!FeatureFlags.INSTANCE.initerEnabled)
      return;
    runIniter();
  }

  /**
   * The type set names only the requested attribute, but the font object carries every attribute
   * read from the view, so all the controls must hold current values.
   */
  public final void applyFontFormat(FontFormatType typeName)
  {
    HashSet types = new HashSet();
    types.add(typeName);
    boolean bold = this.view.boldButton.isChecked();
    boolean italic = this.view.italicButton.isChecked();
    boolean underline = this.view.underlineButton.isChecked();
    boolean strike = this.view.strikeButton.isChecked();
    String fontSize = this.view.fontSizeButton.getText().toString();
    String fontName = this.view.fontNameButton.getText().toString();
    int color = this.view.fontColorButton.getColor();
    // Empty button text falls back to the initer's defaults. Text that is not a number makes
    // Float.parseFloat throw NumberFormatException below.
    if ("".equals(fontSize))
    {
      fontSize = this.initer.getDefaultFontSize();
    }
    if ("".equals(fontName))
    {
      fontName = this.initer.getDefaultFontName();
    }
    CellFormat cellFormat;
    if ((this.spreadsheet.getFormatOwner() instanceof ChartFormatOwner))
    {
      float ratio = Float.parseFloat(fontSize);
      ChartFont font = new ChartFont();
      font.bold=(bold);
      font.italic=(italic);
      font.underline=(underline);
      font.strike=(strike);
      font.size=(ratio);
      font.fontName=(fontName);
      // The packed color is split into 0–255 components, for example 0xFF102030 gives alpha 255,
      // red 16, green 32 and blue 48.
      font.setColor(new ArgbColor((short)Color.alpha(color), (short)Color.red(color), (short)Color.green(color), (short)Color.blue(color)));

      cellFormat = font;
    }
    else
    {
      // Any owner that is neither a chart owner nor an ExtendedFormatOwner fails the cast with
      // ClassCastException.
      FormatOwner owner = spreadsheet.getFormatOwner();
      float ratio = Float.parseFloat(fontSize);
      CellFont font = ((ExtendedFormatOwner)owner).getCellFont();
      // Bold maps to weight 700 and normal to 400. Underline becomes 1 or 0. The size is truncated
      // to a short, so "10.5" becomes 10.
      font.setBoldWeight((short)(bold ? 700 : 400));
      font.setItalic(italic);
      font.setUnderline((byte)(underline?1:0));
      font.setStrikeout(strike);
      font.setFontHeight((short)ratio);
      font.setFontName(fontName);
      // The owner turns the packed color into its own color index. The font returned by
      // getCellFont is changed in place.
      font.setColorIndex(((ExtendedFormatOwner)owner).toColorIndex(color));
      cellFormat=font;
    }
    Map<CellData, CellFormat> cellFormats = collectCellFormats();
    SheetEditAction action = ActionsFactory.getInstance().createTextFormatAction(cellFormat, types, cellFormats);
    ActionsFactory.getInstance().performAction(action);
  }
}
