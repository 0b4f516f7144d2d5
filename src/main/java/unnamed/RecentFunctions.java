package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.dialogs.fxbuilder.QSFormulaBuilderWindow;

/**
 * The function picker's recently picked functions: up to ten names, newest first, kept '|'-joined
 * in the preferences under "Recent_functions".
 */
public class RecentFunctions {

    public static final String KEY = "Recent_functions";

    public final SharedPreferences preferences;

    public RecentFunctions(QSFormulaBuilderWindow window, Quicksheet quicksheet) {
        preferences = quicksheet.getSharedPreferences("quicksheet_functions", Context.MODE_PRIVATE);
    }

    public String[] getRecentNames() {
        String stored = preferences.getString(KEY, "");
        return stored.isEmpty() ? new String[0] : stored.split("\\|");
    }

    public void clear() {
        preferences.edit().remove(KEY).commit();
    }
}
