/*
 * Drives the find and replace bar. The constructor fills the panel from a layout, wires the
 * buttons and the search field's keys to listener objects, and enables the action buttons only
 * while the field holds text. findNext turns the text into a regex and compares it with lastRegex
 * to choose between starting a new search thread and stepping to the next match. Replacing runs in
 * a ReplaceController that shares the sheet's FindController, and its callbacks reset the search
 * state kept here.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.dialogs.ReplacePanel;
import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.search.ReplaceBarReplaceClickListener;
import com.qo.android.quicksheet.search.ReplaceBarReplaceAllClickListener;
import com.qo.android.quicksheet.search.ReplaceBarEnterKeyListener;
import com.qo.android.quicksheet.search.ReplaceBarSearchActionListener;
import com.qo.android.quicksheet.search.ReplaceBarFindClickListener;
import com.qo.android.quicksheet.search.ReplaceBarNextClickListener;
import com.qo.android.quicksheet.search.ReplaceBarFindNextClickListener;

/**
 * The find and replace bar above the sheet: Find marks the cells holding the text and goes to the
 * first, Next goes on, Replace changes the found cell and goes on, Replace all changes them all
 * as one step to undo; Enter finds.
 */
public class QSReplaceBar implements ReplaceController.ReplaceListener {

    public final ReplacePanel panel;
    public final EditText searchField;
    public final EditText replaceField;
    public final View findButton;
    public final View replaceButton;
    public final View.OnClickListener replaceListener;
    public final FindController findController;
    public final ReplaceController replaceController;
    final Quicksheet quicksheet;
    /**
     * Regex of the search last begun. It is null until a search begins, and again after close or a
     * replace, which makes the next findNext start a new search.
     */
    private String lastRegex;

    public QSReplaceBar(Quicksheet quicksheet) {
        this.quicksheet = quicksheet;
        panel = (ReplacePanel) quicksheet.findViewById(ResourceHelper.getViewId("replacePanel"));
        LayoutInflater.from(quicksheet).inflate(ResourceHelper.getLayoutId("qs_replace_bar"), panel);
        // The freshly filled panel starts hidden until open shows it.
        panel.close();
        findController = quicksheet.getSheetController().findController;
        replaceController = new ReplaceController(quicksheet.getSheetController(), findController);
        // Registering this bar lets the replace callbacks reset lastRegex and the find marks.
        replaceController.listener = this;
        searchField = (EditText) find("qs_replace_search_field");
        replaceField = (EditText) find("qs_replace_replace_field");
        findButton = find("qs_replace_find");
        replaceButton = find("qs_replace_replace");
        KeyboardHelper keyboard = KeyboardHelper.getInstance();
        replaceListener = new ReplaceBarReplaceClickListener(this, keyboard);
        searchField.setOnEditorActionListener(new ReplaceBarSearchActionListener(this, keyboard));
        searchField.setOnKeyListener(new ReplaceBarEnterKeyListener(this));
        findButton.setOnClickListener(new ReplaceBarFindClickListener(this, keyboard));
        find("qs_replace_next").setOnClickListener(new ReplaceBarNextClickListener(this, keyboard));
        find("qs_replace_find_next").setOnClickListener(new ReplaceBarFindNextClickListener(this, keyboard));
        replaceButton.setOnClickListener(replaceListener);
        find("qs_replace_replace_all").setOnClickListener(new ReplaceBarReplaceAllClickListener(this, keyboard));
        find("qs_replace_close").setOnClickListener(v -> close());
        // Keeps the enabled state in step with every edit, so an emptied field disables Find,
        // Replace and Replace all.
        searchField.addTextChangedListener((AfterTextChanged) text -> enableButtons());
        // Sets the initial state before any text change has fired.
        enableButtons();
    }

    private View find(String id) {
        return panel.findViewById(ResourceHelper.getViewId(id));
    }

    private void enableButtons() {
        boolean text = searchField.getText().length() > 0;
        findButton.setEnabled(text);
        replaceButton.setEnabled(text);
        find("qs_replace_replace_all").setEnabled(text);
    }

    /** Whether the bar is open. */
    public boolean isActive() {
        return panel.isOpen();
    }

    public void open() {
        panel.open();
        searchField.requestFocus();
    }

    /** Closes the bar; the find marks go. */
    public void close() {
        KeyboardHelper.hideKeyboard(searchField);
        panel.close();
        // Dropping lastRegex along with the marks means that pressing Find after reopening
        // searches again instead of stepping through old results.
        findController.clear();
        lastRegex = null;
        quicksheet.getSheetController().requestGridFocus();
    }

    /** A search starts: a cell edit under way ends first. */
    public void beginSearch() {
        quicksheet.getSheetController().inlineControl.stopEditing();
        // Recording the regex here is what lets a later findNext with unchanged text step on
        // instead of searching again.
        lastRegex = PatternUtils.toRegex(searchField.getText().toString());
        quicksheet.setStatusText(quicksheet.getString(ResourceHelper.getStringId("qs_find_searching")));
    }

    /** The next match; a text not searched for yet is found first. */
    public void findNext() {
        String text = searchField.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        String regex = PatternUtils.toRegex(text);
        // Example: pressing Find twice on "ab" runs one FindTask, then steps with
        // findController.findNext. Changing the text to "abc" differs from lastRegex and starts
        // over.
        if (!regex.equals(lastRegex)) {
            beginSearch();
            // While a search thread is still running, no second thread starts, even though
            // lastRegex already holds the new regex.
            if (!findController.isSearching) {
                new Thread(new FindTask(findController, regex), "Search Thread").start();
            }
        } else {
            findController.findNext();
        }
    }

    @Override
    public void onReplaceStarted(ReplaceController controller) {
        quicksheet.setStatusText(quicksheet.getString(ResourceHelper.getStringId("qs_find_searching")));
    }

    /** After replacing the cells differ: the next Find searches anew. */
    @Override
    public void onReplaceDone(int count) {
        lastRegex = null;
        findController.clear();
    }
}
