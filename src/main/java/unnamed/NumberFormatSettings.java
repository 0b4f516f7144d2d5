/*
 * Holds the dialog's choices as mutable public fields and converts them both ways: fromFormatCode
 * reads a code into a category and its parts, and toFormatCode writes the parts back as a code.
 * The category constants double as positions in the dialog's category list. numberCode,
 * withNegativeStyle and currencyCode are shared with the dialog, which uses them to render its
 * negative-style samples.
 */
package unnamed;

import java.util.Locale;

/**
 * What the number format dialog has chosen: a category, and its decimals, negative number style,
 * thousands separator, currency, or date or time code; gives the number format code of it.
 */
public class NumberFormatSettings {

    public static final int GENERAL = 0;
    public static final int NUMBER = 1;
    public static final int CURRENCY = 2;
    public static final int DATE = 3;
    public static final int TIME = 4;
    public static final int PERCENTAGE = 5;
    public static final int SCIENTIFIC = 6;
    public static final int TEXT = 7;

    public int category;
    /**
     * New settings default to 2 decimals; fromFormatCode resets this to 0 before counting the
     * zeros of a number code.
     */
    public int decimalPlaces = 2;
    /** 0 "-1.00", 1 red "1.00", 2 "(1.00)", 3 red "(1.00)". */
    public int negativeNumberStyle;
    public boolean useThousandsSeparator;
    /** The date or time code chosen. */
    public String formatCode = (String) DateTimeFormats.DATE_FORMATS.get(0);
    public String currencyName = "$";
    /**
     * Pairs with currencyName "$"; toFormatCode uses this code, while the dialog's negative list
     * looks the currency up by its name.
     */
    public String currencyFormatCode = "\"$\"";

    public void setCategory(int category) {
        this.category = category;
        // On a switch to DATE or TIME, formatCode is kept only when that category's list contains
        // it, otherwise it becomes the list's first code.
        if (category == DATE && !DateTimeFormats.DATE_FORMATS.contains(formatCode)) {
            formatCode = (String) DateTimeFormats.DATE_FORMATS.get(0);
        } else if (category == TIME && !DateTimeFormats.TIME_FORMATS.contains(formatCode)) {
            formatCode = (String) DateTimeFormats.TIME_FORMATS.get(0);
        }
    }

    /** The number part: digits, separator and decimals. */
    String numberCode(int decimals, boolean thousands) {
        // Example: 2 decimals with separator give "#,##0.00", and 0 decimals without give "0"; a
        // negative count adds no decimal part.
        StringBuilder code = new StringBuilder(thousands ? "#,##0" : "0");
        if (decimals > 0) {
            code.append('.');
            for (int i = 0; i < decimals; i++) {
                code.append('0');
            }
        }
        return code.toString();
    }

    /** A positive code with the negative style's second section. */
    static String withNegativeStyle(String positive, int style) {
        // Example: positive "0.00" gives "0.00;-0.00" for style 0, "0.00;[Red]0.00" for 1,
        // "0.00_);(0.00)" for 2 and "0.00_);[Red](0.00)" for 3; any other value takes the default
        // branch.
        switch (style) {
            case 1:
                return positive + ";[Red]" + positive;
            case 2:
                return positive + "_);(" + positive + ")";
            case 3:
                return positive + "_);[Red](" + positive + ")";
            default:
                return positive + ";-" + positive;
        }
    }

    /** The currency's symbol part of a code ("" for none). */
    String currencyCode(String code) {
        return code == null || code.equals(CurrencyFormat.NONE) ? "" : code;
    }

    /** The number format code of the settings. */
    public String toFormatCode() {
        switch (category) {
            case NUMBER:
                String number = numberCode(decimalPlaces, useThousandsSeparator);
                // Style 0 leaves a plain number as a single section, while a currency code always
                // gets a second section, ";-" for style 0.
                return negativeNumberStyle == 0 ? number : withNegativeStyle(number, negativeNumberStyle);
            case CURRENCY:
                return withNegativeStyle(currencyCode(currencyFormatCode) + numberCode(decimalPlaces, true),
                        negativeNumberStyle);
            case DATE:
            case TIME:
                return formatCode;
            // Percentage and scientific ignore the separator and the negative style; GENERAL and
            // any unknown category give "General".
            case PERCENTAGE:
                return numberCode(decimalPlaces, false) + "%";
            case SCIENTIFIC:
                return numberCode(decimalPlaces, false) + "E+00";
            case TEXT:
                return "@";
            default:
                return "General";
        }
    }

    /** Settings that give (about) the code: its category, decimals, separator, negatives, currency. */
    public static NumberFormatSettings fromFormatCode(String code) {
        NumberFormatSettings s = new NumberFormatSettings();
        // Null, empty and "General" in any case give the defaults, with category GENERAL.
        if (code == null || code.equalsIgnoreCase("General") || code.isEmpty()) {
            return s;
        }
        int kind = CellFormatter.getKind(code);
        if (kind == CellFormatter.KIND_TEXT) {
            s.category = TEXT;
            return s;
        }
        if (kind == CellFormatter.KIND_DATE || kind == CellFormatter.KIND_TIME) {
            // A code in the time list is TIME, otherwise a code in the date list is DATE,
            // otherwise the formatter's kind decides; formatCode keeps the code even when neither
            // list holds it.
            s.category = DateTimeFormats.TIME_FORMATS.contains(code) ? TIME
                    : DateTimeFormats.DATE_FORMATS.contains(code) ? DATE : kind == CellFormatter.KIND_TIME ? TIME : DATE;
            s.formatCode = code;
            return s;
        }
        String first = code.split(";")[0];
        // Strips quoted text, bracketed parts and each _ with the character after it. Example: the
        // first section "\"$\"#,##0.00_)" becomes "#,##0.00", whose two zeros after the dot give 2
        // decimals and whose comma sets the separator.
        String digits = first.replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]|_.", "");
        int dot = digits.indexOf('.');
        s.decimalPlaces = 0;
        if (dot >= 0) {
            // Only the zeros directly after the dot count, so "0.0#" gives 1 decimal.
            while (dot + 1 + s.decimalPlaces < digits.length() && digits.charAt(dot + 1 + s.decimalPlaces) == '0') {
                s.decimalPlaces++;
            }
        }
        s.useThousandsSeparator = digits.contains(",");
        String upper = code.toUpperCase(Locale.ROOT);
        if (digits.contains("%")) {
            s.category = PERCENTAGE;
        } else if (upper.contains("E+") || upper.contains("E-")) {
            s.category = SCIENTIFIC;
        } else {
            s.category = NUMBER;
            // The loop does not stop at a match, so when several currency codes prefix the
            // section, the last one in the map's order wins.
            for (CurrencyFormat currency : CurrencyFormat.all().values()) {
                if (!currency.formatCode.equals(CurrencyFormat.NONE) && first.startsWith(currency.formatCode)) {
                    s.category = CURRENCY;
                    s.currencyName = currency.name;
                    s.currencyFormatCode = currency.formatCode;
                }
            }
            boolean red = upper.contains("[RED]");
            // The style comes from the whole code: a parenthesis anywhere gives 2 or 3, and [Red]
            // in any case gives 1 or 3.
            boolean parens = code.contains("(");
            s.negativeNumberStyle = parens ? (red ? 3 : 2) : (red ? 1 : 0);
        }
        return s;
    }
}
