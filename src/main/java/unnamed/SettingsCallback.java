package unnamed;

import android.os.ResultReceiver;

import com.qo.android.dialogs.menu.ExtMenuItemAction;

/**
 * Takes the night mode the settings dialog chose: applies it, keeps it for the menu actions
 * created later, and tells the receiver (result code: the mode).
 */
public class SettingsCallback
{
    private final ExtMenuItemAction action;
    private final ResultReceiver receiver;

    public SettingsCallback(ExtMenuItemAction action, ResultReceiver receiver)
    {
        this.action = action;
        this.receiver = receiver;
    }

    public void onNightModeChosen(int mode)
    {
        ExtMenuItemAction.setNightMode(mode);
        ExtSettings.applyNightMode(ExtMenuItemAction.getContext(action), mode);
        if (receiver != null)
            receiver.send(mode, null);
    }
}
