/*
 * One found link: its target URL and its start and end offsets in the text.
 */
package unnamed;

import java.util.Comparator;

final class LinkSpec {
    String url;
    
    int start;
    
    int end;
    
    LinkSpec() {
    }
    
    static final Comparator comparator = new LinkSpecComparator();
}
