package unnamed;

/** Puts text into the inline cell editor: a typed text, or a picked reference. */
public interface ReferenceListener {

    void setInlineText(CharSequence text);

    void replaceInlineText(CharSequence text);
}
