/*
 * Checks ClickArrayAdapter inside a ListView of three font names: a tap on a row must report its
 * position to the adapter's host and move the highlight to that row. A row counts as highlighted
 * when its background is anything other than a ColorDrawable, so a cleared row is one reset to a
 * plain colour background.
 */
package com.qo.android.quickcommon.toolbox;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qo.android.base.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A font list: the row tapped is highlighted and reported, the others cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickArrayAdapterTest {

    static boolean highlighted(View row) {
        return !(row.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void tappedRowIsHighlightedAndReportedOthersCleared() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ClickArrayAdapter adapter = new ClickArrayAdapter(activity, ResourceHelper.getLayoutId("qo_font_list_item"),
                new Object[] {"Arial", "Courier", "Times"});
        List<Integer> picked = new ArrayList<>();
        // The host receives each tapped position; the method reference records them in order.
        adapter.host = picked::add;
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idles the main looper so the list lays out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0), picked);
        assertTrue(highlighted(list.getChildAt(0)));
        assertFalse(highlighted(list.getChildAt(1)));

        // A second tap must both highlight row 2 and clear the highlight on row 0.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 2), picked);
        assertFalse(highlighted(list.getChildAt(0)));
        assertTrue(highlighted(list.getChildAt(2)));
        // Rows are FontListItem views, so the third one shows the third name passed to the
        // adapter.
        assertEquals("Times", ((FontListItem) list.getChildAt(2)).getText().toString());
    }
}
