package unnamed;

import java.util.Locale;

/**
 * Reads and writes A1-style cell references. getRow and getColumn give 1-based numbers, 0 when
 * the text is no reference.
 */
public final class CellReferenceParser {

    private CellReferenceParser() {
    }

    /** The 1-based column of a reference such as "B12" (2), 0 when it is no reference. */
    public static int getColumn(String reference) {
        String[] parts = split(reference);
        return parts == null ? 0 : columnIndex(parts[0]) + 1;
    }

    /** The 1-based row of a reference such as "B12" (12), 0 when it is no reference. */
    public static int getRow(String reference) {
        String[] parts = split(reference);
        return parts == null ? 0 : Integer.parseInt(parts[1]);
    }

    /** The zero-based index of column letters: A 0, Z 25, AA 26. */
    public static int columnIndex(String letters) {
        int index = 0;
        for (char c : letters.toUpperCase(Locale.ROOT).toCharArray()) {
            index = index * 26 + (c - 'A' + 1);
        }
        return index - 1;
    }

    /** The letters of a zero-based column index: 0 A, 26 AA. */
    public static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    public static String toReference(int row, int column) {
        return columnName(column) + (row + 1);
    }

    private static String[] split(String reference) {
        if (reference == null) {
            return null;
        }
        String ref = reference.trim().replace("$", "");
        int i = 0;
        while (i < ref.length() && Character.isLetter(ref.charAt(i))) {
            i++;
        }
        if (i == 0 || i > 3 || i == ref.length()) {
            return null;
        }
        String digits = ref.substring(i);
        if (!digits.matches("[0-9]{1,7}") || Integer.parseInt(digits) == 0) {
            return null;
        }
        if (columnIndex(ref.substring(0, i)) > CellRange.MAX_COLUMN_INDEX
                || Integer.parseInt(digits) > CellRange.MAX_ROW_INDEX + 1) {
            return null;
        }
        return new String[] {ref.substring(0, i), digits};
    }
}
