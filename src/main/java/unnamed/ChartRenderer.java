package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a chart on the sheet from its data range: one series per column (each row a category);
 * its title on top. A chart with no data range shows its frame and title.
 */
public final class ChartRenderer {

    private static final int[] COLORS = {0xFF4F81BD, 0xFFC0504D, 0xFF9BBB59, 0xFF8064A2, 0xFF4BACC6, 0xFFF79646};

    private ChartRenderer() {
    }

    public static void draw(Canvas canvas, Rect bounds, ImageChartItem chart, SheetDocument document) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(bounds, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF808080);
        canvas.drawRect(bounds, paint);
        paint.setStyle(Paint.Style.FILL);
        float textSize = Math.max(10, bounds.height() / 14f);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        if (chart.font != null) {
            paint.setFakeBoldText(chart.font.bold);
            if (chart.font.color != null) {
                paint.setColor(chart.font.color.toArgb());
            }
        }
        if (chart.title != null) {
            canvas.drawText(chart.title, bounds.left + 6, bounds.top + textSize + 4, paint);
        }
        List<double[]> series = values(chart, document);
        if (series.isEmpty()) {
            return;
        }
        RectF plot = new RectF(bounds.left + 10, bounds.top + textSize * 2 + 6, bounds.right - 10, bounds.bottom - 10);
        double max = 0;
        double min = 0;
        for (double[] s : series) {
            for (double v : s) {
                max = Math.max(max, v);
                min = Math.min(min, v);
            }
        }
        double span = max - min == 0 ? 1 : max - min;
        int categories = series.get(0).length;
        if (chart.chartType == ChartCatalog.PIE) {
            double total = 0;
            for (double v : series.get(0)) {
                total += Math.abs(v);
            }
            float side = Math.min(plot.width(), plot.height());
            RectF oval = new RectF(plot.centerX() - side / 2, plot.centerY() - side / 2, plot.centerX() + side / 2,
                    plot.centerY() + side / 2);
            float angle = -90;
            for (int i = 0; i < categories && total > 0; i++) {
                float sweep = (float) (Math.abs(series.get(0)[i]) / total * 360);
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            return;
        }
        boolean horizontal = chart.chartType == ChartCatalog.BAR || chart.chartType == ChartCatalog.BAR_STACKED;
        boolean lines = chart.chartType == ChartCatalog.LINE || chart.chartType == ChartCatalog.AREA;
        float slot = (horizontal ? plot.height() : plot.width()) / categories;
        for (int s = 0; s < series.size(); s++) {
            paint.setColor(COLORS[s % COLORS.length]);
            Path path = new Path();
            for (int i = 0; i < categories; i++) {
                double v = series.get(s)[i];
                float pos = (float) ((v - min) / span);
                if (lines) {
                    float x = plot.left + slot * (i + 0.5f);
                    float y = plot.bottom - pos * plot.height();
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                } else {
                    float w = slot / (series.size() + 1);
                    float start = slot * i + w * (s + 0.5f);
                    float zero = (float) ((0 - min) / span);
                    if (horizontal) {
                        canvas.drawRect(plot.left + zero * plot.width(), plot.top + start,
                                plot.left + pos * plot.width(), plot.top + start + w, paint);
                    } else {
                        canvas.drawRect(plot.left + start, plot.bottom - pos * plot.height(), plot.left + start + w,
                                plot.bottom - zero * plot.height(), paint);
                    }
                }
            }
            if (lines) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /** The numbers of the data range: one array per column, one value per row (text counts as 0). */
    public static List<double[]> values(ImageChartItem chart, SheetDocument document) {
        List<double[]> series = new ArrayList<>();
        CellRange r = chart.dataRange;
        if (r == null) {
            return series;
        }
        Worksheet sheet = document.getWorkbook().getSheet(r.sheetIndex);
        for (int c = r.left; c <= r.right; c++) {
            double[] values = new double[r.rowCount()];
            boolean any = false;
            for (int row = r.top; row <= r.bottom; row++) {
                CellValue cell = sheet.getCell(row, c);
                if (cell != null && cell.value instanceof Double) {
                    values[row - r.top] = (Double) cell.value;
                    any = true;
                }
            }
            if (any) {
                series.add(values);
            }
        }
        return series;
    }
}
