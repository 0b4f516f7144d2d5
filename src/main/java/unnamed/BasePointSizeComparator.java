/*
 * Compares point-size strings by their parsed float value, so "8" sorts before "10"; neither
 * constructor stores anything.
 */
package unnamed;

import java.util.Comparator;

import com.qo.android.quickword.ui.QWBaseFontFormatTab;

/**
 * Orders point sizes by their number: "8" before "10".
 */
public class BasePointSizeComparator implements Comparator<Object> {

    public BasePointSizeComparator(QWBaseFontFormatTab.PointSizeClickListener click) {
    }

    protected BasePointSizeComparator() {
    }

    @Override
    public int compare(Object a, Object b) {
        // A non-numeric string throws NumberFormatException, and a non-String argument fails the
        // cast.
        return Float.compare(Float.parseFloat((String) a), Float.parseFloat((String) b));
    }
}
