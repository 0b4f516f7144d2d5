package unnamed;

import android.content.Context;
import android.view.View;

/** What holds the function picker: a window by its anchor on large screens, else a dialog. */
public abstract class FxBuilderContainer {

    public final Context context;

    protected FxBuilderContainer(Context context) {
        this.context = context;
    }

    public abstract void setContent(View content);

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();
}
