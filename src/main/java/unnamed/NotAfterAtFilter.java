/*
 * Accepts a match unless the character just before it is '@'; a match at offset 0 always passes.
 */
package unnamed;

import android.text.util.Linkify;

final class NotAfterAtFilter implements Linkify.MatchFilter {


    NotAfterAtFilter() {
    }

    public final boolean acceptMatch (CharSequence s, int start, int end) {
        return start == 0 || s.charAt(start - 1) != '@';
    }

}
