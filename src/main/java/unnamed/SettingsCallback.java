package unnamed;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.qo.android.dialogs.menu.ExtMenuItemAction;

/**
 * Takes the night mode the settings dialog chose (the result code its ResultClickListener sends):
 * applies it, keeps it for the menu actions created later, and tells the receiver (result code: the mode).
 */
public class SettingsCallback extends ResultReceiver
{
    private final ExtMenuItemAction action;
    private final ResultReceiver receiver;

    public SettingsCallback(ExtMenuItemAction action, ResultReceiver receiver)
    {
        super(null);
        this.action = action;
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        if (resultCode >= 0 && resultCode <= 2)
            onNightModeChosen(resultCode);
    }

    public void onNightModeChosen(int mode)
    {
        ExtMenuItemAction.setNightMode(mode);
        ExtSettings.applyNightMode(ExtMenuItemAction.getContext(action), mode);
        if (receiver != null)
            receiver.send(mode, null);
    }
}
