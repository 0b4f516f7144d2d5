package unnamed;

import android.graphics.Typeface;

import org.apache.poi.xssf.usermodel.XPOIFont;

/** Gives the typeface of a cell font. */
public class TypefaceSpanProvider {

    private final Object provider;

    /** provider: the document's typeface source; fonts are made by name when there is none. */
    public TypefaceSpanProvider(Object provider) {
        this.provider = provider;
    }

    public Typeface getTypeface(XPOIFont font) {
        int style = (font.bold ? Typeface.BOLD : 0) | (font.italic ? Typeface.ITALIC : 0);
        if (provider instanceof Typeface) {
            return Typeface.create((Typeface) provider, style);
        }
        return Typeface.create(font.name, style);
    }
}
