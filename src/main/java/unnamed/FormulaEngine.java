/*
 * Recursive-descent parser that computes the result during the same pass over the text when
 * compute is set. check runs the same grammar with compute off, so operators and functions return
 * placeholders and only syntax and function names are tested. Precedence from lowest is
 * comparison, '&', '+' and '-', '*' and '/', '^', then unary sign with postfix '%', then primary
 * items. References stay Area objects until an operator or function needs a value, which lets
 * functions walk whole ranges. Errors spread by being returned as soon as one is met. pos is the
 * one shared cursor, so each instance serves a single parse.
 */
package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Parses and computes cell formulas: numbers, text, TRUE/FALSE, cell and range references (also
 * on other sheets), the arithmetic, comparison and text operators, and the functions in
 * FUNCTIONS. Values are Double, String, Boolean, or an error text such as "#DIV/0!".
 */
public class FormulaEngine {

    /** The functions it computes. */
    public static final Set<String> FUNCTIONS = new HashSet<>(Arrays.asList("SUM", "AVERAGE", "MIN", "MAX", "COUNT",
            "COUNTA", "PRODUCT", "IF", "IFERROR", "AND", "OR", "NOT", "ABS", "ROUND", "ROUNDUP", "ROUNDDOWN", "INT",
            "MOD", "POWER", "SQRT", "PI", "CONCATENATE", "LEN", "UPPER", "LOWER", "LEFT", "RIGHT", "MID", "TRIM",
            "TODAY", "NOW", "DATE", "YEAR", "MONTH", "DAY", "SUMIF", "COUNTIF", "ISBLANK", "ISNUMBER", "ISTEXT"));

    /** A parse failure: a wrong function name or a broken formula. */
    public static class FormulaException extends RuntimeException {
        /**
         * True for an unknown name or function; evaluate then shows #NAME? instead of #VALUE!.
         */
        public final boolean unknownFunction;

        FormulaException(String message, boolean unknownFunction) {
            super(message);
            this.unknownFunction = unknownFunction;
        }
    }

    /** An error value, shown as its text. */
    public static final class ErrorValue {
        public final String text;

        ErrorValue(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Errors are told apart by type and text, not identity, since primary and evaluate also create
     * new ErrorValue objects.
     */
    static final ErrorValue DIV0 = new ErrorValue("#DIV/0!"), VALUE = new ErrorValue("#VALUE!"),
            REF = new ErrorValue("#REF!"), NUM = new ErrorValue("#NUM!"), NA = new ErrorValue("#N/A");

    /** The cells a reference covers. */
    private static final class Area {
        final int sheet, top, left, bottom, right;

        /**
         * Normalises the corners so top<=bottom and left<=right; for example, B5:A1 becomes rows
         * 0..4 and columns 0..1.
         */
        Area(int sheet, int top, int left, int bottom, int right) {
            this.sheet = sheet;
            this.top = Math.min(top, bottom);
            this.left = Math.min(left, right);
            this.bottom = Math.max(top, bottom);
            this.right = Math.max(left, right);
        }
    }

    private final Workbook workbook;
    private final int sheet;
    private final String text;
    /**
     * False for check: the workbook is not read, and every operator and function returns a
     * placeholder.
     */
    private final boolean compute;
    /**
     * Index of the next unread character of text; the parse methods advance it as they consume
     * input.
     */
    private int pos;

    private FormulaEngine(Workbook workbook, int sheet, String formula, boolean compute) {
        this.workbook = workbook;
        this.sheet = sheet;
        this.text = formula;
        this.compute = compute;
    }

    /** Computes a formula (without its leading '=') on a sheet of the workbook. */
    public static Object evaluate(Workbook workbook, int sheet, String formula) {
        try {
            FormulaEngine e = new FormulaEngine(workbook, sheet, formula, true);
            Object v = e.parseWhole();
            // A bare reference as the whole formula yields its single cell's value, or #VALUE! for
            // a range of more than one cell.
            return v instanceof Area ? e.single((Area) v) : v;
        } catch (FormulaException ex) {
            return ex.unknownFunction ? new ErrorValue("#NAME?") : VALUE;
        } catch (StackOverflowError ex) {
            return REF;
        }
    }

    /** Checks a formula's syntax and function names without computing it; throws when wrong. */
    public static void check(String formula) {
        // With no workbook, sheetOf returns 0 for every sheet name, so only the form of a sheet
        // reference is checked; parse failures escape as FormulaException.
        new FormulaEngine(null, 0, formula, false).parseWhole();
    }

    private Object parseWhole() {
        Object v = comparison();
        skipSpaces();
        // Text left after a complete expression, such as the ')' in "1)", is a syntax error.
        if (pos < text.length()) {
            throw new FormulaException("Unexpected '" + text.charAt(pos) + "'", false);
        }
        return v;
    }

    private void skipSpaces() {
        while (pos < text.length() && text.charAt(pos) == ' ') {
            pos++;
        }
    }

    /**
     * Only the space character is skipped, not tabs or line breaks.
     */
    private boolean eat(String op) {
        skipSpaces();
        if (text.startsWith(op, pos)) {
            pos += op.length();
            return true;
        }
        return false;
    }

    private Object comparison() {
        Object left = concat();
        while (true) {
            String op = null;
            // Two-character operators are tried first, so "<=" is not read as "<" followed by "=".
            for (String o : new String[] {"<>", "<=", ">=", "=", "<", ">"}) {
                if (eat(o)) {
                    op = o;
                    break;
                }
            }
            if (op == null) {
                return left;
            }
            Object right = concat();
            // Comparisons chain left to right: 1<2<3 first gives TRUE, then TRUE<3 is FALSE
            // because booleans rank above numbers.
            left = compute ? compare(value(left), value(right), op) : Boolean.TRUE;
        }
    }

    private Object concat() {
        Object left = additive();
        while (eat("&")) {
            Object right = additive();
            if (compute) {
                Object a = value(left), b = value(right);
                // The first error wins; otherwise both sides are joined as text, so "a"&TRUE gives
                // "aTRUE".
                left = a instanceof ErrorValue ? a : b instanceof ErrorValue ? b : text(a) + text(b);
            }
        }
        return left;
    }

    private Object additive() {
        Object left = term();
        while (true) {
            char op;
            if (eat("+")) {
                op = '+';
            } else if (eat("-")) {
                op = '-';
            } else {
                return left;
            }
            // Left-associative, so 1-2-3 is (1-2)-3 = -4.
            left = arithmetic(left, term(), op);
        }
    }

    private Object term() {
        Object left = power();
        while (true) {
            char op;
            if (eat("*")) {
                op = '*';
            } else if (eat("/")) {
                op = '/';
            } else {
                return left;
            }
            // Left-associative, so 8/2/2 is (8/2)/2 = 2.
            left = arithmetic(left, power(), op);
        }
    }

    private Object power() {
        Object left = unary();
        // '^' is left-associative, so 2^3^2 is (2^3)^2 = 64.
        while (eat("^")) {
            left = arithmetic(left, unary(), '^');
        }
        return left;
    }

    private Object unary() {
        // Unary minus binds tighter than '^' and is computed as 0 minus the operand, so -2^2 is
        // (-2)^2 = 4.
        if (eat("-")) {
            return arithmetic(0d, unary(), '-');
        }
        if (eat("+")) {
            return unary();
        }
        Object v = primary();
        // Each '%' divides by 100, so 50%% gives 0.005.
        while (eat("%")) {
            v = arithmetic(v, 100d, '/');
        }
        return v;
    }

    private Object arithmetic(Object left, Object right, char op) {
        if (!compute) {
            return 0d;
        }
        // Blanks count as 0, TRUE as 1, and numeric text is parsed, while other text becomes
        // #VALUE!; the left error wins over the right.
        Object a = number(value(left)), b = number(value(right));
        if (a instanceof ErrorValue) {
            return a;
        }
        if (b instanceof ErrorValue) {
            return b;
        }
        double x = (Double) a, y = (Double) b;
        switch (op) {
            case '+':
                return x + y;
            case '-':
                return x - y;
            case '*':
                return x * y;
            case '/':
                // Division by zero yields #DIV/0! instead of an infinite double.
                return y == 0 ? DIV0 : (Object) (x / y);
            default:
                double p = Math.pow(x, y);
                // Only '^' reaches this branch; results such as (-8)^0.5 (NaN) or 10^400
                // (infinite) become #NUM!.
                return Double.isNaN(p) || Double.isInfinite(p) ? NUM : (Object) p;
        }
    }

    private Object primary() {
        skipSpaces();
        if (pos >= text.length()) {
            throw new FormulaException("Formula ends too early", false);
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            Object v = comparison();
            if (!eat(")")) {
                throw new FormulaException("Missing ')'", false);
            }
            return v;
        }
        // Inside a string literal a doubled quote stands for one quote, so "a""b" reads as a"b.
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    throw new FormulaException("Missing '\"'", false);
                }
                char ch = text.charAt(pos++);
                if (ch == '"') {
                    if (pos < text.length() && text.charAt(pos) == '"') {
                        sb.append('"');
                        pos++;
                    } else {
                        return sb.toString();
                    }
                } else {
                    sb.append(ch);
                }
            }
        }
        // Only the listed error literals are read; a '#' matching none falls through to the final
        // "Unexpected" error.
        if (c == '#') {
            for (String err : new String[] {"#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A", "#NULL!"}) {
                if (text.startsWith(err, pos)) {
                    pos += err.length();
                    return new ErrorValue(err);
                }
            }
        }
        // Digits and dots are taken greedily, so "1.2.3" reaches parseDouble and fails as "Wrong
        // number".
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            // The exponent is taken only when digits follow the E and its optional sign; otherwise
            // pos returns to the E, leaving it unread.
            if (pos < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e')) {
                int save = pos++;
                if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                    pos++;
                }
                if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                        pos++;
                    }
                } else {
                    pos = save;
                }
            }
            try {
                return Double.parseDouble(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new FormulaException("Wrong number", false);
            }
        }
        int sheetIndex = sheet;
        if (c == '\'') {
            // The quoted name ends at the first "'!", so it may hold spaces.
            int end = text.indexOf("'!", pos + 1);
            if (end < 0) {
                throw new FormulaException("Wrong sheet name", false);
            }
            sheetIndex = sheetOf(text.substring(pos + 1, end));
            pos = end + 2;
            return reference(sheetIndex);
        }
        // A word may hold letters, digits, '$', '_' and '.'. It is read as a sheet name before
        // '!', a function before '(' (spaces allowed between), TRUE or FALSE, or else re-read as a
        // cell reference.
        if (Character.isLetter(c) || c == '$' || c == '_') {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "$_.".indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
            String word = text.substring(start, pos);
            if (pos < text.length() && text.charAt(pos) == '!') {
                pos++;
                return reference(sheetOf(word));
            }
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                // Upper-casing makes function names case-insensitive.
                return function(word.toUpperCase(Locale.ROOT));
            }
            if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE")) {
                return Boolean.valueOf(word.equalsIgnoreCase("TRUE"));
            }
            // Rewinding lets cellRef re-read the word by its own rules, so "A1" succeeds while
            // "Total" fails as an unknown name and evaluates to #NAME?.
            pos = start;
            return reference(sheet);
        }
        throw new FormulaException("Unexpected '" + c + "'", false);
    }

    /**
     * Names match ignoring case; an unknown name gives -1, which reference turns into #REF! after
     * still parsing the cell part.
     */
    private int sheetOf(String name) {
        if (workbook == null) {
            return 0;
        }
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            if (workbook.getSheetName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unreadable first cell counts as an unknown name (#NAME? in evaluate), while an unreadable
     * cell after ':' is a plain syntax error.
     */
    private Object reference(int sheetIndex) {
        int[] first = cellRef();
        if (first == null) {
            throw new FormulaException("Unknown name", true);
        }
        int[] last = first;
        if (eat(":")) {
            last = cellRef();
            if (last == null) {
                throw new FormulaException("Wrong range", false);
            }
        }
        if (sheetIndex < 0) {
            return REF;
        }
        return new Area(sheetIndex, first[0], first[1], last[0], last[1]);
    }

    /**
     * Reads an A1-style cell with an optional '$' before the column and before the row; it returns
     * {row, column} zero-based, or null with pos restored.
     */
    private int[] cellRef() {
        skipSpaces();
        int start = pos;
        if (pos < text.length() && text.charAt(pos) == '$') {
            pos++;
        }
        int letters = pos;
        while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
            pos++;
        }
        // One to three letters; more means the word is a name, not a column.
        if (pos == letters || pos - letters > 3) {
            pos = start;
            return null;
        }
        String column = text.substring(letters, pos);
        if (pos < text.length() && text.charAt(pos) == '$') {
            pos++;
        }
        int digits = pos;
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        // A letter, digit or '(' right after the row means a longer name, as in "A1B", so it is
        // not a cell.
        if (pos == digits || (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '('))) {
            pos = start;
            return null;
        }
        // Rows are 1-based in the text, so "A1" is row 0, and "A0" gives -1, which is rejected
        // below.
        int row = Integer.parseInt(text.substring(digits, pos)) - 1;
        int col = CellReferenceParser.columnIndex(column);
        if (row < 0 || row > CellRange.MAX_ROW_INDEX || col > CellRange.MAX_COLUMN_INDEX) {
            pos = start;
            return null;
        }
        return new int[] {row, col};
    }

    private Object function(String name) {
        if (!FUNCTIONS.contains(name)) {
            throw new FormulaException("Unknown function " + name, true);
        }
        List<Object> args = new ArrayList<>();
        // "()" gives no arguments; an empty slot, as in IF(A1,,2), is stored as null.
        if (!eat(")")) {
            do {
                skipSpaces();
                if (pos < text.length() && (text.charAt(pos) == ',' || text.charAt(pos) == ')')) {
                    args.add(null);
                } else {
                    args.add(comparison());
                }
            } while (eat(",") || eat(";"));
            if (!eat(")")) {
                throw new FormulaException("Missing ')'", false);
            }
        }
        return compute ? call(name, args) : 0d;
    }

    private Object call(String name, List<Object> args) {
        switch (name) {
            case "SUM":
            case "AVERAGE":
            case "MIN":
            case "MAX":
            case "COUNT":
            case "PRODUCT": {
                List<Double> numbers = new ArrayList<>();
                for (Object a : args) {
                    ErrorValue err = collectNumbers(a, numbers);
                    // COUNT skips errors and counts only numbers; the other aggregates return the
                    // first error of any argument.
                    if (err != null && !name.equals("COUNT")) {
                        return err;
                    }
                }
                return aggregate(name, numbers);
            }
            case "COUNTA": {
                double n = 0;
                for (Object a : args) {
                    for (Object v : values(a)) {
                        // Every value counts except blanks and empty text, so errors and FALSE
                        // count.
                        n += v == null || "".equals(v) ? 0 : 1;
                    }
                }
                return n;
            }
            case "SUMIF":
            case "COUNTIF":
                return conditional(name, args);
            case "IF": {
                Object test = bool(value(arg(args, 0)));
                if (test instanceof ErrorValue) {
                    return test;
                }
                // IF(TRUE,,x) gives TRUE and IF(FALSE,1) gives FALSE, while an empty else slot
                // gives a blank (null).
                Object chosen = (Boolean) test ? arg(args, 1) : args.size() > 2 ? arg(args, 2) : Boolean.FALSE;
                return chosen == null && (Boolean) test ? Boolean.TRUE : value(chosen);
            }
            case "IFERROR": {
                Object v = value(arg(args, 0));
                // The arguments are already computed during parsing; the fallback is only chosen
                // when the first is an error, and its own errors pass through.
                return v instanceof ErrorValue ? value(arg(args, 1)) : v;
            }
            case "AND":
            case "OR": {
                boolean and = name.equals("AND");
                boolean result = and;
                for (Object a : args) {
                    for (Object v : values(a)) {
                        // Text, and blank cells inside a range, are skipped, while a direct empty
                        // argument counts as FALSE through number(null)=0. When nothing is
                        // counted, AND gives TRUE and OR gives FALSE.
                        Object b = v instanceof String || (v == null && a instanceof Area) ? null : bool(v);
                        if (b instanceof ErrorValue) {
                            return b;
                        }
                        if (b != null) {
                            result = and ? result && (Boolean) b : result || (Boolean) b;
                        }
                    }
                }
                return result;
            }
            case "NOT": {
                Object b = bool(value(arg(args, 0)));
                return b instanceof ErrorValue ? b : (Object) !(Boolean) b;
            }
            case "PI":
                return Math.PI;
            case "TODAY":
                // Floored so TODAY is a whole day number, unlike NOW.
                return Math.floor(CellFormatter.toSerial(LocalDate.now().atStartOfDay()));
            case "NOW":
                return CellFormatter.toSerial(LocalDateTime.now());
            case "CONCATENATE": {
                StringBuilder sb = new StringBuilder();
                for (Object a : args) {
                    Object v = value(a);
                    if (v instanceof ErrorValue) {
                        return v;
                    }
                    sb.append(text(v));
                }
                return sb.toString();
            }
            case "LEN":
            case "UPPER":
            case "LOWER":
            case "TRIM":
            case "LEFT":
            case "RIGHT":
            case "MID":
                return textFunction(name, args);
            case "ISBLANK":
                // Only a null value is blank; an empty-text result is not.
                return value(arg(args, 0)) == null;
            case "ISNUMBER":
                return value(arg(args, 0)) instanceof Double;
            case "ISTEXT":
                return value(arg(args, 0)) instanceof String;
            default:
                return mathFunction(name, args);
        }
    }

    private Object mathFunction(String name, List<Object> args) {
        // Every argument is made a number first, so the first error or non-numeric text is
        // returned before the function runs; one-argument functions ignore extra arguments.
        double[] x = new double[args.size()];
        for (int i = 0; i < x.length; i++) {
            Object n = number(value(args.get(i)));
            if (n instanceof ErrorValue) {
                return n;
            }
            x[i] = (Double) n;
        }
        // Reached by a call with no arguments, as in ABS(), which gives #VALUE!; PI never gets
        // here.
        if (x.length == 0) {
            return VALUE;
        }
        switch (name) {
            case "ABS":
                return Math.abs(x[0]);
            case "INT":
                return Math.floor(x[0]);
            case "SQRT":
                return x[0] < 0 ? NUM : (Object) Math.sqrt(x[0]);
            case "ROUND":
            case "ROUNDUP":
            case "ROUNDDOWN": {
                // Digits default to 0. Rounding works on the magnitude and then restores the sign,
                // and the 1e-9 nudge absorbs binary error near the cut. For example,
                // ROUND(-1.25,1) scales to -12.5 and rounds 12.5 up to 13, giving -1.3;
                // ROUNDUP(1.25,1) gives 1.3 and ROUNDDOWN(1.25,1) gives 1.2.
                double scale = Math.pow(10, x.length > 1 ? x[1] : 0);
                double v = x[0] * scale;
                v = name.equals("ROUND") ? Math.signum(v) * Math.round(Math.abs(v) + 1e-9)
                        : name.equals("ROUNDUP") ? Math.signum(v) * Math.ceil(Math.abs(v) - 1e-9)
                        : Math.signum(v) * Math.floor(Math.abs(v) + 1e-9);
                return v / scale;
            }
            case "MOD":
                // Flooring gives the result the divisor's sign: MOD(-7,3) = -7 - 3*floor(-2.33) =
                // -7 + 9 = 2.
                return x.length < 2 ? VALUE : x[1] == 0 ? DIV0 : (Object) (x[0] - x[1] * Math.floor(x[0] / x[1]));
            case "POWER":
                // Shares the '^' path, so NaN or infinite powers become #NUM!.
                return x.length < 2 ? VALUE : arithmetic(x[0], x[1], '^');
            case "DATE":
                // Starts at January 1 of the year and adds months, then days, so overflow rolls
                // over. Month 13 becomes January of the next year, and day 0 becomes the last day
                // of the month before. Fractions are cut by the casts.
                return x.length < 3 ? VALUE
                        : (Object) CellFormatter.toSerial(LocalDate.of((int) x[0], 1, 1)
                                .plusMonths((long) x[1] - 1).plusDays((long) x[2] - 1).atStartOfDay());
            case "YEAR":
                // The serial is read through CellFormatter.toDateTime; DAY is the only function
                // left that reaches the default.
                return (double) CellFormatter.toDateTime(x[0]).getYear();
            case "MONTH":
                return (double) CellFormatter.toDateTime(x[0]).getMonthValue();
            default:
                return (double) CellFormatter.toDateTime(x[0]).getDayOfMonth();
        }
    }

    private Object textFunction(String name, List<Object> args) {
        // LEN, UPPER, LOWER and TRIM use only the text; LEFT, RIGHT and MID also read counts, and
        // LEFT and RIGHT default to 1 character.
        Object v = value(arg(args, 0));
        if (v instanceof ErrorValue) {
            return v;
        }
        String s = text(v);
        if (name.equals("LEN")) {
            return (double) s.length();
        }
        if (name.equals("UPPER")) {
            return s.toUpperCase(Locale.ROOT);
        }
        if (name.equals("LOWER")) {
            return s.toLowerCase(Locale.ROOT);
        }
        if (name.equals("TRIM")) {
            // TRIM strips both ends and collapses runs of spaces, so "  a   b " gives "a b".
            return s.trim().replaceAll(" +", " ");
        }
        Object n1 = args.size() > 1 ? number(value(args.get(1))) : (Object) 1d;
        if (n1 instanceof ErrorValue) {
            return n1;
        }
        // The int cast truncates fractional counts toward zero.
        int a = (int) (double) (Double) n1;
        if (name.equals("LEFT")) {
            // The count is clamped into 0..length, so LEFT("abc",5) is "abc" and a negative count
            // gives "".
            return s.substring(0, Math.max(0, Math.min(a, s.length())));
        }
        if (name.equals("RIGHT")) {
            // RIGHT("abc",2) starts at index 1, giving "bc"; a negative count gives "".
            return s.substring(Math.max(0, s.length() - Math.max(0, a)));
        }
        Object n2 = args.size() > 2 ? number(value(args.get(2))) : (Object) 0d;
        if (n2 instanceof ErrorValue) {
            return n2;
        }
        // MID's start is 1-based and raised to at least 1, and with no third argument the count is
        // 0, giving "". MID("abcdef",2,3) takes indexes 1 to 4: "bcd".
        int start = Math.max(1, a) - 1;
        int count = (int) (double) (Double) n2;
        return start >= s.length() ? "" : s.substring(start, Math.min(s.length(), start + Math.max(0, count)));
    }

    private Object conditional(String name, List<Object> args) {
        // Arguments are the tested values, the criterion, and optional values to sum. Cells are
        // paired by position, and without a third argument the tested cells themselves are summed.
        Object criterion = value(arg(args, 1));
        List<Object> tested = values(arg(args, 0));
        List<Object> summed = args.size() > 2 ? values(arg(args, 2)) : tested;
        double result = 0;
        for (int i = 0; i < tested.size(); i++) {
            if (matches(tested.get(i), criterion)) {
                if (name.equals("COUNTIF")) {
                    result++;
                } else if (i < summed.size() && summed.get(i) instanceof Double) {
                    result += (Double) summed.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Text may start with an operator, as in ">5" or "<>x", and the rest is compared as a number
     * when it parses, else as text ignoring case. Plain numeric text such as "5" matches the
     * number 5; anything else is compared with "=".
     */
    private boolean matches(Object v, Object criterion) {
        if (criterion instanceof String) {
            String c = (String) criterion;
            for (String op : new String[] {"<>", "<=", ">=", "=", "<", ">"}) {
                if (c.startsWith(op)) {
                    String rest = c.substring(op.length());
                    Object target;
                    try {
                        target = Double.parseDouble(rest);
                    } catch (NumberFormatException e) {
                        target = rest;
                    }
                    return Boolean.TRUE.equals(compare(v, target, op));
                }
            }
            if (v instanceof Double) {
                try {
                    return Boolean.TRUE.equals(compare(v, Double.parseDouble(c), "="));
                } catch (NumberFormatException e) {
                    // not a number: compared as text below
                }
            }
        }
        return Boolean.TRUE.equals(compare(v, criterion, "="));
    }

    /**
     * With no numbers, COUNT gives 0, AVERAGE #DIV/0! and the rest 0. MIN and MAX start from the
     * extreme doubles, so any number replaces them.
     */
    private Object aggregate(String name, List<Double> numbers) {
        if (name.equals("COUNT")) {
            return (double) numbers.size();
        }
        if (numbers.isEmpty()) {
            return name.equals("AVERAGE") ? DIV0 : (Object) 0d;
        }
        double r = name.equals("PRODUCT") ? 1 : name.equals("MIN") ? Double.MAX_VALUE
                : name.equals("MAX") ? -Double.MAX_VALUE : 0;
        for (double d : numbers) {
            r = name.equals("PRODUCT") ? r * d : name.equals("MIN") ? Math.min(r, d)
                    : name.equals("MAX") ? Math.max(r, d) : r + d;
        }
        return name.equals("AVERAGE") ? r / numbers.size() : r;
    }

    /**
     * A range contributes only its numeric cells and reports its first error. A direct argument is
     * converted, so "3" adds 3, TRUE adds 1 and an empty slot adds 0.
     */
    private ErrorValue collectNumbers(Object arg, List<Double> numbers) {
        if (arg instanceof Area) {
            ErrorValue first = null;
            for (Object v : values(arg)) {
                if (v instanceof ErrorValue && first == null) {
                    first = (ErrorValue) v;
                }
                if (v instanceof Double) {
                    numbers.add((Double) v);
                }
            }
            return first;
        }
        Object n = number(value(arg));
        if (n instanceof ErrorValue) {
            return (ErrorValue) n;
        }
        numbers.add((Double) n);
        return null;
    }

    /**
     * A missing argument reads as null, the same as an empty slot.
     */
    private static Object arg(List<Object> args, int i) {
        return i < args.size() ? args.get(i) : null;
    }

    /** The values of an argument: every cell of a range, or the one value. */
    private List<Object> values(Object arg) {
        List<Object> list = new ArrayList<>();
        if (arg instanceof Area) {
            Area a = (Area) arg;
            for (int r = a.top; r <= a.bottom; r++) {
                for (int c = a.left; c <= a.right; c++) {
                    // Cells are read row by row, left to right; SUMIF pairs tested and summed
                    // cells in this order.
                    list.add(workbook.getComputedValue(a.sheet, r, c));
                }
            }
        } else {
            list.add(value(arg));
        }
        return list;
    }

    /** A single value: a one-cell range gives its cell's value. */
    private Object value(Object v) {
        return v instanceof Area ? single((Area) v) : v;
    }

    private Object single(Area a) {
        // A range of more than one cell, where one value is needed, gives #VALUE!.
        return a.top == a.bottom && a.left == a.right ? workbook.getComputedValue(a.sheet, a.top, a.left) : VALUE;
    }

    /**
     * Blank is 0, TRUE 1 and FALSE 0; empty text is 0, other text is trimmed and parsed, and text
     * of only spaces or non-numbers gives #VALUE!. Numbers and errors pass through.
     */
    private static Object number(Object v) {
        if (v == null) {
            return 0d;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1d : 0d;
        }
        if (v instanceof String) {
            try {
                return ((String) v).isEmpty() ? 0d : Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return VALUE;
            }
        }
        return v;
    }

    /**
     * Any non-zero number is TRUE; text goes through number, so "0" is FALSE and "x" is #VALUE!.
     */
    private static Object bool(Object v) {
        if (v instanceof Boolean || v instanceof ErrorValue) {
            return v;
        }
        Object n = number(v);
        return n instanceof ErrorValue ? n : (Object) ((Double) n != 0);
    }

    /**
     * Numbers are formatted by CellFormatter.general, booleans as TRUE or FALSE, and blank as
     * empty text.
     */
    static String text(Object v) {
        return v == null ? "" : v instanceof Double ? CellFormatter.general((Double) v)
                : v instanceof Boolean ? ((Boolean) v ? "TRUE" : "FALSE") : v.toString();
    }

    /**
     * A blank side takes the other side's kind, empty text against text and 0 otherwise. Text
     * compares ignoring case. Mixed kinds order numbers below text below booleans, so "a">1 is
     * TRUE.
     */
    private static Object compare(Object a, Object b, String op) {
        if (a instanceof ErrorValue) {
            return a;
        }
        if (b instanceof ErrorValue) {
            return b;
        }
        int cmp;
        if (a == null) {
            a = b instanceof String ? "" : (Object) 0d;
        }
        if (b == null) {
            b = a instanceof String ? "" : (Object) 0d;
        }
        if (a instanceof Double && b instanceof Double) {
            cmp = Double.compare((Double) a, (Double) b);
        } else if (a instanceof String && b instanceof String) {
            cmp = ((String) a).compareToIgnoreCase((String) b);
        } else {
            cmp = Integer.compare(rank(a), rank(b));
        }
        switch (op) {
            case "=":
                return cmp == 0;
            case "<>":
                return cmp != 0;
            case "<":
                return cmp < 0;
            case ">":
                return cmp > 0;
            case "<=":
                return cmp <= 0;
            default:
                return cmp >= 0;
        }
    }

    /**
     * Errors never get here because compare returns them first; anything neither number nor text
     * ranks with booleans.
     */
    private static int rank(Object v) {
        return v instanceof Double ? 0 : v instanceof String ? 1 : 2;
    }
}
