/*
 * Checks that ResultClickListener, set as an AlertDialog's click listener, forwards the click to a
 * ResultReceiver and dismisses the dialog. A list row is expected to send its index both as the
 * result code and under PromptResults.KEY_WHICH. A button is expected to send -1 with the button's
 * constant.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultClickListenerTest {

    /**
     * Both slots start at -9, a value that neither a row index nor a button constant takes, so a
     * result that never arrived fails the assertions.
     */
    private final int[] got = { -9, -9 };

    /**
     * With a null Handler, ResultReceiver calls onReceiveResult directly inside send, so got is
     * filled before the click call returns.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            got[0] = resultCode;
            got[1] = resultData.getInt(PromptResults.KEY_WHICH);
        }
    };

    private AlertDialog prompt(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Test
    public void choiceInPromptReachesReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        ResultClickListener listener = new ResultClickListener(context, receiver);
        AlertDialog dialog = prompt(new AlertDialog.Builder(context)
                .setItems(new CharSequence[] { "a", "b", "c" }, listener));
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, got[0]);
        assertEquals(2, got[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonOutsideTheRowsSendsMinusOne() {
        Context context = RuntimeEnvironment.getApplication();
        ResultClickListener listener = new ResultClickListener(context, receiver);
        AlertDialog dialog = prompt(new AlertDialog.Builder(context)
                .setItems(new CharSequence[] { "a", "b", "c" }, listener)
                .setNegativeButton("Cancel", listener));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click reaches the listener through a message on the main looper, so the
        // looper is idled before the results are read.
        ShadowLooper.idleMainLooper();
        assertEquals(-1, got[0]);
        // BUTTON_NEGATIVE is -2, so here the result code (-1) and "which" differ, unlike a row,
        // where both are 2.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, got[1]);
        assertFalse(dialog.isShowing());
    }
}
