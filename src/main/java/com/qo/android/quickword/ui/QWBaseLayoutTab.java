/*
 * Base for table layout tabs with buttons that insert and delete rows, columns and cells, delete
 * the table or merge cells, plus two widgets for cell width and height. A subclass first inflates
 * a layout holding all the expected view ids into this view, then calls initViews. initViews looks
 * the views up, configures the widgets and registers this object as the click listener of every
 * button. onClick routes clicks by view identity: inserts go to the TableEditHandler given to
 * setListener, and the other actions go to the table controller reached through that handler's
 * editorController.
 */
package com.qo.android.quickword.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.QOAdjustmentWidget;

import unnamed.CellHeightAdjustmentListener;
import unnamed.CellWidthAdjustmentListener;
import unnamed.SheetGridListener;
import unnamed.TableEditHandler;

public abstract class QWBaseLayoutTab extends LinearLayout implements
        SheetGridListener, View.OnClickListener {

    public final void setListener(TableEditHandler listener) {
        this.listener = listener;
    }

    /**
     * Set through setListener and read on each click; while it is null, every button click is
     * ignored.
     */
    public TableEditHandler listener;

    private ImageButton insertRowAboveButton;
    private ImageButton insertRowBelowButton;
    private ImageButton insertColumnLeftButton;
    private ImageButton insertColumnRightButton;

    private ImageButton deleteRowButton;
    private ImageButton deleteColumnButton;
    private ImageButton deleteCellLeftButton;
    private ImageButton deleteCellUpButton;
    private ImageButton deleteTableButton;

    private ImageButton mergeCellsButton;

    public QOAdjustmentWidget cellWidthWidget;
    public QOAdjustmentWidget cellHeightWidget;
    /**
     * The constructor here does not set this; subclasses assign it themselves, as the layout tab
     * does before inflating.
     */
    protected Context context;

    public QWBaseLayoutTab(Context context) {
        super(context);
    }

    /**
     * Needs the subclass's layout already inflated. Any id not found leaves its field null, and
     * the later setLabel, setRange or setOnClickListener call on it then throws.
     */
    protected final void initViews() {
        insertRowAboveButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_insert_row_above"));
        insertRowBelowButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_insert_row_below"));
        insertColumnLeftButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_insert_column_left"));
        insertColumnRightButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_insert_column_right"));

        deleteRowButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_delete_row"));
        deleteCellLeftButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_delete_cell_left"));
        deleteCellUpButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_delete_cell_up"));
        deleteColumnButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_delete_column"));
        deleteTableButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_delete_table"));

        mergeCellsButton = (ImageButton) findViewById(ResourceHelper
                .getViewId("button_merge_cells"));

        cellWidthWidget = (QOAdjustmentWidget) findViewById(ResourceHelper
                .getViewId("cell_width"));
        cellHeightWidget = (QOAdjustmentWidget) findViewById(ResourceHelper
                .getViewId("cell_height"));

        cellWidthWidget.setLabel(ResourceHelper.getStringId("cell_width"));
        cellHeightWidget.setLabel(ResourceHelper.getStringId("cell_height"));

        cellWidthWidget.setRange(0.1, 100, 0.1);
        cellHeightWidget.setRange(0.1, 100, 0.1);

        insertRowAboveButton.setOnClickListener(this);
        insertRowBelowButton.setOnClickListener(this);
        insertColumnLeftButton.setOnClickListener(this);
        insertColumnRightButton.setOnClickListener(this);

        deleteRowButton.setOnClickListener(this);
        deleteColumnButton.setOnClickListener(this);
        deleteCellLeftButton.setOnClickListener(this);
        deleteCellUpButton.setOnClickListener(this);
        deleteTableButton.setOnClickListener(this);

        mergeCellsButton.setOnClickListener(this);

        // Each adjustment listener receives this tab instance when constructed.
        cellWidthWidget.setAdjustmentListener(new CellWidthAdjustmentListener(
                QWBaseLayoutTab.this));

        cellHeightWidget.setAdjustmentListener(new CellHeightAdjustmentListener(
                QWBaseLayoutTab.this));
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields set in initViews, so a view not
        // registered there falls through every branch untouched.
        if (listener != null) {
            if (view == insertRowBelowButton) {
                // The flag picks the side: for rows true inserts below and false above, and for
                // columns true inserts right and false left.
                listener.insertRow(true);
            }
            else if (view == insertRowAboveButton) {
                listener.insertRow(false);
            }
            else if (view == insertColumnLeftButton) {
                listener.insertColumn(false);
            }
            else if (view == insertColumnRightButton) {
                listener.insertColumn(true);
            }
            else if (view == deleteTableButton) {
                // Deleting and merging bypass the handler's own methods and call the table
                // controller obtained through its editorController field.
                listener.editorController.getTableController().deleteTable();
            }
            else if (view == deleteCellLeftButton) {
                // true belongs to the delete-left button and false to the delete-up button.
                listener.editorController.getTableController().deleteCell(true);
            }
            else if (view == deleteCellUpButton) {
                listener.editorController.getTableController().deleteCell(false);
            }
            else if (view == deleteRowButton) {
                listener.editorController.getTableController().deleteRow();
            }
            else if (view == deleteColumnButton) {
                listener.editorController.getTableController().deleteColumn();
            }
            else if (view == mergeCellsButton) {
                listener.editorController.getTableController().mergeCells();
            }
        }
    }
}
