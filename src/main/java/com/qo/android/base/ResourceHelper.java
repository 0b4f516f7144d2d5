package com.qo.android.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the app's resource ids by name, so that code with no Context at hand can reach them.
 * MxApplication calls init at start. A name that is not found gives 0.
 */
public class ResourceHelper {

    private static Resources resources;
    private static String packageName;

    public static void init(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    private static int getId(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * Menus are inflated through the layout id as well, so a name not found among the layouts is
     * looked up among the menus.
     */
    public static int getLayoutId(String name) {
        int id = getId(name, "layout");
        return id != 0 ? id : getId(name, "menu");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getMenuItemId(String name) {
        return getId(name, "id");
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getColorId(String name) {
        return getId(name, "color");
    }

    public static int getStyleId(String name) {
        return getId(name, "style");
    }

    public static int getSystemStringId(String name) {
        return resources.getIdentifier(name, "string", "android");
    }
}
