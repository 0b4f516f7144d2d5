package unnamed;

import java.util.Set;

/** Told by the sheet document when cells change, are recalculated or the editing stops. */
public interface SheetEventListener {

    void onCellsRecalculated();

    void onCellUpdated(int row, int column);

    void onCellRangeUpdated(int row, int column, int count);

    void onCellsChanged(Set refs);

    void onCellRef(CellRef ref);

    void onStatusChanged(String status);

    void onSheetDetached();

    void onEditingStopped();
}
