/*
 * Callbacks the font tab fires; all requests but the highlight colour change carry no arguments.
 */
package unnamed;

/** The font tab's requests. */
public interface FormatActionListener {

    void onBoldRequested();

    void onItalicRequested();

    void onUnderlineRequested();

    void onStrikeRequested();

    void onFontColorRequested();

    void onFontFaceRequested();

    void onFontSizeRequested();

    void onHighlightColorChanged(int red, int green, int blue);

    void onNoFillRequested();
}
