package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Lists, for the test log, the resource names of the views shown in the window of the activity
 * last given to {@link #setActivity}.
 */
public class ViewLogUtils {

    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static Object getVisibleViews() {
        StringBuilder names = new StringBuilder();
        Activity current = activity.get();
        if (current != null) {
            collect(current.getWindow().getDecorView(), names);
        }
        return names.toString();
    }

    private static void collect(View view, StringBuilder names) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            try {
                names.append(view.getResources().getResourceEntryName(view.getId())).append(' ');
            } catch (Resources.NotFoundException e) {
                // a view with a generated id has no name
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
