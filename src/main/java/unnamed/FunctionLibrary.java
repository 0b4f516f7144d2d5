/*
 * Builds the function picker's catalogue on the first getInstance call and keeps it in a static
 * field, so later calls share it and their context is not read. The raw resource is parsed into
 * FxFunction objects, which the constructor indexes three ways: by upper-cased name for
 * findFunction, by category in file order, and as one array sorted by name.
 */
package unnamed;

import android.content.Context;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The function catalogue of the function picker, read once from the raw resource qs_functions
 * (lines "category|name|syntax|description"): the functions by name and by category.
 */
public final class FunctionLibrary {

    private static FunctionLibrary instance;

    /** The name of the pseudo category of all functions. */
    public String allCategoryName = "All";
    public final FxFunction[] allFunctions;
    public final Map<String, FxFunction[]> functionsByCategory = new HashMap<>();
    public final FxCategory[] categories;
    private final Map<String, FxFunction> byName = new HashMap<>();

    private FunctionLibrary(List<FxFunction> functions) {
        // A LinkedHashMap keeps the categories in the order they first appear in the resource, and
        // each category's array keeps file order too.
        Map<String, List<FxFunction>> grouped = new LinkedHashMap<>();
        for (FxFunction f : functions) {
            // Keys are upper-cased with the root locale so lookups ignore case; of two functions
            // with the same name the later one wins here, while both stay in the lists.
            byName.put(f.name.toUpperCase(Locale.ROOT), f);
            grouped.computeIfAbsent(f.category, k -> new ArrayList<>()).add(f);
        }
        categories = new FxCategory[grouped.size()];
        int i = 0;
        for (Map.Entry<String, List<FxFunction>> e : grouped.entrySet()) {
            categories[i++] = new FxCategory(e.getKey());
            functionsByCategory.put(e.getKey(), e.getValue().toArray(new FxFunction[0]));
        }
        allFunctions = functions.toArray(new FxFunction[0]);
        // Sorted only after the category arrays are built, so only this array is in name order;
        // the comparison is case-sensitive.
        Arrays.sort(allFunctions, Comparator.comparing(f -> f.name));
    }

    public static synchronized FunctionLibrary getInstance(Context context) {
        if (instance == null) {
            instance = new FunctionLibrary(read(context));
        }
        return instance;
    }

    private static List<FxFunction> read(Context context) {
        List<FxFunction> functions = new ArrayList<>();
        int id = context.getResources().getIdentifier("qs_functions", "raw", context.getPackageName());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The limit of 4 leaves any further '|' inside the description; lines with fewer
                // fields are dropped, as are empty and '#' lines.
                String[] parts = line.split("\\|", 4);
                if (parts.length == 4) {
                    functions.add(new FxFunction(parts[1], parts[2], parts[3], parts[0]));
                }
            }
        } catch (IOException e) {
            com.qo.logger.Log.error(e);
        }
        return functions;
    }

    /** The function of a name (letter case aside), null when the catalogue has none. */
    public FxFunction findFunction(String name) {
        return name == null ? null : byName.get(name.toUpperCase(Locale.ROOT));
    }
}
