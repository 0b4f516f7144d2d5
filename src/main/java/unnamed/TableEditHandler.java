package unnamed;

import com.qo.android.quickword.EditorController;

/**
 * What the table layout tab's buttons do, through the editor's table controller.
 */
public class TableEditHandler {

    public final EditorController editorController;

    public TableEditHandler(EditorController editorController) {
        this.editorController = editorController;
    }

    public void insertRow(boolean below) {
        editorController.getTableController().insertRow(below);
    }

    public void insertColumn(boolean right) {
        editorController.getTableController().insertColumn(right);
    }
}
