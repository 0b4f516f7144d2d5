package unnamed;

import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

/**
 * One stored cell: its position, what was typed (a constant or a formula), the formula's last
 * result, and its style (a position in the workbook's cell format table).
 */
public class CellValue implements Cloneable {

    public static final int NUMBER = 0, STRING = 1, FORMULA = 2, BLANK = 3, BOOLEAN = 4, ERROR = 5;

    int row;
    int column;
    /** One of the type codes above. */
    public int type = BLANK;
    /** The constant, or the formula's last result: Double, String, Boolean or an error value. */
    public Object value;
    /** The formula without its leading '='; null for a constant. */
    public String formula;
    public int style;

    public CellValue(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getCellType() {
        return type;
    }

    /** The type of a formula's last result (or of the constant). */
    public int getCachedResultType() {
        return typeOf(value);
    }

    public CellStyle getStyle() {
        return new CellStyle(style);
    }

    /** The date of a number cell; throws IllegalStateException for other cells. */
    public Date getDate() {
        if (!(value instanceof Double)) {
            throw new IllegalStateException("Not a number cell");
        }
        return Date.from(CellFormatter.toDateTime((Double) value).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** The text to edit: "=" and the formula, or the constant as typed. */
    public String getInput() {
        if (formula != null) {
            return "=" + formula;
        }
        if (value instanceof Double && CellFormatter.getKind(getStyle().getFormat()) >= CellFormatter.KIND_DATE) {
            return getDisplayText();
        }
        return FormulaEngine.text(value);
    }

    /** The text the cell shows, its value under its number format. */
    public String getDisplayText() {
        return CellFormatter.getDefault().format(value, getStyle().getFormat());
    }

    /** Takes what was typed: a formula, a number, TRUE or FALSE, or text. */
    public void setInput(String text) {
        formula = null;
        if (text == null || text.isEmpty()) {
            value = null;
            type = BLANK;
        } else if (text.startsWith("=") && text.length() > 1) {
            formula = text.substring(1);
            type = FORMULA;
        } else if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
            value = Boolean.valueOf(text.toUpperCase(Locale.ROOT).equals("TRUE"));
            type = BOOLEAN;
        } else {
            Double number = parseNumber(text);
            value = number != null ? number : (Object) text;
            type = number != null ? NUMBER : STRING;
        }
    }

    static Double parseNumber(String text) {
        String t = text.trim();
        boolean percent = t.endsWith("%");
        if (percent) {
            t = t.substring(0, t.length() - 1);
        }
        if (!t.matches("[-+]?([0-9]{1,3}(,[0-9]{3})+|[0-9]*)(\\.[0-9]*)?([eE][-+]?[0-9]+)?") || !t.matches(".*[0-9].*")) {
            return null;
        }
        double d = Double.parseDouble(t.replace(",", ""));
        return percent ? d / 100 : d;
    }

    static int typeOf(Object v) {
        return v == null ? BLANK : v instanceof Double ? NUMBER : v instanceof Boolean ? BOOLEAN
                : v instanceof FormulaEngine.ErrorValue ? ERROR : STRING;
    }

    public CellValue copy() {
        try {
            return (CellValue) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy placed at another position. */
    public CellValue copyTo(int row, int column) {
        CellValue c = copy();
        c.row = row;
        c.column = column;
        return c;
    }
}
