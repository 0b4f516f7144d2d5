package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.commonxml.model.XPOIStubObject;

/**
 * A workbook: its sheets, and the calculation of its formulas. The style tables it uses are the
 * static containers of the open workbook (fonts, fills, borders, cell formats, number formats).
 */
public class Workbook implements WorkbookCallback {

    /** The state of one recalculation: the cells computed so far and the cells whose value changed. */
    public static class CalcState {
        public final HashSet<CellPosition> pendingCells = new HashSet<>();
        final HashSet<CellPosition> computed = new HashSet<>();
        final HashSet<CellPosition> computing = new HashSet<>();

        public void reset() {
            pendingCells.clear();
            computed.clear();
            computing.clear();
        }
    }

    private final List<Worksheet> sheets = new ArrayList<>();
    private final RoundtripStore roundtripStore = new RoundtripStore();
    private final XPOIStubObject styleSheet = new XPOIStubObject();
    private XPOIStubObject workbookElement;
    /** Parts of the package the editor does not change (pictures, charts), by part name, written back as read. */
    public final Map<String, byte[]> carriedParts = new LinkedHashMap<>();
    /** The content types of the carried parts that have one of their own. */
    public final Map<String, String> carriedTypes = new LinkedHashMap<>();
    private final CalcState calcState = new CalcState();
    private boolean calculating;
    /** Set while calculateMissing runs: a formula that holds a result keeps it. */
    private boolean missingOnly;

    public List<Worksheet> getSheets() {
        return sheets;
    }

    public int getSheetCount() {
        return sheets.size();
    }

    public Worksheet getSheet(int index) {
        return sheets.get(index);
    }

    public String getSheetName(int index) {
        return index >= 0 && index < sheets.size() ? sheets.get(index).name : "";
    }

    @Override
    public void onWorkbook(XPOIStubObject workbook) {
        workbookElement = workbook;
    }

    /** The workbook element as read; null for a workbook not read from a package. */
    public XPOIStubObject getWorkbookElement() {
        return workbookElement;
    }

    @Override
    public RoundtripStore getRoundtripStore() {
        return roundtripStore;
    }

    @Override
    public XPOIStubObject getStyleSheet() {
        return styleSheet;
    }

    public CalcState getCalcState() {
        return calcState;
    }

    /**
     * Computes every formula of every sheet again; the cells whose result changed are left in the
     * calculation state's pendingCells.
     */
    public synchronized void recalculate() {
        calcState.reset();
        calculating = true;
        try {
            for (int s = 0; s < sheets.size(); s++) {
                for (SheetRow row : sheets.get(s).rows.values()) {
                    for (CellValue cell : row.getCells()) {
                        if (cell.formula != null) {
                            getComputedValue(s, cell.row, cell.column);
                        }
                    }
                }
            }
        } finally {
            calculating = false;
            calcState.computed.clear();
            calcState.computing.clear();
        }
    }

    /**
     * Computes the formulas saved without a result (some programs write none); the others keep
     * theirs until the next recalculation.
     */
    public synchronized void calculateMissing() {
        missingOnly = true;
        try {
            recalculate();
        } finally {
            missingOnly = false;
        }
    }

    /**
     * The value of a cell as formulas see it. During a recalculation a formula cell is computed
     * (once); a cell that depends on itself gives #REF!. Otherwise its last result is given.
     */
    public Object getComputedValue(int sheet, int row, int column) {
        if (sheet < 0 || sheet >= sheets.size()) {
            return FormulaEngine.REF;
        }
        CellValue cell = sheets.get(sheet).getCell(row, column);
        if (cell == null) {
            return null;
        }
        if (cell.formula == null || !calculating || (missingOnly && cell.value != null)) {
            return cell.value;
        }
        CellPosition key = new CellPosition(row, column, sheet);
        if (calcState.computed.contains(key)) {
            return cell.value;
        }
        if (!calcState.computing.add(key)) {
            return FormulaEngine.REF;
        }
        Object result = FormulaEngine.evaluate(this, sheet, cell.formula);
        calcState.computing.remove(key);
        calcState.computed.add(key);
        if (!java.util.Objects.equals(String.valueOf(result), String.valueOf(cell.value))) {
            calcState.pendingCells.add(key);
        }
        cell.value = result;
        return result;
    }
}
