/*
 * Turns URLs, email addresses and pattern matches in styled text into blue clickable spans.
 * linkify clears the old clickable spans, scans each space-separated word with the web and email
 * patterns through collectMatches, shifts the matches to whole-text offsets, drops overlaps in
 * removeOverlaps and applies the rest. linkifyPattern instead applies one pattern over the whole
 * text. Both paths add a scheme through prependSchemeIfMissing, and applyLinkSpan skips any range
 * that holds a subscript or superscript span.
 */
package unnamed;

import android.graphics.Color;
import android.text.Spannable;
import android.text.util.Linkify;

import com.qo.android.spans.QOClickableSpan;
import com.qo.android.spans.QOSubscriptSpan;
import com.qo.android.spans.QOSuperscriptSpan;
import com.qo.android.utils.QOSpannableStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkifyHelper {

    /**
     * Rejects a URL match that directly follows '@', so the domain of an email address is not also
     * linked as a web address.
     */
    private static Linkify.MatchFilter notAfterAtFilter = new NotAfterAtFilter();

    private static Linkify.MatchFilter phoneFilter = new PhoneNumberFilter();

    private static Linkify.TransformFilter urlTransform = new UrlTransform();

    private static final String prependSchemeIfMissing (String url, String[] prependSchemes) {
        boolean alreadyStartsWithScheme = false;
        for (int i = 0; i < prependSchemes.length; ++i) {
            if (url.regionMatches(true, 0, prependSchemes[i], 0, prependSchemes[i].length())) {
                alreadyStartsWithScheme = true;
            }
        }
        if (!alreadyStartsWithScheme) {
            url = prependSchemes[0] + url;
        }
        return url;
    }

    private static final void applyLinkSpan (String url, int start, int end, Spannable text) {
        QOSubscriptSpan[] subscriptSpans = text.getSpans(start, end, QOSubscriptSpan.class);
        QOSuperscriptSpan[] superscriptSpans = text.getSpans(start, end, QOSuperscriptSpan.class);
        // A range touching any subscript or superscript span gets no link. The exclusive flags
        // keep text typed at either edge out of the link.
        if (subscriptSpans.length <= 0 && superscriptSpans.length <= 0) {
            QOClickableSpan span = new QOClickableSpan(url);
            span.setColor(Color.BLUE);
            text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static final void removeOverlaps (ArrayList links) {
        // After sorting, the overlaps of a link sit next to it, so only neighbours are compared.
        // After a removal, i stays put so the new neighbour is checked as well.
        Collections.sort(links, LinkSpec.comparator);
        int len = links.size();
        int remove;
        int i = 0;
        while (i < len - 1) {
            LinkSpec a = (LinkSpec)links.get(i);
            LinkSpec b = (LinkSpec)links.get(i + 1);
            remove = -1;
            // Example: [0,10) and [5,8) drop the second link, which is contained in the first, and
            // [0,4) and [2,9) drop the first, which is shorter. Links of equal length that only
            // partly overlap are both kept.
            if ((a.start <= b.start) && (a.end > b.start)) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if ((a.end - a.start) > (b.end - b.start)) {
                    remove = i + 1;
                } else if ((a.end - a.start) < (b.end - b.start)) {
                    remove = i;
                }
                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    continue;
                }
            }
            i++;
        }
    }

    private static final void collectMatches (ArrayList links, CharSequence text, Pattern pattern, String[] schemes,
            Linkify.MatchFilter matchFilter) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // Offsets are relative to the text passed in, which in linkify is a single word.
            if (matchFilter != null && !matchFilter.acceptMatch(text, start, end)) {
                continue;
            }
            LinkSpec spec = new LinkSpec();
            spec.url = prependSchemeIfMissing(m.group(0), schemes);
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
    }

    public static final boolean linkifyPattern (Spannable s, Pattern pattern, String scheme) {
        boolean hasMatches = false;
        Matcher m = pattern.matcher(s);
        int start;
        // A null scheme becomes empty, and an empty prefix always matches, so nothing is
        // prepended. Other schemes are lowercased before the prefix check.
        if (scheme == null) {
            scheme = "";
        } else {
            scheme = scheme.toLowerCase();
        }
        while (m.find()) {
            start = m.start();
            int end = m.end();
            // A phone match glued to a preceding non-digit, non-space character starts past the next
            // space at or after it. If there is none, or it lies beyond the match, the method
            // returns false and leaves spans already applied in place.
            if (pattern == LinkPatterns.PHONE_NUMBER && start != 0
                && (!Character.isDigit(s.charAt(start - 1)) && !Character.isWhitespace(s.charAt(start - 1)))) {
                if (s.toString().indexOf(" ", start) == -1) {
                    return false;
                } else {
                    start = s.toString().indexOf(" ", start) + 1;
                    if (start >= end) {
                        return false;
                    }
                }
            }
            applyLinkSpan(prependSchemeIfMissing(m.group(0), new String[] { scheme }), start, end, s);
            // This is set for every match reached, even where applyLinkSpan added no span.
            hasMatches = true;
        }
        return hasMatches;
    }

    public static final boolean linkify (QOSpannableStringBuilder text) {
        boolean hasMatches = false;
        // Existing clickable spans are removed first, so running linkify again does not stack
        // links.
        QOClickableSpan[] spans = text.getSpans(0, text.length(), QOClickableSpan.class);
        for (int i = spans.length - 1; i >= 0; i--) {
            text.removeSpan(spans[i]);
        }
        ArrayList links = new ArrayList();
        String s = text.toString();
        ArrayList word_links = new ArrayList();
        int start;
        // Words are split on single spaces only. Two spaces in a row give an empty word, which the
        // length checks skip.
        int end = s.indexOf(' ', 0);
        start = 0;
        while (start < s.length()) {
            if (end == -1) {
                end = s.length();
            }
            String word = s.substring(start, end);
            // A word is tried as a URL only if it has 2 to 2082 characters and a dot, and as an
            // email address only if it has 2 to 319 characters and an at sign.
            if (end - start > 1 && end - start < 2083 && word.indexOf('.') != -1) {
                collectMatches(word_links, word, LinkPatterns.WEB_URL, new String[] { "http://", "https://" }, notAfterAtFilter);
            }
            if (end - start > 1 && end - start < 320 && word.indexOf('@') != -1) {
                collectMatches(word_links, word, LinkPatterns.EMAIL_ADDRESS, new String[] { "mailto:" }, null);
            }
            if (!word_links.isEmpty()) {
                Iterator it = word_links.iterator();
                while (it.hasNext()) {
                    LinkSpec link = (LinkSpec)it.next();
                    link.start += start;
                    link.end += start;
                    links.add(link);
                }
                word_links.clear();
            }
            start = end + 1;
            end = s.indexOf(' ', start);
        }
        // A URL match and an email match can cover the same characters, so overlaps are removed
        // before any span is applied.
        removeOverlaps(links);
        if (links.size() != 0) {
            hasMatches = true;
            Iterator it = links.iterator();
            while (it.hasNext()) {
                LinkSpec link = (LinkSpec)it.next();
                applyLinkSpan(link.url, link.start, link.end, text);
            }
        }
        return hasMatches;
    }

}
