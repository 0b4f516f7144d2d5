/*
 * Drives chart insertion end to end, in the default configuration and in an xlarge landscape one.
 * A menu item opens a type picker, and choosing a type starts ChartActivity for a result. Its
 * pages edit the range, the type and the titles, and the returned result becomes an ImageChartItem
 * on the active sheet. The helpers pages and finishInto carry out the two halves of
 * startActivityForResult under Robolectric. Each flow must call pages after a type is chosen and
 * finishInto after the pages are closed, in that order.
 */
package com.qo.android.quicksheet;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.chart.dialog.ChartActivity;
import com.qo.android.quicksheet.chart.dialog.ChartDetailsControl;
import com.qo.android.quicksheet.chart.dialog.ChartDetailsFragment;
import com.qo.android.quicksheet.chart.dialog.ChartTitlesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.CellRange;
import unnamed.ChartCatalog;
import unnamed.ChartTabletToolbox;
import unnamed.ChartToolbox;
import unnamed.ImageChartItem;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetChartTest {

    /**
     * Looks a view up by its resource name. If the layout has no such view, the test fails with
     * the name as its message, so later casts never see null.
     */
    private static View find(Activity activity, String id) {
        View view = activity.findViewById(ResourceHelper.getViewId(id));
        assertNotNull(id, view);
        return view;
    }

    /** Starts the chart pages the editor asked for; gives the pages' activity. */
    private static ActivityController<ChartActivity> pages(Quicksheet qs) {
        // Robolectric records activities started for a result instead of launching them. This
        // takes the next recorded one, so it is called once per chart flow, after a type has been
        // picked.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(qs).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(ChartActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible with the editor's
        // own intent, so the pages get whatever the editor put into it. Idling then runs the work
        // posted while the first page is built.
        ActivityController<ChartActivity> pages = Robolectric.buildActivity(ChartActivity.class, started.intent).setup();
        SheetFiles.idle();
        return pages;
    }

    private static void finishInto(Quicksheet qs, ActivityController<ChartActivity> pages) {
        // The pages must already have called finish. Their result code and data are then handed to
        // the editor by receiveResult, which needs an intent naming ChartActivity to match the
        // pending request.
        ShadowActivity shadow = Shadows.shadowOf(pages.get());
        assertTrue(pages.get().isFinishing());
        Shadows.shadowOf(qs).receiveResult(new Intent(qs, ChartActivity.class), shadow.getResultCode(),
                shadow.getResultIntent());
        SheetFiles.idle();
    }

    @Test
    public void chartDrawerInsertsAChartWithItsDetailsAndTitles() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("chart.xlsx", 4, 2), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        // CellRange takes first row, first column, last row, last column and sheet index. Rows 0
        // to 3 and columns 0 to 1 on sheet 0 are A1:B4, which the range field must later show.
        doc.setSelection(new CellRange(0, 0, 3, 1, 0));
        SheetFiles.menu(qs, "menu_quicksheet_insert_chart");
        ChartToolbox drawer = qs.getChartToolbox();
        assertTrue(drawer.isShown());
        assertTrue(drawer.drawer.isOpened());
        // the Bar tab, its stacked type
        drawer.drawer.selectTab(1);
        // Catalog constants serve as view tags, so the stacked bar button is found without knowing
        // its position on the tab.
        View stacked = drawer.drawer.findViewWithTag(ChartCatalog.BAR_STACKED);
        stacked.performClick();
        SheetFiles.idle();
        // Choosing a type closes the drawer before the pages start.
        assertFalse(drawer.isShown());

        ActivityController<ChartActivity> pages = pages(qs);
        ChartActivity activity = pages.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("qs_chart_page"))
                instanceof ChartDetailsFragment);
        EditText range = (EditText) find(activity, "qs_chart_range");
        assertEquals("A1:B4", range.getText().toString());
        // The range field sits directly inside the details control, so its parent gives the
        // checked type and the type buttons.
        ChartDetailsControl details = (ChartDetailsControl) range.getParent();
        assertEquals(ChartCatalog.BAR_STACKED, details.getCheckedChart());
        // the plain bar instead, and the first column only
        RadioButton bar = details.getTypeButton(0);
        bar.performClick();
        // The range is typed after the type changes; the assert after the tab round trip shows
        // that this edit is kept.
        range.setText("A1:A4");

        // Switching tabs swaps the fragment in qs_chart_page, so the title fields exist only after
        // this click and the idle.
        find(activity, "qs_chart_tab_titles").performClick();
        SheetFiles.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("qs_chart_page"))
                instanceof ChartTitlesFragment);
        ((EditText) find(activity, "qs_chart_title")).setText("Sales");
        ((EditText) find(activity, "qs_chart_value_title")).setText("Units");
        // Coming back to details rebuilds its views; the range must still read A1:A4 rather than
        // return to the selection.
        find(activity, "qs_chart_tab_details").performClick();
        SheetFiles.idle();
        assertEquals("A1:A4", ((EditText) find(activity, "qs_chart_range")).getText().toString());
        find(activity, "qs_chart_ok").performClick();
        finishInto(qs, pages);

        // The result adds exactly one drawing. It is a plain BAR, because the later choice wins
        // over the drawer's stacked type. Its data is A1:A4, that is CellRange(0, 0, 3, 0, 0), and
        // it is anchored at row 0, column 2.
        assertEquals(1, doc.getActiveSheet().drawings.size());
        ImageChartItem chart = (ImageChartItem) doc.getActiveSheet().drawings.get(0);
        assertEquals(ChartCatalog.BAR, chart.chartType);
        assertEquals(new CellRange(0, 0, 3, 0, 0), chart.dataRange);
        assertEquals("Sales", chart.title);
        assertEquals("Units", chart.valueTitle);
        assertEquals(2, chart.startColumn);
        assertEquals(0, chart.startRow);
        // it shows: drawn on the sheet, and undo takes it away
        View sheet = qs.getSheetController().sheetView;
        // Drawing into an offscreen bitmap forces a render pass; the assert then checks that a
        // picture holder keyed by the chart's hashCode was registered.
        sheet.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(sheet.getWidth(), sheet.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(qs.getSheetController().sheetView.getRenderState().pictureRegistry.holders.containsKey(
                chart.hashCode()));
        // One undo removes the inserted chart.
        qs.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_undo"));
        assertEquals(0, doc.getActiveSheet().drawings.size());

        // Cancel makes no chart
        SheetFiles.menu(qs, "menu_quicksheet_insert_chart");
        // The drawer object from the first flow is reused; clicking the COLUMN tag starts the
        // pages straight away.
        drawer.drawer.findViewWithTag(ChartCatalog.COLUMN).performClick();
        pages = pages(qs);
        // the pages come back after the activity is made again (a configuration change)
        pages.recreate();
        // Cancel is pressed on the recreated instance, so its result must still reach the editor,
        // and it must add no drawing.
        find(pages.get(), "qs_chart_cancel").performClick();
        finishInto(qs, pages);
        assertEquals(0, doc.getActiveSheet().drawings.size());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPickerChoosesAGroupAndATypeAndBackCloses() throws Exception {
        // The selection is set before the menu so the picker uses A1:C3, rows 0 to 2 and columns 0
        // to 2.
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("chart-tablet.xlsx", 3, 3), SheetFiles.XLSX);
        qs.getDocument().setSelection(new CellRange(0, 0, 2, 2, 0));
        SheetFiles.menu(qs, "menu_quicksheet_insert_chart");
        ChartTabletToolbox picker = qs.getChartTabletToolbox();
        // On an xlarge screen the insert menu shows the picker in a dialog instead of the drawer.
        assertTrue(picker.dialog.isShowing());
        // Back (the tab or the key) closes it
        assertTrue(picker.picker.requestFocus());
        // Only an ACTION_UP event is sent to the focused picker, so its Back handling must act on
        // the key's release.
        picker.picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(picker.dialog.isShowing());

        SheetFiles.menu(qs, "menu_quicksheet_insert_chart");
        assertTrue(picker.dialog.isShowing());
        // openChart goes to the pie group, and its details control then shows PIE checked.
        picker.picker.openChart(ChartCatalog.PIE);
        EditText range = (EditText) picker.picker.findViewById(ResourceHelper.getViewId("qs_chart_range"));
        ChartDetailsControl details = (ChartDetailsControl) range.getParent();
        assertEquals(ChartCatalog.PIE, details.getCheckedChart());
        // selectChart swaps the details views, so the range field and its parent are looked up
        // again. The asserts expect the first type button of group 3 to give LINE.
        picker.picker.selectChart(3);
        details = (ChartDetailsControl) picker.picker.findViewById(ResourceHelper.getViewId("qs_chart_range")).getParent();
        details.getTypeButton(0).performClick();
        SheetFiles.idle();
        // Clicking a type closes the dialog and starts the pages, which show the whole 3 by 3
        // selection.
        assertFalse(picker.dialog.isShowing());

        ActivityController<ChartActivity> pages = pages(qs);
        assertEquals("A1:C3", ((EditText) find(pages.get(), "qs_chart_range")).getText().toString());
        find(pages.get(), "qs_chart_ok").performClick();
        finishInto(qs, pages);
        ImageChartItem chart = (ImageChartItem) qs.getDocument().getActiveSheet().drawings.get(0);
        assertEquals(ChartCatalog.LINE, chart.chartType);
        // The chart for A1:C3 is anchored at column 4.
        assertEquals(4, chart.startColumn);
    }
}
