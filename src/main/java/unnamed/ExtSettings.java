package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.menu.ExtMenuItemAction;
import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.android.quickpoint.smtoolbox.ParagraphFormatTab;

/**
 * The viewer's settings: the night mode, which shows the document in negative colours. An instance
 * is the paragraph tab of the presentation editor's drag toolbox.
 */
public class ExtSettings
{
    public int paragraphTabId;
    public ParagraphFormatTab paragraphTab;

    public ExtSettings(Activity activity, BaseDragToolbox dragToolbox)
    {
        paragraphTab = new ParagraphFormatTab(activity);
        paragraphTabId = dragToolbox.addContent(paragraphTab.rootView);
    }

    private static int nightMode = ExtMenuItemAction.EXT_SETTINGS_MODE_NORMAL;

    /**
     * Draws the activity's content in negative colours for EXT_SETTINGS_MODE_NEGATIVE, and as it is
     * for the normal and positive modes.
     */
    public static void applyNightMode(Context context, int mode)
    {
        nightMode = mode;
        if (!(context instanceof Activity))
            return;
        View content = ((Activity) context).getWindow().getDecorView();
        if (mode == ExtMenuItemAction.EXT_SETTINGS_MODE_NEGATIVE)
        {
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] { -1, 0, 0, 0, 255, 0, -1, 0,
                    0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 })));
            content.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        else
            content.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Asks for the night mode; the callback gets the choice.
     */
    public static void requestSettings(Context context, final SettingsCallback callback)
    {
        String[] modes = { context.getString(ResourceHelper.getStringId("cer_night_mode_normal")),
                context.getString(ResourceHelper.getStringId("cer_night_mode_negative")),
                context.getString(ResourceHelper.getStringId("cer_night_mode_positive")) };
        new AlertDialog.Builder(context).setTitle(ResourceHelper.getStringId("cer_settings"))
                .setSingleChoiceItems(modes, nightMode, new ResultClickListener(context, callback)).show();
    }
}
