package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The activity that asks TemplateRegistry to load: the registry reads its lists through it.
 */
public class TemplateListener {

    private final Activity activity;

    public TemplateListener(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }
}
