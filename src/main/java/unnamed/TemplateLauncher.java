package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a document of some types: the app's start (LormelioDispatcher) shows the file manager
 * limited to those types (extra "filter") and opens the file picked there.
 */
public class TemplateLauncher {

    public static void show(Activity activity, java.util.ArrayList filter, Bundle extras, boolean splash, boolean firstLaunch) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), "com.qo.android.lormelio.LormelioDispatcher");
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putStringArrayListExtra("filter", filter);
        if (splash) {
            intent.putExtra("splash", true);
        }
        intent.putExtra("firstLaunch", firstLaunch);
        activity.startActivity(intent);
    }
}
