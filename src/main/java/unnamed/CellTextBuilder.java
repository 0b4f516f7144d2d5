package unnamed;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import org.apache.poi.xssf.usermodel.XPOIFont;

/** The text of a cell with its font as spans, and its alignment. */
public class CellTextBuilder {

    private final CellData cell;

    public CellTextBuilder(CellData cell) {
        this.cell = cell;
    }

    /** The horizontal (0 general, 1 left, 2 center, 3 right) and vertical (0 top, 1 center, 2 bottom) alignment. */
    public short[] getAlignment() {
        if (cell == null) {
            return new short[] {0, 2};
        }
        CellFormat f = cell.getStyle().getCellFormat();
        return new short[] {f.getHorizontalAlignment(), f.getVerticalAlignment()};
    }

    /** The cell's shown text with its font; zoomed: sizes at the sheet's zoom. */
    public SpannableStringBuilder build(boolean zoomed) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        append(sb, cell != null ? cell.getDisplayText() : "", 0, 0, zoomed ? 1 : 0);
        return sb;
    }

    /** Appends a text and puts the cell's font spans from start to the end of the builder. */
    public void append(SpannableStringBuilder sb, CharSequence text, int start, int end, int flags) {
        sb.append(text);
        if (cell == null) {
            return;
        }
        XPOIFont font = cell.getStyle().getFont();
        int to = sb.length();
        int f = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
        sb.setSpan(new AbsoluteSizeSpan(Math.round(pointSize(font) * 4f / 3f * scale(flags))), start, to, f);
        int style = (font.bold ? android.graphics.Typeface.BOLD : 0) | (font.italic ? android.graphics.Typeface.ITALIC : 0);
        if (style != 0) {
            sb.setSpan(new StyleSpan(style), start, to, f);
        }
        if (font.underline != 0) {
            sb.setSpan(new UnderlineSpan(), start, to, f);
        }
        if (font.strike) {
            sb.setSpan(new StrikethroughSpan(), start, to, f);
        }
        if (font.color != null) {
            sb.setSpan(new ForegroundColorSpan(font.color.toArgb()), start, to, f);
        }
        if (font.name != null) {
            sb.setSpan(new TypefaceSpan(font.name), start, to, f);
        }
    }

    private float scale(int flags) {
        return flags != 0 && cell != null ? cellZoom() : 1f;
    }

    private float cellZoom() {
        return cell.getZoomScale();
    }

    private static float pointSize(XPOIFont font) {
        return font.size > 0 ? (float) font.size : 11f;
    }

    /** The width of the shown text at the sheet's zoom. */
    public float getTextWidth() {
        Paint paint = new Paint();
        XPOIFont font = cell.getStyle().getFont();
        paint.setTextSize(pointSize(font) * 4f / 3f * cellZoom());
        paint.setFakeBoldText(font.bold);
        return paint.measureText(cell.getDisplayText());
    }

    /** The indent before the text at the sheet's zoom (3 characters of 7 pixels per level). */
    public float getIndentWidth() {
        return cell.getStyle().getCellFormat().getIndent() * 3 * 7 * cellZoom();
    }
}
