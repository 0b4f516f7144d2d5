package unnamed;

import android.content.Intent;

import com.qo.android.quickcommon.OfficeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadOnlyModeTest {

    private static void open(Intent intent) {
        Robolectric.buildActivity(OfficeActivity.class, intent).create();
    }

    @Test
    public void editorOpenedReadOnlyIsReadOnly() {
        open(new Intent().putExtra("read-only", true));
        assertTrue(ReadOnlyMode.isReadOnly());
    }

    @Test
    public void editorOpenedPlainlyIsEditable() {
        open(new Intent().putExtra("read-only", true));
        open(new Intent());
        assertFalse(ReadOnlyMode.isReadOnly());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void largeScreenPassesTheDensityCheck() {
        assertTrue(ReadOnlyMode.isHighDensityScreen(RuntimeEnvironment.getApplication().getResources()));
    }
}
