/*
 * Reads a default-appearance string of PDF text operators and keeps the text color, font name,
 * font size and line leading it sets. parse walks the commands from GraphicsParser one at a time,
 * and each recognised operator (rg, g, Tf or TL) overwrites the matching field, so the last
 * occurrence wins. The defaults in setDefaults are applied only when parsing throws. After a parse
 * that does not throw, the text color falls back to opaque black, but the other fields stay null
 * if their operator never appeared.
 */
package com.qo.android.am.pdflib.cpdf;

class DefaultAppearance
{

    private String fontName;
    private Float fontSize;
    /**
     * Holds the TL operand times 100, truncated, so "14 TL" stores 1400.
     */
    private Integer leading;
    private String parsedString;
    private PdfColor textColor;


    /**
     *  Fills in default values for any properties that are not set.
     */

    private void setDefaults()
    {
        if (textColor == null)
        {
            textColor = new PdfColor(0xFF000000);
        }

        // A zero size is treated as unset just like null, so "0 Tf" becomes 12 when defaults run.
        if ((fontSize == null) || (fontSize == 0.0f))
        {
            fontSize = 12.0f;
        }

        if (fontName == null)
        {
            fontName = "Helvetica";
        }

        if (leading == null)
        {
            leading = new Integer(0);
        }
    }


    /**
     *  Gets the font name for this instance.
     */

    String getFontName()
    {
        return fontName;
    }


    /**
     *  Gets the font size for this instance.
     */

    Float getFontSize()
    {
        return fontSize;
    }


    /**
     *  Gets the leading percent for this instance.
     */

    Integer getLeading()
    {
        return leading;
    }


    /**
     *  Gets the parsed / default string for this instance.
     */

    String getParsedString()
    {
        return parsedString;
    }


    /**
     *  Gets the text color for this instance.
     */

    PdfColor getTextColor()
    {
        return textColor;
    }


    /**
     *  Parses the specified string and loads the results into this instance.
     */

    void parse(String def)
    {
        // Stored before parsing so that getParsedString returns the input even when parsing fails.
        parsedString = def;

        try
        {
            GraphicsParser gp = new GraphicsParser(def);
            GraphicsCommand cmd = gp.getNextCommand();

            while (cmd != null)
            {
                String op = cmd.getOperation();

                if (op.equals("rg"))
                {
                    //  set color
                    double r, g, b;
                    Object operand;

                    // Operands are taken back starting from the last one, so blue is read first
                    // and red last, matching the "r g b rg" order.
                    operand = cmd.getPrevOperand();    //  blue
                    b = (operand instanceof Integer) ? (double) ((Integer) operand).intValue() :
                            ((Float) operand).floatValue();
                    operand = cmd.getPrevOperand();    //  green
                    g = (operand instanceof Integer) ? (double) ((Integer) operand).intValue() :
                            ((Float) operand).floatValue();
                    operand = cmd.getPrevOperand();    //  red
                    r = (operand instanceof Integer) ? (double) ((Integer) operand).intValue() :
                            ((Float) operand).floatValue();
                    textColor = new PdfColor(r, g, b);
                }
                else if (op.equals("g"))
                {
                    //  set a gray tone
                    Object operand = cmd.getPrevOperand();

                    // For example, gray 0.5 gives (int) 127.5 = 127, which is copied into all
                    // three channels as 0xFF7F7F7F.
                    int gray = (int) (((operand instanceof Integer) ? ((Integer) operand).intValue() :
                            ((Float) operand).floatValue()) * 255.0f);
                    textColor = new PdfColor(0xFF000000 | (gray << 16) | (gray << 8) | gray);
                }
                else if (op.equals("Tf"))
                {
                    //  set font size and name
                    Object operand = cmd.getPrevOperand();

                    // The size is the last operand of Tf and the font name is the operand before
                    // it.
                    fontSize = (operand instanceof Integer) ? ((Integer) operand).intValue() :
                            ((Float) operand).floatValue();

                    String nameOperand = (String) cmd.getPrevOperand();

                    // A name operand without a leading slash leaves fontName unchanged.
                    if (nameOperand.startsWith("/"))
                    {
                        fontName = nameOperand.substring(1);
                    }
                }
                else if (op.equals("TL"))
                {
                    //  leading
                    Object operand = cmd.getPrevOperand();

                    leading = (int) (((operand instanceof Integer) ? ((Integer) operand).intValue() :
                            ((Float) operand).floatValue()) * 100);
                }

                cmd = gp.getNextCommand();
            }

            if (textColor == null)
            {
                textColor = new PdfColor(0xFF000000);
            }
        }
        catch (Exception ex)
        {
            // Anything already parsed is kept, and only the properties that are still unset are
            // filled in.
            setDefaults();
        }
    }


}  //  end of class DefaultAppearance
