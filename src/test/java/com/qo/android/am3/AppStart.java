/*
 * Runs the app's start inside Robolectric and prints what each screen shows, asserting nothing. It
 * builds the first intent from system properties, then repeats the same steps for each screen:
 * start the activity, drain the main looper, print the window's visible text, any dialogs still
 * showing and the latest toast. The next screen is whatever intent that activity started. The
 * chain ends after five screens, at a class absent from the classpath, or at an intent with no
 * component; putExtras and print serve only start.
 */
package com.qo.android.am3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the host's part only (what the launcher or am start does),
 * then what each screen shows. Not a test: run it by name, as the README says.
 *
 * System properties: start.activity (a class name; none: the manifest's launcher), start.extras
 * ("name=i:1,name=s:text,name=b:true,name=@string/res_name"), start.file and start.mime (a VIEW
 * intent for that file).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity");
        // getLaunchIntentForPackage yields null when the manifest declares no launcher activity,
        // hence the check below; an explicit class name sets the component directly, so the first
        // getComponent call in the loop has one to read.
        Intent intent = name == null || name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (intent == null) {
            System.out.println("No launcher activity in the manifest.");
            return;
        }
        String file = System.getProperty("start.file");
        if (file != null && !file.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW);
            // getAbsoluteFile turns a relative start.file into a full file URI; a missing
            // start.mime gives a null type, so only the data is set.
            intent.setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()), System.getProperty("start.mime"));
        }
        // The default "" splits into one empty piece with no '=', so no extras are added.
        putExtras(app, intent, System.getProperty("start.extras", ""));
        // The cap of five stops activities that keep starting one another from looping forever.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Class<? extends Activity> cls;
            try {
                // A named class that exists but is not an Activity makes asSubclass throw
                // ClassCastException, which is not caught here.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("=== " + intent.getComponent().getClassName() + " (not in this build) " + intent);
                break;
            }
            // setup() runs create, start, post-create, resume and makes the window visible; the
            // idle after it runs posted work, so views filled in later are printed too.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // "(finished)" marks an activity that called finish during setup, for instance one
            // that only forwards to the next screen.
            System.out.println("=== " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView());
            // getShownDialogs lists every dialog shown in this run, earlier screens' included;
            // isShowing skips the dismissed ones, but one still open prints again under a later
            // screen.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("--- dialog");
                    print(dialog.getWindow().getDecorView());
                }
            }
            // The latest toast is kept across screens, so an earlier screen's toast repeats under
            // each later one.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Only the first not-yet-read started intent is followed; any further starts by the
            // same activity are ignored.
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent without a component was left for the system to resolve, so it is printed
            // and ends the chain.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("--- intent to another app: " + intent);
                intent = null;
            }
        }
    }

    /**
     * Parses comma-separated name=value pairs, for example "n=i:3,f=b:true,t=hello" gives int 3,
     * boolean true and string "hello"; since the split on ',' comes first, no value can hold a
     * comma.
     */
    private static void putExtras(Context app, Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // Only the first '=' splits, so a value may itself contain '='.
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.startsWith("@")) {
                String[] ref = value.substring(1).split("/");
                // "@string/res_name" splits into ["string", "res_name"] and becomes the resource
                // id (0 if none); a value without '/' throws ArrayIndexOutOfBoundsException.
                intent.putExtra(key, app.getResources().getIdentifier(ref[1], ref[0], app.getPackageName()));
            } else if (value.startsWith("i:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(2)));
            } else if (value.startsWith("b:")) {
                // Boolean.parseBoolean gives false for anything but "true" in any case, while a
                // bad number after "i:" throws NumberFormatException.
                intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            } else {
                // The "s:" prefix lets a string begin with "i:", "b:" or "@" without being
                // converted.
                intent.putExtra(key, value.startsWith("s:") ? value.substring(2) : value);
            }
        }
    }

    /**
     * Depth-first, parent before children; an INVISIBLE or GONE view hides its whole subtree, and
     * buttons and edit fields print too since they extend TextView.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
