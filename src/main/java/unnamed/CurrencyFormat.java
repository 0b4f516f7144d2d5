package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A currency of the number format dialog: the name its list shows and the symbol's format code. */
public class CurrencyFormat {

    /** The list's entry for no symbol: its code is "No" too, as the list listener expects. */
    public static final String NONE = "No";

    public final String name;
    public final String formatCode;

    public CurrencyFormat(String name, String formatCode) {
        this.name = name;
        this.formatCode = formatCode;
    }

    /** The number format category the currency formats belong to. */
    public int getCategoryId() {
        return NumberFormatSettings.CURRENCY;
    }

    /** The currencies by name, in list order. */
    public static Map<String, CurrencyFormat> all() {
        Map<String, CurrencyFormat> map = new LinkedHashMap<>();
        String[][] list = {{NONE, NONE}, {"$", "\"$\""}, {"\u20ac", "[$\u20ac-2]"}, {"\u00a3", "[$\u00a3-809]"},
            {"\u00a5", "[$\u00a5-411]"}, {"\u20a9", "[$\u20a9-412]"}, {"CHF", "[$CHF-807] "}};
        for (String[] c : list) {
            map.put(c[0], new CurrencyFormat(c[0], c[1]));
        }
        return map;
    }
}
