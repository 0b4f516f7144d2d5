/*
 * Copies a slice of the request's stream to its Uri, through the content resolver for content Uris
 * and a plain file otherwise. It then shows a toast naming the outcome.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.menu.ExtMenuItemAction;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Carries out a save request and tells the user how it went.
 */
public class SaveResult
{
    private final SaveRequest request;

    SaveResult(SaveRequest request)
    {
        this.request = request;
    }

    /**
     * Writes the request's bytes to its Uri: as new content ("save as") or over the document.
     * False when nothing could be written.
     */
    public boolean save(boolean asContent)
    {
        Context ctx = ExtMenuItemAction.getContext(request.action);
        boolean ok = false;
        OutputStream out = null;
        try
        {
            if (request.stream == null)
                throw new IOException("nothing to save");
            // Mode "wt" opens the content for writing and truncates it, so a shorter document
            // leaves no old bytes behind.
            out = UriHelper.isContentUri(request.uri) ? ctx.getContentResolver().openOutputStream(request.uri, "wt")
                    : new FileOutputStream(new File(request.uri.getPath()));
            for (long s = request.startOffset; s > 0; )
            {
                long k = request.stream.skip(s);
                // skip may move zero bytes without the stream having ended. Reading one byte tells
                // the two cases apart, and at the end of the stream k = s ends the loop.
                if (k <= 0)
                    k = request.stream.read() < 0 ? s : 1;
                s -= k;
            }
            byte[] buf = new byte[8192];
            // A length of -1 means copying goes on until read returns no more bytes.
            int left = request.length < 0 ? Integer.MAX_VALUE : request.length;
            for (int n; left > 0 && (n = request.stream.read(buf, 0, Math.min(buf.length, left))) > 0; left -= n)
                out.write(buf, 0, n);
            out.close();
            ok = true;
        }
        catch (IOException | RuntimeException e)
        {
            // Any I/O or runtime failure, including a null stream, leaves ok false, so the failure
            // toast shows.
            Log.error("save: ", e);
        }
        finally
        {
            com.lormelio.mx.engine.IOUtils.closeSilently(out);
        }
        Toast.makeText(ctx, ResourceHelper.getStringId(ok ? (asContent ? "cer_saved_as" : "cer_saved")
                : "cer_err_operation_failed"), Toast.LENGTH_SHORT).show();
        return ok;
    }
}
