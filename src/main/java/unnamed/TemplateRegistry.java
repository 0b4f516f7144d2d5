/*
 * Keeps four static lists of extensions, one per app, which load reads from string-array
 * resources. The getters give the shared lists themselves and return null before load.
 * getSupportedTemplates does not use these lists; it gathers ZipUtils's extensions for each type
 * from TYPE_WORD to TYPE_PDF.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The file types each app of the suite opens (extensions, from the arrays *_templates), loaded
 * once. The supported ones are those the file manager can classify as documents.
 */
public class TemplateRegistry {

    private static ArrayList wordTemplates;
    private static ArrayList pointTemplates;
    private static ArrayList excelTemplates;
    private static ArrayList pdfTemplates;

    public static boolean needsLoading() {
        return wordTemplates == null;
    }

    private static ArrayList read(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier gives 0 for a missing array, and getStringArray then throws
        // Resources.NotFoundException. Copying into a new ArrayList makes the list changeable.
        int id = resources.getIdentifier(name, "array", context.getPackageName());
        return new ArrayList(Arrays.asList(resources.getStringArray(id)));
    }

    public static void load(TemplateListener listener) {
        Context context = listener.getContext();
        pointTemplates = read(context, "point_templates");
        excelTemplates = read(context, "excel_templates");
        pdfTemplates = read(context, "pdf_templates");
        // Word is read last, so needsLoading, which checks only wordTemplates, stays true if an
        // earlier read throws.
        wordTemplates = read(context, "word_templates");
    }

    public static ArrayList getWordTemplates() {
        return wordTemplates;
    }

    public static ArrayList getPointTemplates() {
        return pointTemplates;
    }

    public static ArrayList getExcelTemplates() {
        return excelTemplates;
    }

    public static ArrayList getPdfTemplates() {
        return pdfTemplates;
    }

    public static Collection getSupportedTemplates() {
        ArrayList supported = new ArrayList();
        // Takes every int from TYPE_WORD to TYPE_PDF inclusive; duplicate extensions are kept.
        for (int type = ZipUtils.TYPE_WORD; type <= ZipUtils.TYPE_PDF; type++) {
            supported.addAll(ZipUtils.getExtensions(type));
        }
        return supported;
    }
}
