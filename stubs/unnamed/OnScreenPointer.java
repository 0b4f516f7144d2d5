package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the device's on-screen pointer service (a maker's device job): it broadcasts a
 * pointer event at screen coordinates, as the service does when the user points at the screen.
 */
public class OnScreenPointer {

    public static void point(Context context, int x, int y) {
        context.sendBroadcast(new Intent(OspReceiver.ACTION_EVENT).putExtra("x", x).putExtra("y", y));
    }
}
