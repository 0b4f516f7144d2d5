package unnamed;

/**
 * Applies the font settings the font tab changed (the fields left null stay as they are).
 */
public interface FontStyleListener {
    void apply(FontStyleSettings settings);
}
