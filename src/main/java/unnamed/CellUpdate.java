package unnamed;

/** A cell whose value changed: its sheet's name, its row and its format. */
public class CellUpdate {

    private final String sheetName;
    private final int index;
    private final short formatId;

    public CellUpdate(String sheetName, int index, short formatId) {
        this.sheetName = sheetName;
        this.index = index;
        this.formatId = formatId;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getIndex() {
        return index;
    }

    public short getFormatId() {
        return formatId;
    }
}
