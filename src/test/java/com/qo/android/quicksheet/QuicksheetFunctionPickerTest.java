/*
 * Robolectric tests of the function picker dialog that the fx button opens. They cover browsing
 * categories, searching, the recently used list kept in shared preferences, and Enter on the list.
 * Small static helpers find views by resource name inside the dialog's root view and read or tap
 * rows of its single list. The adapter contents of that list change as categories and filters are
 * chosen, so each helper asks for the current adapter. QuicksheetFormulaTest also uses tapRow.
 */
package com.qo.android.quicksheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.dialogs.fxbuilder.QSFormulaBuilderWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.RecentFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetFunctionPickerTest {

    private static View find(View root, String id) {
        return root.findViewById(ResourceHelper.getViewId(id));
    }

    private static ListView list(View root) {
        // The one list shows either categories or functions, depending on what was tapped last.
        return (ListView) find(root, "listViewSelected");
    }

    private static String row(View root, int position) {
        // Rows are named by the adapter item's toString, the same text that tapRow compares
        // against.
        return list(root).getAdapter().getItem(position).toString();
    }

    /** Taps a row of the picker's list. */
    static void tapRow(View root, String name) {
        ListView list = list(root);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(name)) {
                // The click goes to a freshly built row view that is not attached to the list. It
                // only takes effect if the adapter's row views handle clicks themselves, because
                // ListView's item-click path is not used.
                adapter.getView(i, null, list).performClick();
                SheetFiles.idle();
                return;
            }
        }
        // A missing name fails the test instead of doing nothing.
        throw new AssertionError("no row " + name);
    }

    /** Lets the list's filter (it works on a thread of its own) finish. */
    private static void settle() throws InterruptedException {
        // Six rounds of 40 ms give the filter about 240 ms of real time. The main looper is idled
        // after each round so that posted results are applied.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            SheetFiles.idle();
        }
    }

    @Test
    public void categoriesFilterRecentListAndClearingIt() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("fx.xlsx", 3, 2), SheetFiles.XLSX);
        // The stored recent names are cleared so that the later count of exactly two recent
        // functions does not depend on earlier contents.
        qs.getSharedPreferences("quicksheet_functions", Context.MODE_PRIVATE).edit().clear().commit();
        // Selects D1 (row 0, column 3) as the cell that receives the picked function.
        qs.getDocument().setSelection(new unnamed.CellRange(0, 3, 0, 3, 0));
        qs.findViewById(ResourceHelper.getViewId("fx_button")).performClick();
        SheetFiles.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.findViewById(ResourceHelper.getViewId("listViewSelected")).getRootView();
        assertEquals("All", row(root, 0));
        assertEquals("Recently used", row(root, 1));
        assertEquals("Math & Trig", row(root, 2));
        // OK stays off until a function is chosen.
        assertFalse(find(root, "button_ok").isEnabled());

        // a category lists its functions; the first one's description shows; OK puts it in the cell
        tapRow(root, "Math & Trig");
        assertEquals("ABS", row(root, 0));
        tapRow(root, "SUM");
        String description = ((EditText) find(root, "editTextDiscription")).getText().toString();
        assertTrue(description, description.contains("Syntax: SUM(number1, number2, ...)"));
        find(root, "button_ok").performClick();
        SheetFiles.idle();
        assertFalse(dialog.isShowing());
        QSInlineView editor = qs.getSheetController().inlineControl.inlineEditor;
        assertTrue(editor.isShown());
        assertEquals("=SUM(", editor.getText().toString());
        editor.getText().append("A1:B3)");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertEquals("=SUM(A1:B3)", qs.getDocument().getCellText(0, 3));
        // On this numbers sheet A1:B3 sums to 100+101+200+201+300+301 = 1203.
        assertEquals("1203", qs.getDocument().getCellData(0, 3).getDisplayText());

        // typing filters all functions by name; Enter picks the first match
        QSFormulaBuilderWindow picker = qs.getFunctionPicker();
        qs.findViewById(ResourceHelper.getViewId("fx_button")).performClick();
        SheetFiles.idle();
        ((EditText) find(root, "editTextSearch")).setText("COU");
        settle();
        // "COU" matches three names. With COUNT first and COUNTIF last, COUNTA is the middle row.
        assertEquals(3, list(root).getAdapter().getCount());
        assertEquals("COUNT", row(root, 0));
        assertEquals("COUNTIF", row(root, 2));
        tapRow(root, "COUNTA");
        // Enter reaches the list only once it holds focus, and it enters the tapped COUNTA.
        assertTrue(list(root).requestFocus());
        list(root).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertFalse(dialog.isShowing());
        assertEquals("=COUNTA(", qs.getSheetController().inlineControl.inlineEditor.getText().toString());
        qs.exitCellEdit();

        // the recent list: newest first, no twice, at most ten
        qs.findViewById(ResourceHelper.getViewId("fx_button")).performClick();
        SheetFiles.idle();
        tapRow(root, "Recently used");
        // Only the two functions confirmed so far are stored, newest first.
        assertEquals(2, list(root).getAdapter().getCount());
        assertEquals("COUNTA", row(root, 0));
        assertEquals("SUM", row(root, 1));
        assertEquals(View.VISIBLE, find(root, "button_clear").getVisibility());
        // the buttons show whole on the screen
        for (String name : new String[] {"button_back", "button_clear", "button_ok"}) {
            // A button cut off by the screen edge would have a visible rect shorter than its
            // height.
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(name, find(root, name).getGlobalVisibleRect(shown));
            assertEquals(name, find(root, name).getHeight(), shown.height());
        }
        // Eleven names are written straight into the preferences, one more than the ten that are
        // kept.
        picker.recentFunctions.preferences.edit().putString(RecentFunctions.KEY,
                "ABS|INT|MOD|PI|POWER|ROUND|SQRT|SUM|MIN|MAX|AND").commit();
        // Back returns to the categories. Reopening Recently used then reloads the list from the
        // changed preferences, which is why MAX can be found.
        find(root, "button_back").performClick();
        tapRow(root, "Recently used");
        tapRow(root, "MAX");
        find(root, "button_ok").performClick();
        SheetFiles.idle();
        // Choosing MAX moves it to the front without a second copy. That gives eleven names, and
        // cutting to ten drops AND from the end.
        assertEquals("MAX|ABS|INT|MOD|PI|POWER|ROUND|SQRT|SUM|MIN",
                picker.recentFunctions.preferences.getString(RecentFunctions.KEY, ""));
        qs.exitCellEdit();

        // clearing asks first: No keeps the list, Yes empties it
        qs.findViewById(ResourceHelper.getViewId("fx_button")).performClick();
        SheetFiles.idle();
        tapRow(root, "Recently used");
        find(root, "button_clear").performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear the list of recently used functions?",
                org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        // No leaves all ten names stored.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SheetFiles.idle();
        assertEquals(10, picker.recentFunctions.getRecentNames().length);
        find(root, "button_clear").performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SheetFiles.idle();
        // Yes empties both the store and the shown list, so nothing is left to pick.
        assertEquals(0, picker.recentFunctions.getRecentNames().length);
        assertEquals(0, list(root).getAdapter().getCount());
        assertFalse(find(root, "button_ok").isEnabled());
        assertEquals("Select a category to list its functions",
                ((TextView) find(root, "editTextDiscription")).getText().toString());
        ((Button) find(root, "button_back")).performClick();
        ((Button) find(root, "button_back")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void enterOnAListTypedDownToNoMatchKeepsThePickerOpen() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("fxnone.xlsx", 3, 2), SheetFiles.XLSX);
        qs.findViewById(ResourceHelper.getViewId("fx_button")).performClick();
        SheetFiles.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(ResourceHelper.getViewId("listViewSelected")).getRootView();
        // All lists every function, so the typed filter runs over the full list.
        tapRow(root, "All");
        assertTrue(list(root).requestFocus());
        // letters typed on the list filter it; none matches
        for (int i = 0; i < 3; i++) {
            // Each Q is sent as a down and an up, a full press on the focused list, three times
            // over.
            list(root).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
            list(root).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));
        }
        settle();
        assertEquals(0, list(root).getAdapter().getCount());
        // Enter with no row left to pick must not close the dialog.
        list(root).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertTrue(dialog.isShowing());
    }
}
