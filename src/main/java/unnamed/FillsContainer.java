package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFill;

/** The fill table of the open workbook. A cell format's fillId is a position in it. */
public final class FillsContainer {

    private static final FillsContainer INSTANCE = new FillsContainer();
    private static final List<XPOIFill> fills = new ArrayList<>();

    public static FillsContainer getInstance() {
        return INSTANCE;
    }

    public static List<XPOIFill> getFills() {
        return fills;
    }

    /** The index of a solid fill of this colour (0: no fill), added when there is none. */
    public static int indexOfSolid(int argb) {
        if (argb == 0) {
            return 0;
        }
        for (int i = 0; i < fills.size(); i++) {
            if (fills.get(i).getSolidColor() == argb && fills.get(i).patternFill.fgColor.sameAs(new XPOIColor(argb))) {
                return i;
            }
        }
        fills.add(XPOIFill.solid(argb));
        return fills.size() - 1;
    }
}
