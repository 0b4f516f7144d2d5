package unnamed;

/** Told when the text of a cell editor changes, or its edit is cancelled. */
public interface InlineTextListener {

    void onTextChanged(CharSequence text, int start, int before, int count);

    void cancelEdit();
}
