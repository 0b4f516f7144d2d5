/*
 * Accepts a phone-number match only if its range holds at least five digits, and stops scanning at
 * the fifth. Example: 12-34 has four digits and is rejected, while 12-345 passes.
 */
package unnamed;

import android.text.util.Linkify;

final class PhoneNumberFilter implements Linkify.MatchFilter {


    PhoneNumberFilter() {
    }

    public final boolean acceptMatch (CharSequence s, int start, int end) {
        int digitsFound = 0;
        boolean found = false;
        for (int i = start; i < end; i++) {
            if (Character.isDigit(s.charAt(i))) {
                digitsFound++;
                if (digitsFound >= 5) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

}
