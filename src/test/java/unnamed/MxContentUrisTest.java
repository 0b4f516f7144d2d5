package unnamed;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;

/** The round trip through MxContentProvider is ProvidersTest's; here the URIs it must refuse. */
@RunWith(RobolectricTestRunner.class)
public class MxContentUrisTest {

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
