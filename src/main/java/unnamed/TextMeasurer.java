package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.apache.poi.xssf.usermodel.XPOIFont;

/** Measures cell text: the width of a text in the sheet's default font, the height a cell's text needs. */
public final class TextMeasurer {

    /** A measured width in pixels. */
    public static final class Measure {
        public final int width;

        Measure(int width) {
            this.width = width;
        }
    }

    private TextMeasurer() {
    }

    /** The width of a text in the default cell font (11 points) on a context's screen. */
    public static Measure measure(String text, Context context) {
        Paint paint = new Paint();
        paint.setTextSize(11 * 4f / 3f * context.getResources().getDisplayMetrics().density);
        return new Measure((int) Math.ceil(paint.measureText(text == null ? "" : text)));
    }

    /**
     * The height a cell's text needs at 100 %, in twips (1/20 point): one line, or the wrapped
     * lines in the column's width when the cell wraps.
     */
    public static int measureHeight(CellData cell, SheetDocument document) {
        XPOIFont font = cell.getStyle().getFont();
        float points = font.size > 0 ? (float) font.size : 11f;
        TextPaint paint = new TextPaint();
        paint.setTextSize(points);
        paint.setFakeBoldText(font.bold);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent + 2;
        int lines = 1;
        if (cell.getStyle().getCellFormat().isWrapText()) {
            int widthPoints = (int) (document.getColumnWidth(cell.range.left) * 0.75f);
            StaticLayout layout = StaticLayout.Builder.obtain(cell.getDisplayText(), 0, cell.getDisplayText().length(),
                    paint, Math.max(widthPoints, 1)).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            lines = Math.max(layout.getLineCount(), 1);
        }
        return Math.round(lineHeight * lines * 20);
    }
}
