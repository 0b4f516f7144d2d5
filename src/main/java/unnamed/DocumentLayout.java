package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.qo.android.quickword.PageControl;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XFootnote;
import org.apache.poi.xwpf.usermodel.XHeaderFooter;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;
import org.apache.poi.xwpf.usermodel.XTextBox;

/**
 * Lays the document's blocks out in lines and table cells, plainly, and draws them: the base of
 * the page view's two layouts. Coordinates are those of the content, in pixels at the zoom.
 */
public abstract class DocumentLayout {

    /** A line of a paragraph: characters start to end, at (x, y). */
    public static class Line {
        public XParagraph paragraph;
        /** The paragraph's path at offset 0; null for lines of footnotes, headers, footers, text boxes. */
        public ElementPath path;
        public int start;
        public int end;
        public float x;
        public float y;
        public float height;
        /** The outermost table the line stands in, or null. */
        public TableBox table;
        float[] widths;

        public float xOf(int offset) {
            float at = x;
            for (int i = start; i < Math.min(offset, end); i++) {
                at += widths[i];
            }
            return at;
        }
    }

    /** A table's box; only the outermost tables scroll on their own. */
    public static class TableBox {
        public int index = -1;
        public float x;
        public float y;
        public float width;
        public float height;
        public float scrollX;
        public int maxScrollX;
        final List<float[]> cells = new ArrayList<>();

        public int getMaxScrollX() {
            return maxScrollX;
        }
    }

    private static final float GAP = 6;
    private static final float PAD = 4;

    protected final PageControl view;
    protected final float density;
    protected float zoom = 1;
    public final List<Line> lines = new ArrayList<>();
    public final List<TableBox> tables = new ArrayList<>();
    public float width;
    public float height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TableBox outerTable;

    protected DocumentLayout(PageControl view) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
    }

    /** The width the lines wrap at. */
    protected abstract float wrapWidth(WordDocument document);

    /** Whether the outermost tables keep their own width and scroll on their own. */
    protected abstract boolean tablesScroll();

    public void layout(WordDocument document, float zoom) {
        this.zoom = zoom;
        lines.clear();
        tables.clear();
        float wrap = wrapWidth(document);
        width = wrap;
        XHeaderFooter header = document.getHeaderFooter("header");
        height = layoutBlocks(document, 0, header == null ? 0 : layoutBlocks(header, 0, 0, wrap) + GAP * 2, wrap);
        boolean first = true;
        for (XFootnote note : document.footnotes) {
            if ((note.getType() == null || "normal".equals(note.getType())) && note.getBlockCount() > 0) {
                height += first ? GAP * 2 : 0;
                first = false;
                height = layoutBlocks(note, 0, height, wrap);
            }
        }
        XHeaderFooter footer = document.getHeaderFooter("footer");
        if (footer != null) {
            height = layoutBlocks(footer, 0, height + GAP * 2, wrap);
        }
    }

    /** Lays out a collection's blocks; those of the body get their paths. */
    private float layoutBlocks(XBlockCollection blocks, float x, float y, float wrap) {
        return layoutBlocks(blocks, null, 0, 0, x, y, wrap);
    }

    /** The blocks of the body, or of the cell (row, column) of the table at tablePath. */
    private float layoutBlocks(XBlockCollection blocks, ElementPath tablePath, int row, int column, float x,
            float y, float wrap) {
        for (int i = 0; i < blocks.getBlockCount(); i++) {
            XPOIBlock block = blocks.getBlock(i);
            ElementPath path = tablePath != null ? tablePath.inCell(row, column, i, 0)
                    : blocks instanceof WordDocument ? new ElementPath(i, 0) : null;
            if (block instanceof XParagraph) {
                y = layoutParagraph((XParagraph) block, path, x, y, wrap);
            } else if (block instanceof TableElement) {
                y = layoutTable((TableElement) block, path, x, y, wrap);
            }
        }
        return y;
    }

    /** The paint for a run: its face, style, size and colour. */
    public Paint paintFor(XCharacterRun run) {
        XCharacterProperties p = run.getProps();
        int size = p != null && p.getSize() > 0 ? p.getSize() : 22;
        paint.setTextSize(size / 2f * density * zoom * 4 / 3);
        int style = (p != null && p.isBold() ? Typeface.BOLD : 0) | (p != null && p.isItalic() ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(p != null ? p.getStringFontName() : null, style));
        paint.setUnderlineText(p != null && p.getUnderline() != null);
        paint.setStrikeThruText(p != null && p.isStrike());
        paint.setColor(Color.BLACK);
        if (p != null && p.getColor() != null && p.getColor().matches("[0-9A-Fa-f]{6}")) {
            paint.setColor(0xFF000000 | Integer.parseInt(p.getColor(), 16));
        }
        if (p != null && p.getVertAlign() != null && !"baseline".equals(p.getVertAlign())) {
            paint.setTextSize(paint.getTextSize() * 0.6f);
        }
        return paint;
    }

    private float layoutParagraph(XParagraph p, ElementPath path, float x, float y, float wrap) {
        String text = p.getText();
        float[] widths = new float[text.length()];
        float lineHeight = 22 / 2f * density * zoom * 4 / 3;
        int at = 0;
        for (Object o : p.getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            Paint runPaint = paintFor(run);
            lineHeight = Math.max(lineHeight, runPaint.getTextSize());
            String t = run.getText();
            for (int i = 0; i < t.length() && at < widths.length; i++, at++) {
                widths[at] = t.charAt(i) == '\u0001' ? runPaint.getTextSize() * 2
                        : t.charAt(i) == '\t' ? runPaint.getTextSize() * 2 : runPaint.measureText(t, i, i + 1);
            }
        }
        lineHeight *= 1.3f;
        int start = 0;
        do {
            int end = start;
            int lastBreak = -1;
            float w = 0;
            while (end < text.length() && text.charAt(end) != '\n' && (w + widths[end] <= wrap || end == start)) {
                w += widths[end];
                if (text.charAt(end) == ' ') {
                    lastBreak = end + 1;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && lastBreak > start) {
                end = lastBreak;
            }
            Line line = new Line();
            line.paragraph = p;
            line.path = path;
            line.start = start;
            line.end = end;
            line.x = x;
            line.y = y;
            line.height = lineHeight;
            line.table = outerTable;
            line.widths = widths;
            lines.add(line);
            y += lineHeight;
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
        } while (start < text.length());
        for (Object o : p.getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            if (run.getInternal() != null && run.getInternal().content instanceof XTextBox) {
                y = layoutBlocks((XTextBox) run.getInternal().content, x + GAP * 2, y, wrap - GAP * 2);
            }
        }
        return y + GAP;
    }

    private float layoutTable(TableElement table, ElementPath path, float x, float y, float wrap) {
        TableBox box = new TableBox();
        boolean outer = outerTable == null;
        if (outer) {
            box.index = tables.size();
            outerTable = box;
        }
        tables.add(box);
        int columns = table.getGrid().size();
        for (XTableRow row : table.getRows()) {
            int n = 0;
            for (Object c : row.getCells()) {
                n += Math.max(1, ((XTableCell) c).getGridSpan());
            }
            columns = Math.max(columns, n);
        }
        float[] colX = new float[columns + 1];
        float total = 0;
        for (int c = 0; c < columns; c++) {
            total += c < table.getGrid().size() && table.getGrid().get(c) > 0 ? table.getGrid().get(c) : 1440;
        }
        float scale = outer && tablesScroll() ? density * zoom / 15 : wrap / total;
        colX[0] = x;
        for (int c = 0; c < columns; c++) {
            int w = c < table.getGrid().size() && table.getGrid().get(c) > 0 ? table.getGrid().get(c) : 1440;
            colX[c + 1] = colX[c] + w * scale;
        }
        box.x = x;
        box.y = y;
        box.width = colX[columns] - x;
        box.maxScrollX = (int) Math.max(0, box.width - wrap);
        for (int r = 0; r < table.getRowCount(); r++) {
            XTableRow row = table.getRows().get(r);
            float rowHeight = row.getRowHeight() * density * zoom / 15;
            int col = row.getRowProperties() != null ? row.getRowProperties().getGridBefore() : 0;
            List<float[]> rowCells = new ArrayList<>();
            for (int c = 0; c < row.getCells().size() && col < columns; c++) {
                XTableCell cell = (XTableCell) row.getCells().get(c);
                int span = Math.min(columns - col, Math.max(1, cell.getGridSpan()));
                float left = colX[col];
                float right = colX[col + span];
                float bottom = Math.max(y + PAD, layoutBlocks(cell, path, r, c, left + PAD, y + PAD,
                        right - left - PAD * 2)) + PAD;
                rowHeight = Math.max(rowHeight, bottom - y);
                int fill = cellFill(cell);
                rowCells.add(new float[] {left, y, right, 0, fill});
                col += span;
            }
            for (float[] cell : rowCells) {
                cell[3] = y + rowHeight;
            }
            box.cells.addAll(rowCells);
            y += rowHeight;
        }
        box.height = y - box.y;
        if (outer) {
            outerTable = null;
        }
        return y + GAP;
    }

    private static int cellFill(XTableCell cell) {
        TableCellProperties props = cell.getCellProperties();
        Shading shading = props != null ? props.getShading() : null;
        return props == null || shading == null || props.getShadingColor() == -1 ? 0
                : 0xFF000000 | props.getShadingColor();
    }

    /** The horizontal shift of a line or table box: its table's own scroll. */
    private static float shift(TableBox table) {
        return table == null ? 0 : table.scrollX;
    }

    /** Draws the lines between top and bottom, the selection from..to and the cursor. */
    public void draw(Canvas canvas, float top, float bottom, ElementPath from, ElementPath to, boolean cursor) {
        Paint line = new Paint();
        for (TableBox box : tables) {
            if (box.y > bottom || box.y + box.height < top) {
                continue;
            }
            TableBox scroll = box.index >= 0 ? box : findTableAt(box.y);
            for (float[] c : box.cells) {
                float dx = scroll != null ? scroll.scrollX : 0;
                if (c[4] != 0) {
                    line.setStyle(Paint.Style.FILL);
                    line.setColor((int) c[4]);
                    canvas.drawRect(c[0] - dx, c[1], c[2] - dx, c[3], line);
                }
                line.setStyle(Paint.Style.STROKE);
                line.setColor(Color.GRAY);
                canvas.drawRect(c[0] - dx, c[1], c[2] - dx, c[3], line);
            }
        }
        for (Line l : lines) {
            if (l.y > bottom || l.y + l.height < top) {
                continue;
            }
            float dx = shift(l.table);
            if (from != null && l.path != null) {
                float[] span = selectedSpan(l, from, to);
                if (span != null) {
                    line.setStyle(Paint.Style.FILL);
                    line.setColor(cursor && span[0] == span[1] ? Color.BLACK : 0x663399FF);
                    canvas.drawRect(span[0] - dx, l.y, Math.max(span[1], span[0] + 2) - dx, l.y + l.height, line);
                }
            }
            drawLine(canvas, l, dx);
        }
    }

    private void drawLine(Canvas canvas, Line l, float dx) {
        int at = 0;
        float x = l.x - dx;
        for (Object o : l.paragraph.getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            String t = run.getText();
            int from = Math.max(l.start, at);
            int to = Math.min(l.end, at + t.length());
            if (from < to) {
                Paint p = paintFor(run);
                float w = 0;
                for (int i = from; i < to; i++) {
                    w += l.widths[i];
                }
                XCharacterProperties props = run.getProps();
                if (props != null && props.getHighlight() != null) {
                    int c = java.util.Arrays.asList(XCharacterProperties.HIGHLIGHT_NAMES).indexOf(props.getHighlight());
                    int color = p.getColor();
                    p.setColor(c >= 0 ? XCharacterProperties.HIGHLIGHT_COLORS[c] : Color.YELLOW);
                    canvas.drawRect(x, l.y, x + w, l.y + l.height, p);
                    p.setColor(color);
                }
                String shown = t.substring(from - at, to - at).replace('\t', ' ');
                if (shown.indexOf('\u0001') >= 0) {
                    int color = p.getColor();
                    p.setColor(Color.LTGRAY);
                    canvas.drawRect(x, l.y, x + w, l.y + l.height, p);
                    p.setColor(color);
                    shown = shown.replace('\u0001', ' ');
                }
                canvas.drawText(shown, x, l.y + l.height * 0.8f, p);
                x += w;
            }
            at += t.length();
        }
    }

    /** The x range of the selection on the line, or null. */
    private static float[] selectedSpan(Line l, ElementPath from, ElementPath to) {
        int a = compare(l.path, from);
        int b = compare(l.path, to);
        if (a < 0 || b > 0) {
            return null;
        }
        int start = Math.max(l.start, a == 0 ? from.getOffset() : 0);
        int end = Math.min(l.end, b == 0 ? to.getOffset() : l.end);
        return start > end ? null : new float[] {l.xOf(start), l.xOf(end)};
    }

    /** Orders two paragraphs' paths (offsets aside) in the document. */
    public static int compare(ElementPath a, ElementPath b) {
        for (int level = 0; level < Math.min(a.getDepth(), b.getDepth()); level++) {
            int d = a.getIndex(level) - b.getIndex(level);
            if (d == 0 && level < a.getDepth() - 1 && level < b.getDepth() - 1) {
                d = a.getRow(level) != b.getRow(level) ? a.getRow(level) - b.getRow(level)
                        : a.getColumn(level) - b.getColumn(level);
            }
            if (d != 0) {
                return d;
            }
        }
        return a.getDepth() - b.getDepth();
    }

    /** The position nearest to (x, y) in content coordinates, or null where no line is. */
    public ElementPath pathAt(float x, float y) {
        Line best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Line l : lines) {
            if (l.path == null) {
                continue;
            }
            float left = l.x - shift(l.table);
            float right = left + l.xOf(l.end) - l.x;
            float d = Math.max(0, Math.max(l.y - y, y - l.y - l.height)) * 1000
                    + Math.max(0, Math.max(left - x, x - right));
            if (d < bestDistance) {
                best = l;
                bestDistance = d;
            }
        }
        if (best == null) {
            return null;
        }
        float at = best.x - shift(best.table);
        int offset = best.start;
        while (offset < best.end && at + best.widths[offset] / 2 < x) {
            at += best.widths[offset++];
        }
        return new ElementPath(best.path, offset);
    }

    /** The line that shows the position. */
    public Line lineOf(ElementPath path) {
        Line found = null;
        for (Line l : lines) {
            if (l.path != null && compare(l.path, path) == 0 && l.start <= path.getOffset()) {
                found = l;
            }
        }
        return found;
    }

    /** The outermost table at the content's y, or a box of index -1. */
    public TableBox findTableAt(float y) {
        for (TableBox box : tables) {
            if (box.index >= 0 && y >= box.y && y < box.y + box.height) {
                return box;
            }
        }
        return new TableBox();
    }
}
