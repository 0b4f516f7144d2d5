package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filemanager.LormelioFileManager;

/**
 * The splash shown over the file manager at the app's start; it goes by itself after SHOW_TIME,
 * or at a tap.
 */
public class SplashScreen {

    private static final long SHOW_TIME = 2000;

    public final Dialog dialog;

    public SplashScreen(LormelioFileManager manager) {
        dialog = new AlertDialog.Builder(manager)
                .setIcon(ResourceHelper.getDrawableId("qo"))
                .setTitle(ResourceHelper.getStringId("app_name1"))
                .setMessage(ResourceHelper.getStringId("splash_text"))
                .create();
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, SHOW_TIME);
    }
}
