package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qo.android.am.pdflib.app.RenderView;
import com.qo.android.am.pdflib.app.Utils;
import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.PdfActivity;

/**
 * The actions of the viewer's menu that are not about the document's content: about, help,
 * update, go to page, open and pin.
 */
public class MenuActions
{
    public static final int REQUEST_OPEN = 0x4f50;

    public final Context context;

    public MenuActions(Context context)
    {
        this.context = context;
    }

    public void showAbout()
    {
        new AlertDialog.Builder(context).setTitle(ResourceHelper.getStringId("cer_app_name"))
                .setMessage(context.getString(ResourceHelper.getStringId("about_text"), Utils.getAppVersionName(context)))
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), null).show();
    }

    /**
     * Opens the help pages, whose address is a setting.
     */
    public void showHelp()
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(ResourceHelper.getStringId("need_help_url")))));
    }

    /**
     * Asks the update server whether a newer version exists, as the file manager's menu does.
     */
    public void showUpdate(View view)
    {
        new UpdateCheckThread((Activity) context, true).start();
    }

    /**
     * Asks for a page number and shows that page of the viewer.
     */
    public static void showGoTo(Activity activity)
    {
        final RenderView rv = ((PdfActivity) activity).getRenderView();
        final EditText edit = new EditText(activity);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setText(Integer.toString(rv.getPageNum()));
        new AlertDialog.Builder(activity).setTitle(Utils.replace(activity, "cer_goto_page", "%1",
                Integer.toString(rv.getNumPages()))).setView(edit)
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), (dialog, which) -> {
                    int page;
                    try
                    {
                        page = Integer.parseInt(edit.getText().toString().trim());
                    }
                    catch (NumberFormatException e)
                    {
                        page = 0;
                    }
                    if (page >= 1 && page <= rv.getNumPages())
                        rv.gotoPage(page, null, false, false, true);
                    else
                        Toast.makeText(rv.getContext(), ResourceHelper.getStringId("cer_err_no_such_page"),
                                Toast.LENGTH_SHORT).show();
                }).setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), null).show();
    }

    /**
     * Lets the user pick another PDF; the activity gets it with REQUEST_OPEN.
     */
    public static void showOpen(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf")
                .addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_OPEN);
    }

    /**
     * Asks the launcher to pin a shortcut that opens the document with the app of package pkg.
     */
    public void pinDocument(Uri uri, String pkg, String name, String mime, String modified, Long size)
    {
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime).setPackage(pkg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, uri.toString()).setShortLabel(name)
                    .setLongLabel(name + " " + modified).setIntent(open).build();
            context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
        }
        else
        {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            context.sendBroadcast(install);
        }
    }
}
