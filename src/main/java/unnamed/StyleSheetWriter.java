/*
 * Writes the workbook's styles part as one SpreadsheetML styleSheet document to a stream.
 * writeStyleSheet emits the sections in a fixed order: number formats, fonts, fills, borders, one
 * fixed master format, cell formats, then optional cell styles, differential formats, custom
 * indexed colors and extensions. Most of the data comes from static containers shared across the
 * program; the optional round-trip sections come from the workbook callback's store through
 * writeParts. Every private helper and writeColor catches and prints IOException, so a failing
 * stream keeps receiving writes. writeStyleSheet itself throws from its own unguarded writes and
 * from writeParts.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOIBottomBorder;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFill;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;
import org.apache.poi.xssf.usermodel.XPOIGradientFill;
import org.apache.poi.xssf.usermodel.XPOIIndexedColors;
import org.apache.poi.xssf.usermodel.XPOILeftBorder;
import org.apache.poi.xssf.usermodel.XPOIPatternFill;
import org.apache.poi.xssf.usermodel.XPOIRightBorder;
import org.apache.poi.xssf.usermodel.XPOITopBorder;
import org.apache.poi.xssf.usermodel.XPOIVertAlign;

public final class StyleSheetWriter
  extends XmlPartWriter
{
  public StyleSheetWriter(WorkbookCallback workbook)
  {
    super(workbook);
  }
  
  /**
   * Writes one self-closing color element named by elementName. Only one of auto, theme, indexed
   * or rgb is written, tested in that order, so a color that sets several keeps only the first. A
   * failed write is printed and swallowed, which can leave a partial element in the stream.
   */
  protected static void writeColor(String elementName, XPOIColor color, OutputStream out)
  {
    try
    {
      out.write(("<" + elementName).getBytes());
      out.write(" ".getBytes());
      // The branches are mutually exclusive, so rgb is the fallback when none of the other flags
      // is set, and getRgb must then return a string.
      if (color.isAuto()) {
        out.write("auto=\"1\"".getBytes());
      } else if (color.hasTheme()) {
        out.write(("theme=\"" + color.getTheme() + "\"").getBytes());
      } else if (color.hasIndexed()) {
        out.write(("indexed=\"" + color.getIndexed() + "\"").getBytes());
      } else {
        out.write("rgb=\"".getBytes());
        out.write(color.getRgb().getBytes());
        out.write("\"".getBytes());
      }
      // A tint of exactly zero is left out; any other value, such as -0.25, is written as
      // tint="-0.25".
      double tint = color.getTint();
      if (tint != 0.0D) {
        out.write((" tint=\"" + tint + "\"").getBytes());
      }
      out.write("/>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes one fill element per entry, in list order, so a cell format's fillId is that fill's
   * position in the list. A fill with neither a pattern nor a gradient becomes an empty fill
   * element.
   */
  private static void writeFills(OutputStream out)
  {
    try
    {
      FillsContainer.getInstance();
      List<XPOIFill> fills = FillsContainer.getFills();
      out.write(("<fills count=\"" + fills.size() + "\" >").getBytes());
      XPOIGradientFill gradientFill;
      for (int i = 0; i < fills.size(); i++)
      {
        out.write("<fill>".getBytes());
        XPOIFill fill = fills.get(i);
        // A pattern fill takes precedence: if both are present, the gradient is never written.
        XPOIPatternFill patternFill = fill.getPatternFill();
        gradientFill = fill.getGradientFill();
        if (patternFill != null)
        {
          // A "none" pattern is written self-closed with no colors. Any other pattern type gets
          // fgColor and then bgColor, each only when its has flag is set.
          if ("none".equals(patternFill.getPatternType())) {
            out.write("<patternFill patternType=\"none\" />".getBytes());
          } else {
            out.write(("<patternFill patternType=\"" + patternFill.getPatternType() + "\" >").getBytes());
            XPOIColor fgColor = patternFill.getFgColor();
            if (patternFill.hasFgColor()) {
              writeColor("fgColor", fgColor, out);
            }
            XPOIColor bgColor = patternFill.getBgColor();
            if (patternFill.hasBgColor()) {
              writeColor("bgColor", bgColor, out);
            }
            out.write("</patternFill>".getBytes());
          }
        }
        else if (gradientFill != null)
        {
          // Each gradient attribute is written only when its getter is non-null, in the order
          // degree, type, top, bottom, left, right.
          out.write("<gradientFill".getBytes());
          if (gradientFill.getDegree() != null) {
            out.write((" degree=\"" + gradientFill.getDegree() + "\"").getBytes());
          }
          if (gradientFill.getType() != null) {
            out.write((" type=\"" + gradientFill.getType() + "\"").getBytes());
          }
          if (gradientFill.getTop() != null) {
            out.write((" top=\"" + gradientFill.getTop() + "\"").getBytes());
          }
          if (gradientFill.getBottom() != null) {
            out.write((" bottom=\"" + gradientFill.getBottom() + "\"").getBytes());
          }
          if (gradientFill.getLeft() != null) {
            out.write((" left=\"" + gradientFill.getLeft() + "\"").getBytes());
          }
          if (gradientFill.getRight() != null) {
            out.write((" right=\"" + gradientFill.getRight() + "\"").getBytes());
          }
          out.write(">".getBytes());
          // Only two stops are supported, at positions 0 and 1, and each stop is written only if
          // present.
          if (gradientFill.getStop0() != null)
          {
            out.write("<stop position=\"0\">".getBytes());
            writeColor("color", gradientFill.getStop0(), out);
            out.write("</stop>".getBytes());
          }
          if (gradientFill.getStop1() != null)
          {
            out.write("<stop position=\"1\">".getBytes());
            writeColor("color", gradientFill.getStop1(), out);
            out.write("</stop>".getBytes());
          }
          out.write("</gradientFill>".getBytes());
        }
        out.write("</fill>".getBytes());
      }
      out.write("</fills>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes one xf per cell format, from index 0 to count minus 1. The fontId, fillId and borderId
   * values refer to positions in the fonts, fills and borders lists written earlier.
   */
  private static void writeCellXfs(OutputStream out)
  {
    try
    {
      int count = XPOICellFormatsContainer.getCount();
      out.write(("<cellXfs count=\"" + count + "\">").getBytes());
      StringBuilder alignment;
      for (int i = 0; i < count; i++)
      {
        CellFormat format = XPOICellFormatsContainer.get(i);
        out.write(("<xf numFmtId=\"" + format.getNumberFormatId() + "\" ").getBytes());
        out.write(("fontId=\"" + format.getFontId() + "\" ").getBytes());
        out.write(("fillId=\"" + format.getFillId() + "\" ").getBytes());
        out.write(("borderId=\"" + format.getBorderId() + "\" ").getBytes());
        out.write(("xfId=\"" + format.getXfId() + "\" ").getBytes());
        // Each apply flag is written only when the format records it, and as 1 or 0. For example,
        // a format with an explicit false font flag writes applyFont="0".
        if (format.hasApplyNumberFormat()) {
          out.write(("applyNumberFormat=\"" + (format.isApplyNumberFormat() ? "1" : "0") + "\" ").getBytes());
        }
        if (format.hasApplyFont()) {
          out.write(("applyFont=\"" + (format.isApplyFont() ? "1" : "0") + "\" ").getBytes());
        }
        if (format.hasApplyFill()) {
          out.write(("applyFill=\"" + (format.isApplyFill() ? "1" : "0") + "\" ").getBytes());
        }
        if (format.hasApplyBorder()) {
          out.write(("applyBorder=\"" + (format.isApplyBorder() ? "1" : "0") + "\" ").getBytes());
        }
        if (format.hasApplyAlignment()) {
          out.write(("applyAlignment=\"" + (format.isApplyAlignment() ? "1" : "0") + "\" ").getBytes());
        }
        if (format.hasApplyProtection()) {
          out.write(("applyProtection=\"" + (format.isApplyProtection() ? "1" : "0") + "\" ").getBytes());
        }
        out.write(">".getBytes());
        short horizontal = format.getHorizontalAlignment();
        short vertical = format.getVerticalAlignment();
        alignment = new StringBuilder();
        // The alignment child is opened when any of these five conditions holds. With only
        // applyAlignment true it comes out as a bare <alignment/>. textRotation is written only
        // when one of these conditions has already opened the element.
        if ((format.hasHorizontalAlignment()) || (format.hasVerticalAlignment()) || (format.isWrapText()) || (format.hasIndent()) || (format.isApplyAlignment()))
        {
          
          try
          {
            alignment.append("<").append("alignment");
            if (format.hasHorizontalAlignment())
            {
              alignment.append(" ").append("horizontal").append("=");
              
              // Maps the stored code to its attribute value: 0 general, 1 left, 2 center, 3 right,
              // 4 fill, 5 justify, 6 centerContinuous, 7 distributed. Any other code falls back to
              // general.
              String value = "general";
              if (horizontal == 2) {
                value = "center";
              } else if (horizontal == 1) {
                value = "left";
              } else if (horizontal == 3) {
                value = "right";
              } else if (horizontal == 6) {
                value = "centerContinuous";
              } else if (horizontal == 7) {
                value = "distributed";
              } else if (horizontal == 4) {
                value = "fill";
              } else if (horizontal == 5) {
                value = "justify";
              } else if (horizontal == 0) {
                value = "general";
              }
              alignment.append("\"").append(value).append("\"");
            }
            if (format.hasVerticalAlignment())
            {
              alignment.append(" ").append("vertical").append("=");
              
              // Maps the stored code as 0 top, 1 center, 2 bottom, 3 justify, 4 distributed. Any
              // other code falls back to center.
              String value = "center";
              if (vertical == 1) {
                value = "center";
              } else if (vertical == 2) {
                value = "bottom";
              } else if (vertical == 0) {
                value = "top";
              } else if (vertical == 4) {
                value = "distributed";
              } else if (vertical == 3) {
                value = "justify";
              }
              alignment.append("\"").append(value).append("\"");
            }
            if (format.isWrapText()) {
              alignment.append(" ").append("wrapText").append("=").append("\"1\"");
            }
            if (format.hasIndent()) {
              alignment.append(" ").append("indent").append("=").append("\"").append(format.getIndent()).append("\"");
            }
            if (format.getTextRotation() != 0) {
              alignment.append(" ").append("textRotation").append("=").append("\"").append(format.getTextRotation()).append("\"");
            }
            out.write(alignment.append("/>").toString().getBytes());
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        out.write("</xf>".getBytes());
      }
      out.write("</cellXfs>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes the borders section. A null entry in the container writes nothing but is still included
   * in the count attribute. Each side is written in the order left, right, top, bottom, and only
   * when it is non-null.
   */
  private static void writeBorders(OutputStream out)
  {
    try
    {
      out.write("<".getBytes());
      XPOIBordersContainer.getInstance();
      int count = XPOIBordersContainer.getCount();
      out.write(("borders count=\"" + count + "\">").getBytes());
      for (int i = 0; i < count; i++)
      {
        XPOICellBorders borders = XPOIBordersContainer.get(i);
        if (borders != null)
        {
          out.write("<border>".getBytes());
          XPOILeftBorder left = borders.getLeft();
          if (left != null)
          {
            // The style value is written as returned by getStyle, and the color child only when a
            // color is set.
            out.write(("<left style=\"" + left.getStyle() + "\">").getBytes());
            XPOIColor color = left.getColor();
            if (color != null) {
              writeColor("color", color, out);
            }
            out.write("</left>".getBytes());
          }
          XPOIRightBorder right = borders.getRight();
          if (right != null)
          {
            out.write(("<right style=\"" + right.getStyle() + "\">").getBytes());
            XPOIColor color = right.getColor();
            if (color != null) {
              writeColor("color", color, out);
            }
            out.write("</right>".getBytes());
          }
          XPOITopBorder top = borders.getTop();
          if (top != null)
          {
            out.write(("<top style=\"" + top.getStyle() + "\">").getBytes());
            XPOIColor color = top.getColor();
            if (color != null) {
              writeColor("color", color, out);
            }
            out.write("</top>".getBytes());
          }
          XPOIBottomBorder bottom = borders.getBottom();
          if (bottom != null)
          {
            out.write(("<bottom style=\"" + bottom.getStyle() + "\">").getBytes());
            XPOIColor color = bottom.getColor();
            if (color != null) {
              writeColor("color", color, out);
            }
            out.write("</bottom>".getBytes());
          }
          out.write("</border>".getBytes());
        }
      }
      out.write("</borders>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes one font element per container entry, in index order. Its children come in a fixed
   * sequence: vertAlign, b, i, strike, u, sz, color, name, family, charset, scheme.
   */
  private static void writeFonts(OutputStream out)
  {
    try
    {
      XPOIFontsContainer.getInstance();
      int count = XPOIFontsContainer.getCount();
      out.write(("<fonts count=\"" + count + "\">").getBytes());
      for (int i = 0; i < count; i++)
      {
        XPOIFontsContainer.getInstance();
        XPOIFont font = XPOIFontsContainer.get(i);
        out.write("<font>".getBytes());
        XPOIVertAlign vertAlign = font.getVertAlign();
        if (vertAlign != null)
        {
          // Subscript wins over superscript. A vertAlign object with neither flag set writes
          // nothing.
          if (vertAlign.isSubscript()) {
            out.write("<vertAlign val=\"subscript\"/>".getBytes());
          } else if (vertAlign.isSuperscript()) {
            out.write("<vertAlign val=\"superscript\"/>".getBytes());
          }
        }
        if (font.isBold()) {
          out.write("<b/>".getBytes());
        }
        if (font.isItalic()) {
          out.write("<i/>".getBytes());
        }
        if (font.isStrike()) {
          out.write("<strike/>".getBytes());
        }
        // Only an underline value of exactly 1 produces a plain <u/>. Any other value writes no
        // underline element.
        if (font.getUnderline() == 1) {
          out.write("<u/>".getBytes());
        }
        if (font.hasSize()) {
          out.write(("<sz val=\"" + font.getSize() + "\"/>").getBytes());
        }
        if (font.hasColor()) {
          writeColor("color", font.getColor(), out);
        }
        if (font.hasName()) {
          // The font name is the only text here that is escaped and encoded as UTF-8. The other
          // values use the platform default charset.
          out.write(("<name val=\"" + XmlEscaper.escape(font.getName()) + "\"/>").getBytes("UTF-8"));
        }
        if (font.hasFamily()) {
          out.write(("<family val=\"" + font.getFamily() + "\"/>").getBytes());
        }
        int charset = font.getCharset();
        // A charset of 0 is omitted. A stored value of -2 becomes 254 after the correction below.
        if (charset != 0)
        {
          StringBuilder xml = new StringBuilder("<charset val=\"");
          // the charset is held as a signed byte
          if (charset < 0) {
            charset += 256;
          }
          out.write(xml.append(charset).append("\"/>").toString().getBytes());
        }
        String scheme = font.getScheme();
        // Both a null scheme and an empty scheme are skipped.
        if ((scheme != null) && (!scheme.equals(""))) {
          out.write(("<scheme val=\"" + scheme + "\"/>").getBytes());
        }
        out.write("</font>".getBytes());
      }
      out.write("</fonts>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes a custom palette as rgbColor elements, one per map entry.
   */
  private static void writeIndexedColors(OutputStream out)
  {
    try
    {
      out.write("<colors>".getBytes());
      out.write("<indexedColors>".getBytes());
      XPOIIndexedColors.getInstance();
      HashMap<Integer, XPOIColor> colors = XPOIIndexedColors.getColors();
      // Keys are read as the integers 0 to size minus 1, so the map must hold each of those
      // indices. The colors therefore come out in index order, whatever the HashMap's internal
      // order.
      for (int i = 0; i < colors.keySet().size(); i++) {
        out.write(("<rgbColor rgb=\"" + colors.get(Integer.valueOf(i)).getRgb() + "\"/>").getBytes());
      }
      out.write("</indexedColors>".getBytes());
      out.write("</colors>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * The object is ignored. All content comes from the static containers and the workbook
   * callback.
   */
  @Override
  public final void writeTo(Object object, OutputStream out)
    throws IOException
  {
    writeStyleSheet(out);
  }
  
  public final void writeStyleSheet(OutputStream out)
    throws IOException
  {
    // The declaration promises UTF-8, while most writes below use the platform default charset.
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".getBytes());
    out.write("<styleSheet ".getBytes());
    out.write("xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"".getBytes());
    out.write(">".getBytes());
    try
    {
      // The numFmts section is written only when there are custom formats. Its entries follow
      // HashMap key order, not numeric order.
      if (NumberFormats.getCount() > 0)
      {
        out.write(("<numFmts count=\"" + NumberFormats.getCount() + "\">").getBytes());
        HashMap<Integer, String> formats = NumberFormats.getFormats();
        Iterator<Integer> keyIterator = formats.keySet().iterator();
        while (keyIterator.hasNext())
        {
          Integer id = keyIterator.next();
          String formatCode = XmlEscaper.escape(formats.get(id));
          // Text from the workbook is encoded explicitly as UTF-8, matching the declared encoding.
          out.write(("<numFmt numFmtId=\"" + id + "\" formatCode=\"" + formatCode + "\"/>").getBytes("UTF-8"));
        }
        out.write("</numFmts>".getBytes());
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // The order of these sections follows the sequence that the SpreadsheetML schema requires for
    // styleSheet children. Moving a call can produce a file that consumers reject.
    writeFonts(out);
    writeFills(out);
    writeBorders(out);
    try
    {
      // A single fixed master format is written, pointing at index 0 of fonts, fills and borders.
      // Every xfId written by writeCellXfs must therefore refer to it.
      out.write("<cellStyleXfs count=\"1\">".getBytes());
      out.write("<xf numFmtId=\"0\" ".getBytes());
      out.write("fontId=\"0\" ".getBytes());
      out.write("fillId=\"0\" ".getBytes());
      out.write("borderId=\"0\" ".getBytes());
      out.write("/>".getBytes());
      out.write("</cellStyleXfs>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    writeCellXfs(out);
    // Cell styles and differential formats are written only from stored round-trip fragments,
    // verbatim, and only when the store reports that they exist.
    if (workbook.getRoundtripStore().hasCellStyles()) {
      writeParts(out, PartType.CELL_STYLES);
    }
    if (workbook.getRoundtripStore().hasDifferentialFormats()) {
      writeParts(out, PartType.DIFFERENTIAL_FORMATS);
    }
    // The palette is written only when it has been customized, so a default palette adds no colors
    // element.
    if (XPOIIndexedColors.getInstance().isCustom()) {
      writeIndexedColors(out);
    }
    if (workbook.getRoundtripStore().hasStyleSheetExtensions()) {
      // The extension fragments are scoped to the workbook's stylesheet object, while the two
      // calls above pass no owner.
      writeParts(out, PartType.STYLE_SHEET_EXTENSIONS, workbook.getStyleSheet());
    }
    out.write("</styleSheet>".getBytes());
  }
}
