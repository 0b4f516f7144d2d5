/*
 * Checks LinkifyHelper on QOSpannableStringBuilder text. Web and mail addresses should gain
 * QOClickableSpan links with http: and mailto: URLs, and a second run should add no spans. Text
 * with no address should get false back and keep only its own spans, and text under a superscript
 * span should stay unlinked. The phone pattern with a "TEL:" prefix should link the number. Each
 * link is read back through linked() so that the covered text and the URL are compared together.
 */
package unnamed;

import android.text.Spanned;
import android.text.style.StyleSpan;

import com.qo.android.spans.QOClickableSpan;
import com.qo.android.spans.QOSuperscriptSpan;
import com.qo.android.utils.QOSpannableStringBuilder;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkifyHelperTest {

    private static String linked(Spanned text, QOClickableSpan span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + " -> " + span.getURL();
    }

    @Test
    public void webAndMailAddressesBecomeLinksOnce() {
        QOSpannableStringBuilder text = new QOSpannableStringBuilder("See www.example.com and write to ann@mail.org today");
        assertTrue(LinkifyHelper.linkify(text));
        // The second call is still expected to return true, yet the count below stays 2, so
        // linking an already linked address must not stack a second span.
        assertTrue(LinkifyHelper.linkify(text));
        QOClickableSpan[] links = text.getSpans(0, text.length(), QOClickableSpan.class);
        // A TreeSet sorts the rendered links, so the comparison does not depend on the order
        // getSpans returns them in.
        Set<String> found = new TreeSet<>();
        for (QOClickableSpan link : links) {
            found.add(linked(text, link));
        }
        assertEquals("[ann@mail.org -> mailto:ann@mail.org, www.example.com -> http://www.example.com]", found.toString());
        assertEquals(2, links.length);
    }

    @Test
    public void textWithoutAddressesIsLeftAsItIs() {
        QOSpannableStringBuilder text = new QOSpannableStringBuilder("nothing to see here");
        StyleSpan bold = new StyleSpan(1);
        text.setSpan(bold, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assertFalse(LinkifyHelper.linkify(text));
        Object[] spans = text.getSpans(0, text.length(), Object.class);
        assertEquals(1, spans.length);
        assertSame(bold, spans[0]);
    }

    @Test
    public void superscriptTextGetsNoLink() {
        QOSpannableStringBuilder text = new QOSpannableStringBuilder("note www.example.com");
        text.setSpan(new QOSuperscriptSpan(), 5, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LinkifyHelper.linkify(text);
        assertEquals(0, text.getSpans(0, text.length(), QOClickableSpan.class).length);
    }

    @Test
    public void phoneNumberAfterASpaceIsLinked() {
        QOSpannableStringBuilder text = new QOSpannableStringBuilder("Call 555-1234 now");
        assertTrue(LinkifyHelper.linkifyPattern(text, LinkPatterns.PHONE_NUMBER, "TEL:"));
        QOClickableSpan[] links = text.getSpans(0, text.length(), QOClickableSpan.class);
        assertEquals(1, links.length);
        // The prefix is passed as "TEL:" but is expected back lower-cased in the URL.
        assertEquals("555-1234 -> tel:555-1234", linked(text, links[0]));
    }
}
