package unnamed;

/**
 * Takes the text typed in the edit dialog.
 */
public interface TextInputHandler {
    void setText(CharSequence text);
}
