/*
 * Checks that SpanCursor, stepped by assigning its public index, reads each span of a
 * QOSpannableStringBuilder with its current range and flags. It also checks that
 * SpanInfo.COMPARATOR orders the collected spans.
 */
package unnamed;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.qo.android.utils.QOSpannableStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SpanCursorTest {

    @Test
    public void spansOfTheBuilderAreReadAndOrdered() {
        QOSpannableStringBuilder text = new QOSpannableStringBuilder("0123456789");
        StyleSpan bold = new StyleSpan(1);
        UnderlineSpan under = new UnderlineSpan();
        text.setSpan(bold, 2, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(under, 2, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Inserting two characters at offset 0 shifts both spans by 2: bold goes from 2–9 to 4–11,
        // and underline from 2–5 to 4–7.
        text.insert(0, "ab");

        SpanCursor cursor = new SpanCursor(text);
        List<SpanInfo> infos = new ArrayList<>();
        // The builder holds exactly the two spans set above, so indexes 0 and 1 cover all of them.
        for (cursor.index = 0; cursor.index < 2; cursor.index++) {
            infos.add(new SpanInfo(cursor.getSpan(), cursor.getStart(), cursor.getEnd(), cursor.getFlags()));
        }
        // Both spans start at 4, and the sort is expected to put the underline, which ends at 7,
        // ahead of the bold, which ends at 11.
        Collections.sort(infos, SpanInfo.COMPARATOR);

        assertSame(under, infos.get(0).getSpan());
        assertEquals("[4, 7, " + Spanned.SPAN_INCLUSIVE_INCLUSIVE + "]",
                "[" + infos.get(0).getStart() + ", " + infos.get(0).getEnd() + ", " + infos.get(0).getFlags() + "]");
        assertSame(bold, infos.get(1).getSpan());
        assertEquals(4, infos.get(1).getStart());
        assertEquals(11, infos.get(1).getEnd());
    }
}
