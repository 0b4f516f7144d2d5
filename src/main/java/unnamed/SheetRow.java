package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** One row of a sheet: its stored cells by column and its height. */
public class SheetRow {

    public final int index;
    /** Height in points; negative for the sheet's default. */
    public double height = -1;
    final TreeMap<Integer, CellValue> cells = new TreeMap<>();

    public SheetRow(int index) {
        this.index = index;
    }

    public CellValue getCell(int column) {
        return cells.get(column);
    }

    public List<CellValue> getCells() {
        return new ArrayList<>(cells.values());
    }
}
