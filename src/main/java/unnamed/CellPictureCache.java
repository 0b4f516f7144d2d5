package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The recorded pictures of the cells' text, made by the cell data manager when first asked for and
 * kept until the cell, the zoom or the sheet changes.
 */
public class CellPictureCache {

    private final Map<CellPosition, CellImage> pictures = new HashMap<>();
    private ZoomListener zoomListener;
    private CellDataManager dataManager;
    private GridEventListener eventListener;
    private SheetDocument document;
    private int zoom;

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setCellDataManager(CellDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setEventListener(GridEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setSheetDocument(SheetDocument document) {
        this.document = document;
        pictures.clear();
    }

    /** The picture of a cell; null for an empty cell. */
    public CellImage getPicture(CellPosition position) {
        if (pictures.containsKey(position)) {
            return pictures.get(position);
        }
        CellImage image = dataManager != null && document != null ? dataManager.render(position) : null;
        pictures.put(position, image);
        return image;
    }

    public void release() {
        pictures.clear();
    }

    public void clear() {
        pictures.clear();
        if (eventListener != null) {
            eventListener.sendRefreshMessage();
        }
    }

    public void setZoom(int zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            pictures.clear();
        }
    }

    /** Forgets one cell's picture; it is made again when the cell is drawn. */
    public void updatePictureAt(int row, int column) {
        if (document != null) {
            pictures.remove(new CellPosition(row, column, document.getSheetId()));
        }
        if (eventListener != null) {
            eventListener.sendInvalidateMessage();
        }
    }
}
