package unnamed;

/** Told of the formula bar's edits. */
public interface TextEditListener {

    void onTextChanged(CharSequence text, int start, int before, int count);

    void cancelEdit();

    void resetText();

    void onEditFinished();
}
