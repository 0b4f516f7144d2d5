package unnamed;

import android.content.Context;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;
import com.qo.android.quicksheet.dragtoolbox.control.StrikeoutFormatFilter;
import com.qo.android.quicksheet.dragtoolbox.control.BoldFormatFilter;
import com.qo.android.quicksheet.dragtoolbox.control.ItalicFormatFilter;
import com.qo.android.quicksheet.dragtoolbox.control.UnderlineFormatFilter;

import org.apache.poi.xssf.usermodel.XPOIFont;

import java.util.Arrays;
import java.util.List;

/**
 * Fills the font tab from the selected cells: a toggle is on when every selected cell has its
 * attribute; the font name, size and colour are the active cell's. It also gives the name and
 * size buttons their pick lists.
 */
public class QSFontFormatTabViewIniter {

    static final List<String> FONT_NAMES = Arrays.asList("Arial", "Calibri", "Cambria", "Courier New",
            "Times New Roman", "Verdana");
    static final List<String> FONT_SIZES = Arrays.asList("8", "9", "10", "11", "12", "14", "16", "18", "20", "24",
            "28", "36", "48", "72");

    private final QSFontFormatTabView view;
    private final SheetDocument document;

    public QSFontFormatTabViewIniter(Context context, QSFontFormatTabView view, SheetDocument document) {
        this.view = view;
        this.document = document;
        view.fontNameButton.setOnClickListener(new QSFontFormatTabView.FontNameClickListener(view, FONT_NAMES));
        view.fontSizeButton.setOnClickListener(new QSFontFormatTabView.FontSizeClickListener(view, FONT_SIZES));
    }

    public String getDefaultFontSize() {
        return "11";
    }

    public String getDefaultFontName() {
        return "Calibri";
    }

    /** Reads the selection and posts the tab's new state to its view. */
    public void init() {
        view.post(read());
    }

    /** Reads the selection; the task it gives sets the tab to it. */
    public Runnable read() {
        List<CellPosition> cells = document.getCellSelectionList();
        boolean bold = all(cells, new BoldFormatFilter(this));
        boolean italic = all(cells, new ItalicFormatFilter(this));
        boolean underline = all(cells, new UnderlineFormatFilter(this));
        boolean strike = all(cells, new StrikeoutFormatFilter(this));
        XPOIFont font = document.getCellStyle().getFont();
        String name = font.name != null ? font.name : getDefaultFontName();
        String size = font.size > 0 ? CellFormatter.general(font.size) : getDefaultFontSize();
        int color = font.color != null ? font.color.toArgb() : 0xFF000000;
        int fill = document.getCellStyle().getFillColor();
        return () -> {
            view.boldButton.setChecked(bold);
            view.italicButton.setChecked(italic);
            view.underlineButton.setChecked(underline);
            view.strikeButton.setChecked(strike);
            view.fontNameButton.setText(name);
            view.fontSizeButton.setText(size);
            view.fontColorButton.setColor(color);
            view.highlightButton.setColor(fill);
        };
    }

    private boolean all(List<CellPosition> cells, CellFormatFilter filter) {
        if (cells.isEmpty()) {
            return false;
        }
        for (CellPosition p : cells) {
            if (!filter.matches(document.getCellData(p).getStyle().getCellFormat())) {
                return false;
            }
        }
        return true;
    }
}
