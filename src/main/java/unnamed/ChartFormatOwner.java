package unnamed;

/** A chart as a format owner: the font tab formats its text. */
public class ChartFormatOwner implements FormatOwner {

    public final ImageChartItem chart;

    public ChartFormatOwner(ImageChartItem chart) {
        this.chart = chart;
    }
}
