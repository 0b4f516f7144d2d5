/*
 * Formats a cell value as text using a spreadsheet format code. Booleans and other non-numbers are
 * handled directly. Numbers pick the code section for their sign, then getKind routes them to the
 * General, date/time or decimal formatter. The decimal formatter splits a section into a literal
 * prefix, a DecimalFormat pattern and a literal suffix. The date formatter reads the section as
 * runs of letters over the LocalDateTime that toDateTime gives. The shared instance keeps no
 * state.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.util.Locale;

/**
 * Turns cell values into the text a number format code shows: General, fixed decimals, thousands
 * separators, percent, scientific, currency and literal parts, and dates and times from the
 * serial day numbers spreadsheets store.
 */
public class CellFormatter {

    /** Format kinds, as the date and time pickers tell them apart. */
    public static final int KIND_NUMBER = 0;
    public static final int KIND_TEXT = 1;
    public static final int KIND_DATE = 4;
    public static final int KIND_TIME = 5;

    private static final CellFormatter DEFAULT = new CellFormatter();
    /**
     * Serial day 0; serial 1.5 is 1899-12-31 at 12:00.
     */
    private static final LocalDateTime EPOCH = LocalDateTime.of(1899, 12, 30, 0, 0);

    public static CellFormatter getDefault() {
        return DEFAULT;
    }

    /** The text of a cell value (Double, Boolean, String or error text) under a format code. */
    public String format(Object value, String code) {
        if (value == null) {
            return "";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        // Strings and error texts pass through unchanged, whatever the code.
        if (!(value instanceof Double)) {
            return value.toString();
        }
        return formatNumber((Double) value, code == null ? "General" : code);
    }

    public String formatNumber(double number, String code) {
        String[] sections = splitSections(code);
        String section = sections[0];
        boolean negative = number < 0;
        // A second section, when present and not empty, formats negatives and gets the absolute
        // value, so any sign has to come from its literals. A third section formats exact zeros.
        if (negative && sections.length > 1 && !sections[1].isEmpty()) {
            section = sections[1];
            number = -number;
        } else if (number == 0 && sections.length > 2 && !sections[2].isEmpty()) {
            section = sections[2];
        }
        // Colour tags are removed, since CellDataManager reads them from the raw code. A currency
        // tag such as [$X-409] becomes the quoted literal "X".
        section = section.replaceAll("\\[(Red|Black|Blue|Green|White|Yellow|Cyan|Magenta|Color\\d+)\\]", "")
                .replaceAll("\\[\\$([^\\]-]*)(-[0-9A-Fa-f]+)?\\]", "\"$1\"");
        if (section.equalsIgnoreCase("General") || section.isEmpty()) {
            return general(number);
        }
        // A text section (@) shows a number as General.
        int kind = getKind(section);
        if (kind == KIND_DATE || kind == KIND_TIME) {
            return formatDate(number, section);
        }
        if (kind == KIND_TEXT) {
            return general(number);
        }
        return formatDecimal(number, section);
    }

    /** The kind of a format code: date, time, text or number. */
    public static int getKind(String code) {
        if (code == null) {
            return KIND_NUMBER;
        }
        // Only the first section counts, with quoted text, escaped characters and bracket tags
        // removed, and letters lowercased.
        String plain = stripLiterals(splitSections(code)[0]).replaceAll("\\[[^\\]]*\\]", "").toLowerCase(Locale.ROOT);
        if (plain.equals("@")) {
            return KIND_TEXT;
        }
        // d, y or a run of three or more m means a date; otherwise h or s means a time. "mm:ss" is
        // a time, and "mmm d" is a date.
        boolean date = plain.matches(".*[dy].*") || plain.matches(".*m{3,}.*");
        boolean time = plain.matches(".*[hs].*");
        if (date) {
            return KIND_DATE;
        }
        if (time) {
            return KIND_TIME;
        }
        // A lone m with no digit placeholders counts as a date. For example, "[h]:mm" loses its
        // bracket and gives ":mm", which is a date, so it still goes to formatDate.
        return plain.matches(".*m.*") && !plain.matches(".*[0#].*") ? KIND_DATE : KIND_NUMBER;
    }

    /** The date and time of a serial day number. */
    public static LocalDateTime toDateTime(double serial) {
        // The time is rounded to the nearest millisecond before it is added to the epoch.
        long millis = Math.round(serial * 86400000d);
        return EPOCH.plus(java.time.Duration.ofMillis(millis));
    }

    /** The serial day number of a date and time. */
    public static double toSerial(LocalDateTime time) {
        return java.time.Duration.between(EPOCH, time).toMillis() / 86400000d;
    }

    static String general(double number) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return "#NUM!";
        }
        // Whole numbers below 1e15 print with no decimal point, and 0 prints as "0".
        if (number == Math.rint(number) && Math.abs(number) < 1e15) {
            return Long.toString((long) number);
        }
        double abs = Math.abs(number);
        // Very large or very small values use scientific form with an explicit exponent sign.
        // 1e-10 gives "1E-10", and 1.23456789e20 gives "1.23457E+20".
        if (abs >= 1e11 || abs < 1e-9) {
            return new DecimalFormat("0.#####E0", DecimalFormatSymbols.getInstance(Locale.US)).format(number)
                    .replace("E", "E+").replace("E+-", "E-");
        }
        // Otherwise the value is rounded to 10 significant digits and trailing zeros are dropped,
        // so 1/3 gives "0.3333333333".
        BigDecimal bd = new BigDecimal(number).round(new java.math.MathContext(10, RoundingMode.HALF_UP));
        return bd.stripTrailingZeros().toPlainString();
    }

    private String formatDecimal(double number, String section) {
        StringBuilder prefix = new StringBuilder();
        StringBuilder suffix = new StringBuilder();
        StringBuilder pattern = new StringBuilder();
        boolean inNumber = false;
        boolean afterNumber = false;
        int i = 0;
        while (i < section.length()) {
            char c = section.charAt(i);
            String literal = null;
            // A quote with no closing quote makes the rest of the section literal.
            if (c == '"') {
                int end = section.indexOf('"', i + 1);
                end = end < 0 ? section.length() : end;
                literal = section.substring(i + 1, end);
                i = end + 1;
            } else if (c == '\\' && i + 1 < section.length()) {
                literal = String.valueOf(section.charAt(i + 1));
                i += 2;
            } else if (c == '_' && i + 1 < section.length()) {
                literal = " ";
                i += 2;
            } else if (c == '*' && i + 1 < section.length()) {
                i += 2;
                continue;
            } else if (c == '%' || "0#?,.Ee+-%".indexOf(c) >= 0 && !afterNumber || (inNumber && "0#?,.Ee+-".indexOf(c) >= 0)) {
                if (c == '%') {
                    // Each % multiplies by 100 and shows as a literal on the side where it
                    // appears. With "0%", 0.25 gives "25%".
                    number *= 100;
                    (inNumber ? suffix : prefix).append('%');
                    if (inNumber) {
                        afterNumber = true;
                    }
                } else if ((c == '-' || c == '+') && !inNumber) {
                    // A sign before any digit placeholder is literal prefix text.
                    prefix.append(c);
                } else {
                    pattern.append(c == '?' ? '#' : c);
                    inNumber = true;
                }
                i++;
                continue;
            } else {
                literal = String.valueOf(c);
                i++;
            }
            // The first literal after the number closes it; everything after that goes to the
            // suffix.
            if (inNumber) {
                afterNumber = true;
                suffix.append(literal);
            } else {
                prefix.append(literal);
            }
        }
        String p = pattern.toString();
        // Each trailing comma divides by 1000. "0.0," shows 1234567 as "1234.6".
        while (p.endsWith(",")) {
            number /= 1000;
            p = p.substring(0, p.length() - 1);
        }
        String body;
        if (p.isEmpty()) {
            body = "";
        } else {
            // DecimalFormat has no exponent sign in its patterns, so the sign is removed here and
            // a "+" is added back to positive exponents. "0.00E+00" shows 12345 as "1.23E+04".
            p = p.replace("E-", "E").replace("e-", "E").replace("E+", "E").replace("e+", "E");
            DecimalFormat df = new DecimalFormat(p, DecimalFormatSymbols.getInstance(Locale.US));
            df.setRoundingMode(RoundingMode.HALF_UP);
            body = df.format(number);
            if (p.contains("E") && !body.contains("E-")) {
                body = body.replace("E", "E+");
            }
        }
        // "(#,##0.00)" as the negative section shows -1234.5 as "(1,234.50)".
        return prefix + body + suffix;
    }

    private String formatDate(double serial, String section) {
        LocalDateTime t = toDateTime(serial);
        // Any AM/PM in the section switches every hour field to the 12-hour clock.
        boolean ampm = section.toUpperCase(Locale.ROOT).contains("AM/PM");
        StringBuilder out = new StringBuilder();
        String lower = section.toLowerCase(Locale.ROOT);
        int i = 0;
        boolean lastWasHour = false;
        while (i < section.length()) {
            char c = lower.charAt(i);
            int run = 1;
            // Runs of the same letter are counted case-insensitively, so "MM" and "mm" are both
            // two-letter runs.
            while (i + run < section.length() && lower.charAt(i + run) == c) {
                run++;
            }
            if (section.charAt(i) == '"') {
                int end = section.indexOf('"', i + 1);
                end = end < 0 ? section.length() : end;
                out.append(section, i + 1, end);
                i = end + 1;
                continue;
            }
            if (section.charAt(i) == '\\' && i + 1 < section.length()) {
                out.append(section.charAt(i + 1));
                i += 2;
                continue;
            }
            if (lower.startsWith("am/pm", i)) {
                out.append(t.getHour() < 12 ? "AM" : "PM");
                i += 5;
                continue;
            }
            // Elapsed tags count the whole serial, not the time of day. With serial 1.25, [h]
            // gives 30 and [m] gives 1800.
            if (c == '[') {
                int end = section.indexOf(']', i);
                String inner = lower.substring(i + 1, end < 0 ? section.length() : end);
                if (inner.startsWith("h")) {
                    out.append((long) Math.floor(serial * 24));
                } else if (inner.startsWith("m")) {
                    out.append((long) Math.floor(serial * 1440));
                } else if (inner.startsWith("s")) {
                    out.append(Math.round(serial * 86400));
                }
                lastWasHour = inner.startsWith("h");
                i = end < 0 ? section.length() : end + 1;
                continue;
            }
            switch (c) {
                case 'y':
                    // One or two y give a two-digit year; three or more give the full year.
                    out.append(run <= 2 ? String.format("%02d", t.getYear() % 100) : String.valueOf(t.getYear()));
                    break;
                case 'd':
                    if (run == 1) {
                        out.append(t.getDayOfMonth());
                    } else if (run == 2) {
                        out.append(String.format("%02d", t.getDayOfMonth()));
                    } else {
                        // Three d give the short weekday name and four or more the full name,
                        // always in US English.
                        String day = t.getDayOfWeek().getDisplayName(run == 3 ? java.time.format.TextStyle.SHORT
                                : java.time.format.TextStyle.FULL, Locale.US);
                        out.append(day);
                    }
                    break;
                case 'm':
                    // An m run of up to two is minutes when it comes after an hour or when the
                    // next letters start with s. Otherwise it is the month. "h:mm" gives minutes,
                    // and "mm/dd" gives the month.
                    boolean minute = lastWasHour || lower.substring(i + run).replaceAll("[^a-z]", "").startsWith("s");
                    if (minute && run <= 2) {
                        out.append(run == 1 ? String.valueOf(t.getMinute()) : String.format("%02d", t.getMinute()));
                    } else if (run == 1) {
                        out.append(t.getMonthValue());
                    } else if (run == 2) {
                        out.append(String.format("%02d", t.getMonthValue()));
                    } else {
                        out.append(t.getMonth().getDisplayName(run == 3 ? java.time.format.TextStyle.SHORT
                                : java.time.format.TextStyle.FULL, Locale.US));
                    }
                    break;
                case 'h':
                    int hour = t.getHour();
                    if (ampm) {
                        // In 12-hour mode, hours 0 and 12 both show as 12, so 18:00 becomes 6.
                        hour = hour % 12 == 0 ? 12 : hour % 12;
                    }
                    out.append(run == 1 ? String.valueOf(hour) : String.format("%02d", hour));
                    break;
                case 's':
                    out.append(run == 1 ? String.valueOf(t.getSecond()) : String.format("%02d", t.getSecond()));
                    break;
                default:
                    // Any other run, such as ":", "/", "." or digits, is copied as it stands.
                    out.append(section, i, i + run);
            }
            // Colons and spaces do not reset the hour flag. That lets "h:mm" and "h mm" read their
            // m as minutes.
            if (c != ':' && c != ' ') {
                lastWasHour = c == 'h';
            }
            i += run;
        }
        return out.toString();
    }

    /**
     * Semicolons inside quotes do not split. The result always has at least one section, possibly
     * empty.
     */
    private static String[] splitSections(String code) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ';' && !quoted) {
                parts.add(code.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(code.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Removes quoted text and every backslash-escaped character, so their letters cannot change
     * the kind.
     */
    private static String stripLiterals(String code) {
        return code.replaceAll("\"[^\"]*\"", "").replaceAll("\\\\.", "");
    }
}
