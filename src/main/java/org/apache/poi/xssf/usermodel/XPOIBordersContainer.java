package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;
import java.util.List;

/** The border table of the open workbook. A cell format's borderId is a position in it. */
public class XPOIBordersContainer {

    private static final XPOIBordersContainer INSTANCE = new XPOIBordersContainer();
    private static final List<XPOICellBorders> borders = new ArrayList<>();

    public static XPOIBordersContainer getInstance() {
        return INSTANCE;
    }

    public static int getCount() {
        return borders.size();
    }

    public static XPOICellBorders get(int index) {
        return borders.get(index);
    }

    /**
     * The index of a border that adds thin lines of a colour on the given edges of another border,
     * added when there is none like it.
     */
    public static int indexOf(XPOICellBorders base, boolean top, boolean bottom, boolean left, boolean right, int argb) {
        XPOICellBorders b = new XPOICellBorders();
        b.top = top ? edge(new XPOITopBorder(), argb) : base.top;
        b.bottom = bottom ? edge(new XPOIBottomBorder(), argb) : base.bottom;
        b.left = left ? edge(new XPOILeftBorder(), argb) : base.left;
        b.right = right ? edge(new XPOIRightBorder(), argb) : base.right;
        for (int i = 0; i < borders.size(); i++) {
            if (same(borders.get(i), b)) {
                return i;
            }
        }
        borders.add(b);
        return borders.size() - 1;
    }

    private static <T extends XPOILeftBorder> T edge(T edge, int argb) {
        edge.style = "thin";
        edge.color = new XPOIColor(argb);
        return edge;
    }

    private static boolean same(XPOICellBorders a, XPOICellBorders b) {
        return same(a.top, b.top) && same(a.bottom, b.bottom) && same(a.left, b.left) && same(a.right, b.right);
    }

    private static boolean same(XPOILeftBorder a, XPOILeftBorder b) {
        if (a == null || b == null) {
            return a == b;
        }
        return java.util.Objects.equals(a.style, b.style)
                && (a.color == null ? b.color == null : b.color != null && a.color.sameAs(b.color));
    }

    public static void add(XPOICellBorders border) {
        borders.add(border);
    }

    public static void clear() {
        borders.clear();
    }
}
