package unnamed;

import android.net.Uri;

import com.qo.android.dialogs.menu.ExtMenuItemAction;

import java.io.InputStream;

/**
 * What a save writes where: length bytes (-1: to the end) of the stream from startOffset, to the
 * Uri.
 */
public class SaveRequest
{
    final ExtMenuItemAction action;
    final Uri uri;
    final String mimeType;
    final int startOffset;
    final InputStream stream;
    final int length;

    public SaveRequest(ExtMenuItemAction action, Uri uri, String mimeType, int startOffset, InputStream stream,
            int length)
    {
        this.action = action;
        this.uri = uri;
        this.mimeType = mimeType;
        this.startOffset = startOffset;
        this.stream = stream;
        this.length = length;
    }
}
