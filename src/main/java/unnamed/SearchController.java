/*
 * Runs one case-insensitive text search over the editor's paragraphs and walks its matches. search
 * lowercases the query and each paragraph's text with the root locale, records each hit as a path
 * plus offset in matches, and selects the first. findNext and findPrevious wrap around that list,
 * and select turns an index into an editor selection as long as query. replace edits through the
 * editor and then searches again rather than adjusting stored offsets, while replaceAll rewrites
 * whole paragraphs and commits them in one editor call.
 */
package unnamed;

import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.xwpf.usermodel.XParagraph;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.EditorController;
import com.qo.android.quickword.Quickword;

/**
 * Finds text in the document (letter case aside): the matches in the order of the text, the
 * current one selected; replaces the current match or all of them, as undoable changes.
 */
public class SearchController {

    private final Quickword activity;
    private boolean searchMode;
    private String query;
    private final List<ElementPath> matches = new ArrayList<>();
    /**
     * Index into matches of the selected match; -1 means none, which every fresh search sets until
     * select runs.
     */
    private int current = -1;

    public SearchController(Quickword activity) {
        this.activity = activity;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public boolean isActive() {
        return searchMode;
    }

    public int getMatchCount() {
        return matches.size();
    }

    private EditorController editor() {
        return activity.getEditorController();
    }

    /** Finds every match and selects the first; tells the count. */
    public void search(String text) {
        query = text;
        matches.clear();
        current = -1;
        if (text != null && !text.isEmpty()) {
            String q = text.toLowerCase(Locale.ROOT);
            editor().forEachParagraph((path, p) -> {
                String t = p.getText().toLowerCase(Locale.ROOT);
                // Restarting after the whole hit keeps matches from overlapping: in "aaaa" with
                // "aa" the hits are 0 and 2, not 0, 1 and 2.
                for (int at = t.indexOf(q); at >= 0; at = t.indexOf(q, at + q.length())) {
                    matches.add(new ElementPath(path, at));
                }
            });
        }
        activity.onSearchResult(matches.size());
        if (matches.isEmpty()) {
            Toast.makeText(activity, activity.getString(ResourceHelper.getStringId("qw_not_found")),
                    Toast.LENGTH_SHORT).show();
        } else {
            select(0);
        }
    }

    /**
     * The selection ends at the match's offset moved on by query's length, so query must still
     * hold the text these matches were found for.
     */
    private void select(int index) {
        current = index;
        ElementPath at = matches.get(index);
        editor().getSelection().selectRange(at, new ElementPath(at, at.getOffset() + query.length()));
        editor().getView().ensureCursorVisible();
    }

    public void findNext() {
        if (!matches.isEmpty()) {
            select((current + 1) % matches.size());
        }
    }

    public void findPrevious() {
        if (!matches.isEmpty()) {
            // Adding the size before the modulo keeps the index non-negative: with 3 matches and
            // current 0 this gives (0 - 1 + 3) % 3 = 2, the last match.
            select((current - 1 + matches.size()) % matches.size());
        }
    }

    /** Replaces the current match of the text (the first, for a new text) and moves on to the next. */
    public void replace(String text, String replacement) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (current < 0 || !text.equalsIgnoreCase(query)) {
            search(text);
        }
        if (current < 0) {
            return;
        }
        // Index kept across the re-search: when the replacement holds no match, replacing match 1
        // of 3 leaves the old third match at index 1; replacing the last one falls back to the new
        // last through Math.min.
        int next = current;
        editor().insertText(replacement);
        search(text);
        if (!matches.isEmpty()) {
            select(Math.min(next, matches.size() - 1));
        }
    }

    /** Replaces every match, as one undoable change; tells how many. */
    public int replaceAll(String text, String replacement) {
        query = text;
        List<ElementPath> paths = new ArrayList<>();
        List<XParagraph> before = new ArrayList<>();
        List<XParagraph> after = new ArrayList<>();
        int[] count = {0};
        String q = text.toLowerCase(Locale.ROOT);
        editor().forEachParagraph((path, p) -> {
            XParagraph changed = p;
            String t = p.getText().toLowerCase(Locale.ROOT);
            // Scanning from the end splices later hits first, so earlier offsets found in t still
            // point at the same text in changed; the empty-query check ends the loop, since
            // lastIndexOf of an empty string never turns negative.
            for (int at = t.lastIndexOf(q); at >= 0 && !q.isEmpty(); at = t.lastIndexOf(q, at - q.length())) {
                changed = EditorController.splice(changed, at, at + q.length(), replacement, null);
                count[0]++;
            }
            if (changed != p) {
                paths.add(path);
                before.add(p);
                after.add(changed);
            }
        });
        if (!paths.isEmpty()) {
            editor().replaceParagraphs(paths, before, after);
        }
        matches.clear();
        current = -1;
        activity.onSearchResult(0);
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
        Toast.makeText(activity, activity.getString(ResourceHelper.getStringId("qw_replaced_n"), count[0]),
                Toast.LENGTH_SHORT).show();
        return count[0];
    }
}
