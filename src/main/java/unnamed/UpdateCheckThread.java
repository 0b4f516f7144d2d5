package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;

import java.io.IOException;

/**
 * Asks the update server (QO_UPDATE_URL) for the latest release. Its answer has lines
 * "versionCode=N", "versionName=S" and "url=U". A newer release is offered for download; a manual
 * check also tells that the app is up to date. When the server can't be reached the user is told
 * (a toast for the check on start, a dialog for a manual one).
 */
public class UpdateCheckThread extends Thread {

    private final Activity activity;
    private final boolean manual;

    public UpdateCheckThread(Activity activity) {
        this(activity, false);
    }

    public UpdateCheckThread(Activity activity, boolean manual) {
        super("UpdateCheckThread");
        this.activity = activity;
        this.manual = manual;
    }

    private static String value(String answer, String key) {
        for (String line : answer.split("\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return "";
    }

    @Override
    public void run() {
        final String answer;
        try {
            answer = UrlUtils.fetch(activity.getString(ResourceHelper.getStringId("QO_UPDATE_URL"))
                    + UrlUtils.getUrlSuffix(activity));
        } catch (IOException e) {
            com.qo.logger.Log.error(e);
            activity.runOnUiThread(new ServerUpdateNotifier(activity, !manual));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int latest;
                int current;
                try {
                    latest = Integer.parseInt(value(answer, "versionCode"));
                    current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    com.qo.logger.Log.error(e);
                    new ServerUpdateNotifier(activity, !manual).run();
                    return;
                }
                if (latest > current) {
                    final String url = value(answer, "url");
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(ResourceHelper.getStringId("update_available"), value(answer, "versionName")))
                            .setPositiveButton(ResourceHelper.getStringId("update_download"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            })
                            .setNegativeButton(ResourceHelper.getStringId("update_later"), null).create().show();
                } else if (manual) {
                    Toast.makeText(activity, ResourceHelper.getStringId("no_update"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
