package unnamed;

import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MxContentUrisTest {

    @Test
    public void fileUriIsWrappedAndUnwrapped() {
        Uri file = Uri.fromFile(new File("/sdcard/My docs/report #1.pdf"));
        Uri content = MxContentUris.buildContentUri(file, "report #1.pdf", "application/pdf");
        assertEquals("content", content.getScheme());
        assertEquals("com.lormelio.mx.am3", content.getAuthority());
        assertEquals("report #1.pdf", content.getLastPathSegment());
        assertEquals("application/pdf", content.getQueryParameter("MIME-TYPE"));
        assertEquals(file, MxContentUris.getTargetUri(Uri.parse(content.toString())));
    }

    @Test
    public void foreignOrEmptyUrisAreRefused() {
        for (String uri : new String[] { "content://media/external/1", "content://com.lormelio.mx.am3" }) {
            try {
                MxContentUris.getTargetUri(Uri.parse(uri));
                fail(uri);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
