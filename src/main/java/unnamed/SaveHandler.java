package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qo.android.dialogs.menu.ExtMenuItemAction;

/**
 * Hands the messages of a save to the menu action on the UI thread.
 */
public class SaveHandler extends Handler
{
    private final ExtMenuItemAction action;

    public SaveHandler(ExtMenuItemAction action)
    {
        super(Looper.getMainLooper());
        this.action = action;
    }

    @Override
    public void handleMessage(Message msg)
    {
        action.handleCommonMessage(msg);
    }
}
