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

/**
 * Writes the workbook styles part as SpreadsheetML text, one stream write per fragment. The
 * section writers catch and print their own IOExceptions, so only the XML header, the styleSheet
 * tags and writeParts failures reach the caller.
 */
public final class StyleSheetWriter
  extends XmlPartWriter
{
  public StyleSheetWriter(WorkbookCallback paramWorkbookCallback)
  {
    super(paramWorkbookCallback);
  }
  
  /**
   * Writes one self-closing color element named by paramString. Only one of auto, theme, indexed
   * or rgb is written, tested in that order, so a color that sets several keeps only the first. A
   * failed write is printed and swallowed, which can leave a partial element in the stream.
   */
  protected static void writeColor(String paramString, XPOIColor paramCTColor, OutputStream paramOutputStream)
  {
    try
    {
      paramOutputStream.write(("<" + paramString).getBytes());
      paramOutputStream.write(" ".getBytes());
      if (paramCTColor.b_3()) {
        paramOutputStream.write("auto=\"1\"".getBytes());
      } else if (paramCTColor.d_2()) {
        paramOutputStream.write(("theme=\"" + paramCTColor.a_4() + "\"").getBytes());
      } else if (paramCTColor.c_2()) {
        // The cast makes the index print as a whole number.
        paramOutputStream.write(("indexed=\"" + (int) paramCTColor.a_27() + "\"").getBytes());
      } else {
        paramOutputStream.write("rgb=\"".getBytes());
        paramOutputStream.write(paramCTColor.a_9().getBytes());
        paramOutputStream.write("\"".getBytes());
      }
      double d = paramCTColor.a_2();
      // A tint of exactly 0.0 is left out. Any other value, negative included, uses Java's double
      // formatting, for example -0.25.
      if (d != 0.0D) {
        paramOutputStream.write((" tint=\"" + d + "\"").getBytes());
      }
      paramOutputStream.write("/>".getBytes());
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * A cell format's fillId is a zero-based position in this list, so this order must match the
   * order the ids were assigned in.
   */
  private static void writeFills(OutputStream paramOutputStream)
  {
    try
    {
      // The returned instance is not used. The call stays ahead of getFills.
      FillsContainer.getInstance();
      List localList = FillsContainer.getFills();
      paramOutputStream.write(("<fills count=\"" + localList.size() + "\" >").getBytes());
      XPOIGradientFill localCTGradientFill;
      for (int i = 0; i < localList.size(); i++)
      {
        paramOutputStream.write("<fill>".getBytes());
        XPOIFill localXPOIFill = (XPOIFill)localList.get(i);
        XPOIPatternFill localCTPatternFill = localXPOIFill.a_2();
        localCTGradientFill = localXPOIFill.a();
        // A pattern fill takes precedence over a gradient. With neither present, an empty fill
        // element is still written, so later fills keep their positions.
        if (localCTPatternFill != null)
        {
          // A "none" pattern is written self-closing, and any colors it holds are not written.
          if ("none".equals(localCTPatternFill.a())) {
            paramOutputStream.write("<patternFill patternType=\"none\" />".getBytes());
          } else {
            paramOutputStream.write(("<patternFill patternType=\"" + localCTPatternFill.a() + "\" >").getBytes());
            XPOIColor localCTColor1 = localCTPatternFill.c();
            if (localCTPatternFill.a_3()) {
              writeColor("fgColor", localCTColor1, paramOutputStream);
            }
            XPOIColor localCTColor2 = localCTPatternFill.b();
            if (localCTPatternFill.b_5()) {
              writeColor("bgColor", localCTColor2, paramOutputStream);
            }
            paramOutputStream.write("</patternFill>".getBytes());
          }
        }
        else if (localCTGradientFill != null)
        {
          paramOutputStream.write("<gradientFill".getBytes());
          if (localCTGradientFill.a() != null) {
            paramOutputStream.write((" degree=\"" + localCTGradientFill.a() + "\"").getBytes());
          }
          if (localCTGradientFill.a_2() != null) {
            paramOutputStream.write((" type=\"" + localCTGradientFill.a_2() + "\"").getBytes());
          }
          if (localCTGradientFill.e() != null) {
            paramOutputStream.write((" top=\"" + localCTGradientFill.e() + "\"").getBytes());
          }
          if (localCTGradientFill.b() != null) {
            paramOutputStream.write((" bottom=\"" + localCTGradientFill.b() + "\"").getBytes());
          }
          if (localCTGradientFill.c() != null) {
            paramOutputStream.write((" left=\"" + localCTGradientFill.c() + "\"").getBytes());
          }
          if (localCTGradientFill.d() != null) {
            paramOutputStream.write((" right=\"" + localCTGradientFill.d() + "\"").getBytes());
          }
          paramOutputStream.write(">".getBytes());
          // At most two stops are written, at positions 0 and 1. Each one is skipped when its
          // color is null.
          if (localCTGradientFill.a_3() != null)
          {
            paramOutputStream.write("<stop position=\"0\">".getBytes());
            writeColor("color", localCTGradientFill.a_3(), paramOutputStream);
            paramOutputStream.write("</stop>".getBytes());
          }
          if (localCTGradientFill.b_3() != null)
          {
            paramOutputStream.write("<stop position=\"1\">".getBytes());
            writeColor("color", localCTGradientFill.b_3(), paramOutputStream);
            paramOutputStream.write("</stop>".getBytes());
          }
          paramOutputStream.write("</gradientFill>".getBytes());
        }
        paramOutputStream.write("</fill>".getBytes());
      }
      paramOutputStream.write("</fills>".getBytes());
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * A cell's style index is a zero-based position in this list.
   */
  private static void writeCellXfs(OutputStream paramOutputStream)
  {
    try
    {
      int i = XPOICellFormatsContainer.a();
      paramOutputStream.write(("<cellXfs count=\"" + i + "\">").getBytes());
      StringBuilder localStringBuilder;
      for (int j = 0; j < i; j++)
      {
        CellFormat localCellFormat = XPOICellFormatsContainer.a(j);
        // The ids are written as stored. They must fall inside the fonts, fills and borders lists
        // written earlier, and xfId must be 0, the only cellStyleXfs entry.
        paramOutputStream.write(("<xf numFmtId=\"" + localCellFormat.getNumberFormatId() + "\" ").getBytes());
        paramOutputStream.write(("fontId=\"" + localCellFormat.getFontId() + "\" ").getBytes());
        paramOutputStream.write(("fillId=\"" + localCellFormat.getFillId() + "\" ").getBytes());
        paramOutputStream.write(("borderId=\"" + localCellFormat.getBorderId() + "\" ").getBytes());
        paramOutputStream.write(("xfId=\"" + localCellFormat.getXfId() + "\" ").getBytes());
        // Each apply flag is written only when it is explicitly set, so an unset flag is omitted
        // rather than written as 0.
        if (localCellFormat.hasApplyNumberFormat()) {
          paramOutputStream.write(("applyNumberFormat=\"" + (localCellFormat.isApplyNumberFormat() ? "1" : "0") + "\" ").getBytes());
        }
        if (localCellFormat.hasApplyFont()) {
          paramOutputStream.write(("applyFont=\"" + (localCellFormat.isApplyFont() ? "1" : "0") + "\" ").getBytes());
        }
        if (localCellFormat.hasApplyFill()) {
          paramOutputStream.write(("applyFill=\"" + (localCellFormat.isApplyFill() ? "1" : "0") + "\" ").getBytes());
        }
        if (localCellFormat.hasApplyBorder()) {
          paramOutputStream.write(("applyBorder=\"" + (localCellFormat.isApplyBorder() ? "1" : "0") + "\" ").getBytes());
        }
        if (localCellFormat.hasApplyAlignment()) {
          paramOutputStream.write(("applyAlignment=\"" + (localCellFormat.isApplyAlignment() ? "1" : "0") + "\" ").getBytes());
        }
        if (localCellFormat.hasApplyProtection()) {
          paramOutputStream.write(("applyProtection=\"" + (localCellFormat.isApplyProtection() ? "1" : "0") + "\" ").getBytes());
        }
        paramOutputStream.write(">".getBytes());
        short horizontal = localCellFormat.getHorizontalAlignment();
        short vertical = localCellFormat.getVerticalAlignment();
        localStringBuilder = new StringBuilder();
        // With applyAlignment as the only condition met, an empty alignment element is written. A
        // nonzero textRotation is written only when one of these conditions opens the element.
        if ((localCellFormat.hasHorizontalAlignment()) || (localCellFormat.hasVerticalAlignment()) || (localCellFormat.isWrapText()) || (localCellFormat.hasIndent()) || (localCellFormat.isApplyAlignment()))
        {
          
          // A failure here affects only the alignment. The closing xf tag is still attempted.
          try
          {
            localStringBuilder.append("<").append("alignment");
            if (localCellFormat.hasHorizontalAlignment())
            {
              localStringBuilder.append(" ").append("horizontal").append("=");
              
              // Codes map as 0 general, 1 left, 2 center, 3 right, 4 fill, 5 justify, 6
              // centerContinuous and 7 distributed. Any other code falls back to general.
              String str = "general";
              if (horizontal == 2) {
                str = "center";
              } else if (horizontal == 1) {
                str = "left";
              } else if (horizontal == 3) {
                str = "right";
              } else if (horizontal == 6) {
                str = "centerContinuous";
              } else if (horizontal == 7) {
                str = "distributed";
              } else if (horizontal == 4) {
                str = "fill";
              } else if (horizontal == 5) {
                str = "justify";
              } else if (horizontal == 0) {
                str = "general";
              }
              localStringBuilder.append("\"").append(str).append("\"");
            }
            if (localCellFormat.hasVerticalAlignment())
            {
              localStringBuilder.append(" ").append("vertical").append("=");
              
              // Codes map as 0 top, 1 center, 2 bottom, 3 justify and 4 distributed. Any other
              // code falls back to center.
              String str = "center";
              if (vertical == 1) {
                str = "center";
              } else if (vertical == 2) {
                str = "bottom";
              } else if (vertical == 0) {
                str = "top";
              } else if (vertical == 4) {
                str = "distributed";
              } else if (vertical == 3) {
                str = "justify";
              }
              localStringBuilder.append("\"").append(str).append("\"");
            }
            if (localCellFormat.isWrapText()) {
              localStringBuilder.append(" ").append("wrapText").append("=").append("\"1\"");
            }
            if (localCellFormat.hasIndent()) {
              localStringBuilder.append(" ").append("indent").append("=").append("\"").append(localCellFormat.getIndent()).append("\"");
            }
            if (localCellFormat.getTextRotation() != 0) {
              localStringBuilder.append(" ").append("textRotation").append("=").append("\"").append(localCellFormat.getTextRotation()).append("\"");
            }
            paramOutputStream.write(localStringBuilder.append("/>").toString().getBytes());
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
        }
        paramOutputStream.write("</xf>".getBytes());
      }
      paramOutputStream.write("</cellXfs>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  private static void writeBorders(OutputStream paramOutputStream)
  {
    try
    {
      // The opening bracket is written before the container calls, and the tag name follows it.
      paramOutputStream.write("<".getBytes());
      XPOIBordersContainer.a_3();
      int i = XPOIBordersContainer.a();
      paramOutputStream.write(("borders count=\"" + i + "\">").getBytes());
      // Sides are written left, right, top, bottom, the order the schema's sequence requires.
      for (int j = 0; j < i; j++)
      {
        XPOICellBorders localCTBorders = XPOIBordersContainer.a(j);
        if (localCTBorders != null)
        {
          paramOutputStream.write("<border>".getBytes());
          XPOILeftBorder localCTBorder = localCTBorders.a_3();
          if (localCTBorder != null)
          {
            paramOutputStream.write(("<left style=\"" + localCTBorder.a() + "\">").getBytes());
            XPOIColor localCTColor = localCTBorder.a_2();
            if (localCTColor != null) {
              writeColor("color", localCTColor, paramOutputStream);
            }
            paramOutputStream.write("</left>".getBytes());
          }
          XPOIRightBorder localCTBorder1 = localCTBorders.a_27();
          if (localCTBorder1 != null)
          {
            paramOutputStream.write(("<right style=\"" + localCTBorder1.a() + "\">").getBytes());
            XPOIColor localCTColor = localCTBorder1.a_2();
            if (localCTColor != null) {
              writeColor("color", localCTColor, paramOutputStream);
            }
            paramOutputStream.write("</right>".getBytes());
          }
          XPOITopBorder localCTBorder2 = localCTBorders.a_28();
          if (localCTBorder2 != null)
          {
            paramOutputStream.write(("<top style=\"" + localCTBorder2.a() + "\">").getBytes());
            XPOIColor localCTColor = localCTBorder2.a_2();
            if (localCTColor != null) {
              writeColor("color", localCTColor, paramOutputStream);
            }
            paramOutputStream.write("</top>".getBytes());
          }
          XPOIBottomBorder localCTBorder3 = localCTBorders.a();
          if (localCTBorder3 != null)
          {
            paramOutputStream.write(("<bottom style=\"" + localCTBorder3.a() + "\">").getBytes());
            XPOIColor localCTColor = localCTBorder3.a_3();
            if (localCTColor != null) {
              writeColor("color", localCTColor, paramOutputStream);
            }
            paramOutputStream.write("</bottom>".getBytes());
          }
          paramOutputStream.write("</border>".getBytes());
        }
      }
      paramOutputStream.write("</borders>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * A cell format's fontId is a zero-based position in this list.
   */
  private static void writeFonts(OutputStream paramOutputStream)
  {
    try
    {
      XPOIFontsContainer.a_2();
      int i = XPOIFontsContainer.a();
      paramOutputStream.write(("<fonts count=\"" + i + "\">").getBytes());
      for (int j = 0; j < i; j++)
      {
        // The container call is repeated before each font is fetched.
        XPOIFontsContainer.a_2();
        XPOIFont localCTFont = XPOIFontsContainer.a(j);
        paramOutputStream.write("<font>".getBytes());
        XPOIVertAlign localCTVerticalAlignFontProperty = localCTFont.a_29();
        if (localCTVerticalAlignFontProperty != null)
        {
          // Subscript is checked first. When neither flag is set, no vertAlign element is written.
          if (localCTVerticalAlignFontProperty.a()) {
            paramOutputStream.write("<vertAlign val=\"subscript\"/>".getBytes());
          } else if (localCTVerticalAlignFontProperty.b_2()) {
            paramOutputStream.write("<vertAlign val=\"superscript\"/>".getBytes());
          }
        }
        if (localCTFont.e()) {
          paramOutputStream.write("<b/>".getBytes());
        }
        if (localCTFont.c()) {
          paramOutputStream.write("<i/>".getBytes());
        }
        if (localCTFont.d()) {
          paramOutputStream.write("<strike/>".getBytes());
        }
        // Only the value 1 writes a bare u element, which the schema reads as a single underline.
        // Any other value writes nothing.
        if (localCTFont.a_2() == 1) {
          paramOutputStream.write("<u/>".getBytes());
        }
        if (localCTFont.g()) {
          paramOutputStream.write(("<sz val=\"" + localCTFont.b_2() + "\"/>").getBytes());
        }
        if (localCTFont.f()) {
          writeColor("color", localCTFont.a_28(), paramOutputStream);
        }
        if (localCTFont.h()) {
          paramOutputStream.write(("<name val=\"" + localCTFont.a_3() + "\"/>").getBytes());
        }
        if (localCTFont.i()) {
          paramOutputStream.write(("<family val=\"" + localCTFont.a_27() + "\"/>").getBytes());
        }
        int charset = localCTFont.b_3();
        // A charset of 0 is left out.
        if (charset != 0)
        {
          StringBuilder localStringBuilder = new StringBuilder("<charset val=\"");
          // the charset is held as a signed byte
          if (charset < 0) {
            // For example, -128 becomes 128 and -1 becomes 255. Values from 1 to 127 are
            // unchanged.
            charset += 256;
          }
          paramOutputStream.write(localStringBuilder.append(charset).append("\"/>").toString().getBytes());
        }
        String scheme = localCTFont.b_5();
        // A null scheme and an empty scheme both write nothing.
        if ((scheme != null) && (!scheme.equals(""))) {
          paramOutputStream.write(("<scheme val=\"" + scheme + "\"/>").getBytes());
        }
        paramOutputStream.write("</font>".getBytes());
      }
      paramOutputStream.write("</fonts>".getBytes());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * The map's keys must run contiguously from 0. The loop looks up 0 through size-1, so a gap
   * makes get return null and the call on it throw.
   */
  private static void writeIndexedColors(OutputStream paramOutputStream)
  {
    try
    {
      paramOutputStream.write("<colors>".getBytes());
      paramOutputStream.write("<indexedColors>".getBytes());
      // The returned value is not used here.
      XPOIIndexedColors.a_2();
      HashMap localHashMap = XPOIIndexedColors.a();
      for (int i = 0; i < localHashMap.keySet().size(); i++) {
        paramOutputStream.write(("<rgbColor rgb=\"" + ((XPOIColor)localHashMap.get(Integer.valueOf(i))).a_9() + "\"/>").getBytes());
      }
      paramOutputStream.write("</indexedColors>".getBytes());
      paramOutputStream.write("</colors>".getBytes());
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * paramObject is ignored. All content comes from the static containers and the workbook
   * callback.
   */
  @Override
  public final void writeTo(Object paramObject, OutputStream paramOutputStream)
    throws IOException
  {
    writeStyleSheet(paramOutputStream);
  }
  
  /**
   * Sections follow the schema sequence: numFmts, fonts, fills, borders, cellStyleXfs, cellXfs,
   * cellStyles, dxfs, colors, extLst. Reordering them makes the part invalid.
   */
  public final void writeStyleSheet(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".getBytes());
    paramOutputStream.write("<styleSheet ".getBytes());
    paramOutputStream.write("xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"".getBytes());
    paramOutputStream.write(">".getBytes());
    try
    {
      // The numFmts section is omitted when there are no custom formats. HashMap iteration order
      // does not matter, because each entry carries its own id.
      if (NumberFormats.getCount() > 0)
      {
        paramOutputStream.write(("<numFmts count=\"" + NumberFormats.getCount() + "\">").getBytes());
        HashMap localHashMap = NumberFormats.getFormats();
        Iterator keyIterator = localHashMap.keySet().iterator();
        while (keyIterator.hasNext())
        {
          Integer localInteger = (Integer)keyIterator.next();
          String str = XmlEscaper.escape((String)localHashMap.get(localInteger));
          // This is the only string here encoded explicitly as UTF-8, matching the declared
          // encoding.
          paramOutputStream.write(("<numFmt numFmtId=\"" + localInteger + "\" formatCode=\"" + str + "\"/>").getBytes("UTF-8"));
        }
        paramOutputStream.write("</numFmts>".getBytes());
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    writeFonts(paramOutputStream);
    writeFills(paramOutputStream);
    writeBorders(paramOutputStream);
    try
    {
      // A single fixed master format sits at index 0, so an xfId other than 0 has no target.
      paramOutputStream.write("<cellStyleXfs count=\"1\">".getBytes());
      paramOutputStream.write("<xf numFmtId=\"0\" ".getBytes());
      paramOutputStream.write("fontId=\"0\" ".getBytes());
      paramOutputStream.write("fillId=\"0\" ".getBytes());
      paramOutputStream.write("borderId=\"0\" ".getBytes());
      paramOutputStream.write("/>".getBytes());
      paramOutputStream.write("</cellStyleXfs>".getBytes());
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    writeCellXfs(paramOutputStream);
    WorkbookCallback callback = workbook;
    // cellStyles and dxfs are not built here. They are replayed from the round-trip store.
    if (((WorkbookCallback)callback).getRoundtripStore().hasCellStyles()) {
      writeParts(paramOutputStream, PartType.CELL_STYLES);
    }
    if (((WorkbookCallback)callback).getRoundtripStore().hasDifferentialFormats()) {
      writeParts(paramOutputStream, PartType.DIFFERENTIAL_FORMATS);
    }
    // The colors section is written only when this test holds.
    if (XPOIIndexedColors.a_2().a_3()) {
      writeIndexedColors(paramOutputStream);
    }
    WorkbookCallback workbookCallback = workbook;
    if (((WorkbookCallback)workbookCallback).getRoundtripStore().hasStyleSheetExtensions()) {
      // Extensions are looked up with the workbook's style sheet as their owner.
      writeParts(paramOutputStream, PartType.STYLE_SHEET_EXTENSIONS, ((WorkbookCallback)workbookCallback).getStyleSheet());
    }
    paramOutputStream.write("</styleSheet>".getBytes());
  }
}
