package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The data a prompt dialog hands to its ResultReceiver with the choice made.
 */
public final class PromptResults {

    public static final String KEY_WHICH = "which";

    public static Bundle createResultBundle(Context context, int which) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_WHICH, which);
        return bundle;
    }
}
