/*
 * Turns one cell's display text into a recorded Picture sized to the cell, or wider when the text
 * overflows. The text is drawn with a Paint built from the cell's font and the current zoom.
 * render reads the cell through the grid control, so setGridControl must be called first.
 * setGridView is optional; without a view, bold and italic are faked on the paint instead of
 * coming from a typeface.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;

import com.qo.android.quicksheet.QSCellGridControl;
import com.qo.android.quicksheet.QSSheetGridView;

import org.apache.poi.xssf.usermodel.XPOIFont;

/**
 * Records the text of a cell as it shows at the current zoom: its font, colour and alignment. A
 * text wider than its cell gives a wider picture, drawn over the next cells.
 */
public class CellDataManager {

    /**
     * Pixels of space kept between the text and each side edge of the cell.
     */
    private static final int PADDING = 3;
    private QSCellGridControl grid;
    private QSSheetGridView view;

    public void setGridControl(QSCellGridControl grid) {
        this.grid = grid;
    }

    public void setGridView(QSSheetGridView view) {
        this.view = view;
    }

    /** Records a cell's text; null for a cell that shows nothing. */
    public CellImage render(CellPosition position) {
        CellData cell = grid.getCellData(position);
        String text = cell.getDisplayText();
        // An empty display text gives null, not an empty picture, so callers must check for null.
        if (text.isEmpty()) {
            return null;
        }
        Paint paint = createPaint(cell);
        float textWidth = paint.measureText(text);
        // The width is clamped at 0 and the height at 1, because offsets of hidden rows or columns
        // can make these values zero or negative.
        int width = Math.max(cell.getWidth(), 0);
        int height = Math.max(cell.getHeight(), 1);
        CellFormat format = cell.getStyle().getCellFormat();
        CellValue value = cell.getCellValue();
        // Alignment code 2 centres the text and 3 puts it against the right edge. Any other code
        // puts it at the left padding. With no alignment in the format, numbers go right, booleans
        // centre and everything else goes left.
        int horizontal = format.hasHorizontalAlignment() ? format.getHorizontalAlignment() : 0;
        if (horizontal == 0) {
            horizontal = value != null && value.value instanceof Double ? 3 : value != null && value.value instanceof Boolean ? 2 : 1;
        }
        float x;
        int pictureWidth = width;
        // Text that does not fit ignores the alignment: it starts at the left padding and widens
        // the picture. For example, 100 px of text in a 64 px cell starts at x = 3 and gives a 106
        // px picture.
        if (textWidth + 2 * PADDING > width) {
            x = PADDING;
            pictureWidth = (int) (textWidth + 2 * PADDING);
        } else if (horizontal == 2) {
            x = (width - textWidth) / 2;
        } else if (horizontal == 3) {
            x = width - PADDING - textWidth;
        } else {
            x = PADDING;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        int vertical = format.getVerticalAlignment();
        // Code 0 puts the glyph tops 1 px below the cell top (ascent is negative), and 1 centres
        // the text. Anything else, including the default 2 for no alignment, puts the descent 1 px
        // above the bottom.
        float y = vertical == 0 ? -fm.ascent + 1 : vertical == 1 ? (height - fm.descent - fm.ascent) / 2 : height - fm.descent - 1;
        Picture picture = new Picture();
        // The width is kept at 1 or more, because width 0 is still possible here.
        Canvas canvas = picture.beginRecording(Math.max(pictureWidth, 1), height);
        canvas.drawText(text, x, y, paint);
        picture.endRecording();
        return new CellImage(picture);
    }

    private Paint createPaint(CellData cell) {
        XPOIFont font = cell.getStyle().getFont();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Missing or zero sizes fall back to 11 pt. The 4/3 factor turns points into pixels, so 11
        // pt at zoom 1 gives about 14.67 px.
        float points = font.size > 0 ? (float) font.size : 11;
        paint.setTextSize(points * 4f / 3f * grid.getZoomScale());
        if (view != null && view.getScrollController().typefaceSpans != null) {
            paint.setTypeface(view.getScrollController().typefaceSpans.getTypeface(font));
        } else {
            paint.setFakeBoldText(font.bold);
            paint.setTextSkewX(font.italic ? -0.25f : 0);
        }
        paint.setUnderlineText(font.underline != 0);
        paint.setStrikeThruText(font.strike);
        paint.setColor(font.color != null ? font.color.toArgb() : 0xFF000000);
        CellValue value = cell.getCellValue();
        if (value != null && value.value instanceof Double) {
            String code = cell.getStyle().getFormat();
            // A negative number whose format code contains "[Red]" anywhere is drawn red,
            // overriding the font colour.
            if (code.contains("[Red]") && (Double) value.value < 0) {
                paint.setColor(0xFFFF0000);
            }
        }
        return paint;
    }
}
