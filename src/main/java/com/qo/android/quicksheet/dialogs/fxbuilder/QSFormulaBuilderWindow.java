/*
 * Drives a formula function picker: one list shows either categories (pickerMode 0) or functions
 * (pickerMode 1), a search field filters functions, and a pane shows the selected function's
 * description and syntax. Choosing a category or the recent entry, or typing while categories
 * show, replaces the list adapter and enters function mode. Back returns to categories, or closes
 * the builder from categories. OK or Enter puts the picked function first in the recent list in
 * shared preferences, tells each FunctionPickListener, and closes the builder if closeAfterInsert
 * is set. On large screens the content sits in an anchored window, otherwise in a dialog.
 */
package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.Quicksheet;

import java.util.ArrayList;
import java.util.LinkedList;

import unnamed.BuilderDismissListener;
import unnamed.ClearRecentCancelListener;
import unnamed.ClearRecentConfirmListener;
import unnamed.DialogBuilder;
import unnamed.FeatureCheck;
import unnamed.FunctionLibrary;
import unnamed.FunctionPickListener;
import unnamed.FxBuilderContainer;
import unnamed.FxCategory;
import unnamed.FxFunction;
import unnamed.InputListener;
import unnamed.OutsideTouchListener;
import unnamed.RecentFunctions;
import unnamed.SelectionHandler;
import unnamed.SelectionHost;

/**
 * Serves as the adapter's selection handler through onItemSelected and as the search field's text
 * watcher. Of the three watcher callbacks, only onTextChanged does work.
 */
public class QSFormulaBuilderWindow implements TextWatcher, SelectionHandler, SelectionHost {
    /**
     * Hosts the inflated root and supplies the context every adapter is built with. show and
     * dismiss both go through it.
     */
    public FxBuilderContainer builderView;
    /**
     * Each is told of every function picked by OK or Enter, after the recent list has been saved.
     */
    public LinkedList<FunctionPickListener> itemListeners = new LinkedList<>();
    /**
     * Each gets onReset when the builder closes through dismiss() or reopens through reset().
     */
    public LinkedList<InputListener> closeListeners = new LinkedList<>();
    /**
     * Each is told of every outside touch, with whether it landed on the sheet, formula bar or
     * toolbar.
     */
    public LinkedList<OutsideTouchListener> touchListeners = new LinkedList<>();
    private FunctionLibrary functionLibrary;
    public RecentFunctions recentFunctions;
    /**
     * Only showRecentFunctions makes this visible, and only when the recent list has rows. Back
     * and reset hide it again.
     */
    public Button clearButton;
    ListView functionList;
    /**
     * Set to 0 by showCategories and to 1 by showFunctionsOf and showRecentFunctions. The key, OK,
     * Back and text handlers branch on it.
     */
    int pickerMode;
    /**
     * Replaced on each list change, and filtered in place by the search text.
     */
    FxArrayAdapter adapter;
    /**
     * When false, the builder stays open after a function is picked.
     */
    boolean closeAfterInsert = true;
    private LinearLayout root;
    private TextView titleView;
    private EditText descriptionView;
    EditText searchField;
    private Button backButton;
    Button okButton;
    private ImageButton clearSearchButton;
    Quicksheet quicksheet;

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable text) {}

    /**
     * Inflates the layout, chooses the host, points the library's all-category name at the
     * localized string, and wires every listener. No adapter is set here; reset() shows the host
     * and lists the categories.
     */
    public QSFormulaBuilderWindow(final Quicksheet quicksheet, View anchor) {
        LayoutInflater inflater = (LayoutInflater)quicksheet.getSystemService("layout_inflater");
        this.root = (LinearLayout)inflater.inflate(ResourceHelper.getLayoutId("qs_fx_builder"), null);
        LinearLayout rootView = this.root;
        if(FeatureCheck.isLargeScreen(quicksheet.getResources())) {
            this.builderView = new QSBuilderWindow(quicksheet, anchor);
        } else {
            this.builderView = new QSBuilderDialog(quicksheet, rootView, new BuilderDismissListener(this));
        }

        this.functionLibrary = FunctionLibrary.getInstance(quicksheet);
        // 0 means the resource is missing (ResourceHelper's "not found"). allCategoryName then
        // keeps the library's value, and showFunctionsOf matches "all" against that.
        if(ResourceHelper.getStringId("fx_bld_all") != 0) {
            this.functionLibrary.allCategoryName = quicksheet.getString(ResourceHelper.getStringId("fx_bld_all"));
        }
        this.recentFunctions = new RecentFunctions(this, quicksheet);
        this.builderView.setContent(rootView);
        this.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // a touch outside the builder
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Quicksheet sheet = QSFormulaBuilderWindow.this.quicksheet;
                    Rect rect = new Rect();
                    // Raw event coordinates are screen-absolute, so each area is tested against
                    // its global visible rect. The same Rect is reused for all three tests.
                    sheet.getSheetView().getGlobalVisibleRect(rect);
                    boolean inSheet = rect.contains((int)event.getRawX(), (int)event.getRawY());
                    sheet.getFormulaBar().getGlobalVisibleRect(rect);
                    boolean inFormulaBar = rect.contains((int)event.getRawX(), (int)event.getRawY());
                    sheet.getToolbar().getGlobalVisibleRect(rect);
                    boolean inToolbar = rect.contains((int)event.getRawX(), (int)event.getRawY());
                    // the sheet editor has no side panel drawer and no keyboard panel of its own
                    boolean inHandle = false;
                    boolean inKeyboard = false;
                    boolean inEditingArea = inSheet || inFormulaBar || inToolbar;
                    // Touches on the sheet, formula bar or toolbar leave the builder open; any
                    // other outside touch dismisses it. The listeners are told in either case.
                    if(!inEditingArea) {
                        QSFormulaBuilderWindow.this.dismiss();
                    }

                    for(OutsideTouchListener listener : QSFormulaBuilderWindow.this.touchListeners) {
                        listener.onOutsideTouch(inSheet || inFormulaBar || inToolbar || inKeyboard || inHandle);
                    }
                }

                // Returning true consumes every touch on the root, outside or not.
                return true;
            }
        });
        this.functionList = (ListView)this.root.findViewById(ResourceHelper.getViewId("listViewSelected"));
        this.functionList.setTextFilterEnabled(true);
        this.functionList.setFocusable(true);
        this.functionList.setFocusableInTouchMode(true);
        this.functionList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                int action = event.getAction();
                int position = QSFormulaBuilderWindow.this.functionList.getSelectedItemPosition();
                // Key-up events return false and are passed on.
                if(action == KeyEvent.ACTION_DOWN) {
                    switch(event.getKeyCode()) {
                        // Back closes the builder in category mode, otherwise it clears the search
                        // and returns to categories.
                        case KeyEvent.KEYCODE_BACK:
                            if(QSFormulaBuilderWindow.this.pickerMode == 0) {
                                QSFormulaBuilderWindow.this.builderView.dismiss();
                            } else {
                                // The text is cleared while still in function mode. If
                                // showCategories ran first, the text change would see mode 0 and
                                // switch to the all-functions list.
                                QSFormulaBuilderWindow.this.searchField.setText("");
                                QSFormulaBuilderWindow.this.showCategories();
                            }

                            QSFormulaBuilderWindow.this.clearButton.setVisibility(View.GONE);
                            handled = true;
                            break;
                        // Up stops at row 0 and Down stops at the adapter's last row. For example,
                        // with 5 rows, position 4 stays at 4.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if(position > 0) {
                                --position;
                            }

                            QSFormulaBuilderWindow.this.functionList.setSelection(position);
                            handled = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            position = QSFormulaBuilderWindow.this.functionList.getSelectedItemPosition();
                            if(position < QSFormulaBuilderWindow.this.adapter.getCount() - 1) {
                                ++position;
                            }

                            QSFormulaBuilderWindow.this.functionList.setSelection(position);
                            handled = true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            handled = true;
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            // In category mode, Enter opens the selected row. A position of -1
                            // (nothing selected) or one past the adapter's end is ignored.
                            if(QSFormulaBuilderWindow.this.pickerMode == 0) {
                                if(position >= 0 && position < QSFormulaBuilderWindow.this.adapter.getCount()) {
                                    QSFormulaBuilderWindow.this.onItemSelected(position);
                                }
                            } else if(QSFormulaBuilderWindow.this.pickerMode == 1) {
                                // When the filter has left no rows there is nothing to pick, so
                                // Enter is consumed and does nothing.
                                if(QSFormulaBuilderWindow.this.adapter.getCount() == 0) {
                                    handled = true;
                                    break;
                                }

                                String selectedName = ((FxFunction)QSFormulaBuilderWindow.this.adapter.getItem(QSFormulaBuilderWindow.this.adapter.selectedIndex)).name;
                                String[] recentNames = QSFormulaBuilderWindow.this.recentFunctions.getRecentNames();
                                StringBuffer buffer = new StringBuffer();
                                // the recent list keeps at most 10 names, newest first
                                int limit = recentNames.length >= 10?10:recentNames.length + 1;
                                buffer.append(selectedName);

                                // Copies the first limit-1 old names and skips the picked one.
                                // With old names SUM|AVERAGE and MAX picked, limit is 3 and the
                                // result is MAX|SUM|AVERAGE; picking SUM instead gives
                                // SUM|AVERAGE. With ten or more old names, only the first nine are
                                // considered.
                                for(int index = 0; index < limit - 1; ++index) {
                                    if(!recentNames[index].equals(selectedName)) {
                                        buffer.append("|");
                                        buffer.append(recentNames[index]);
                                    }
                                }

                                // Saved synchronously under Recent_functions before any listener
                                // is told of the pick.
                                SharedPreferences.Editor editor = QSFormulaBuilderWindow.this.recentFunctions.preferences.edit();
                                editor.putString("Recent_functions", buffer.toString());
                                editor.commit();

                                for(FunctionPickListener listener : QSFormulaBuilderWindow.this.itemListeners) {
                                    listener.onFunctionPicked((FxFunction)QSFormulaBuilderWindow.this.adapter.getItem(QSFormulaBuilderWindow.this.adapter.selectedIndex));
                                }

                                if(QSFormulaBuilderWindow.this.closeAfterInsert) {
                                    QSFormulaBuilderWindow.this.dismiss();
                                }
                            } else {
                                QSFormulaBuilderWindow.this.dismiss();
                            }

                            // Enter is consumed in every mode, even when nothing was opened or
                            // picked.
                            handled = true;
                    }
                }

                return handled;
            }
        });
        this.titleView = (TextView)this.root.findViewById(ResourceHelper.getViewId("titleText"));
        this.descriptionView = (EditText)this.root.findViewById(ResourceHelper.getViewId("editTextDiscription"));
        this.searchField = (EditText)this.root.findViewById(ResourceHelper.getViewId("editTextSearch"));
        this.searchField.addTextChangedListener(this);
        // Next on the keyboard only puts the keyboard away (the list is picked from by touch)
        this.searchField.setOnEditorActionListener(new QSFxPickerEditorAction());
        this.searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Back in the search field goes to the sheet's own back handling instead of the
                // list's Back logic.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    QSFormulaBuilderWindow.this.quicksheet.onBackKey();
                    handled = true;
                }

                return handled;
            }
        });
        this.backButton = (Button)this.root.findViewById(ResourceHelper.getViewId("button_back"));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branches the same way as the Back key. The search text is again cleared before
                // showCategories, so the text change does not leave category mode.
                if(QSFormulaBuilderWindow.this.pickerMode == 0) {
                    QSFormulaBuilderWindow.this.builderView.dismiss();
                } else {
                    QSFormulaBuilderWindow.this.searchField.setText("");
                    QSFormulaBuilderWindow.this.showCategories();
                }

                QSFormulaBuilderWindow.this.clearButton.setVisibility(View.GONE);
            }
        });
        this.clearButton = (Button)this.root.findViewById(ResourceHelper.getViewId("button_clear"));
        this.clearButton.setVisibility(View.GONE);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QSFormulaBuilderWindow window = QSFormulaBuilderWindow.this;
                // Asks for confirmation. Both answer listeners are built with this window.
                DialogBuilder.with(window.quicksheet).setMessage(window.quicksheet.getResources().getString(ResourceHelper.getStringId("clear_recent_list_request"))).setPositiveButton(android.R.string.yes, new ClearRecentConfirmListener(window)).setNegativeButton(android.R.string.no, new ClearRecentCancelListener(window)).create().show();
            }
        });
        this.okButton = (Button)this.root.findViewById(ResourceHelper.getViewId("button_ok"));
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same pick sequence as Enter in function mode: the name is saved first
                // in the recent list, the listeners are told, and the builder closes if
                // closeAfterInsert is set.
                if(QSFormulaBuilderWindow.this.pickerMode == 1) {
                    String selectedName = ((FxFunction)QSFormulaBuilderWindow.this.adapter.getItem(QSFormulaBuilderWindow.this.adapter.selectedIndex)).name;
                    String[] recentNames = QSFormulaBuilderWindow.this.recentFunctions.getRecentNames();
                    StringBuffer buffer = new StringBuffer();
                    // the recent list keeps at most 10 names, newest first
                    int limit = recentNames.length >= 10?10:recentNames.length + 1;
                    buffer.append(selectedName);

                    for(int index = 0; index < limit - 1; ++index) {
                        if(!recentNames[index].equals(selectedName)) {
                            buffer.append("|");
                            buffer.append(recentNames[index]);
                        }
                    }

                    SharedPreferences.Editor editor = QSFormulaBuilderWindow.this.recentFunctions.preferences.edit();
                    editor.putString("Recent_functions", buffer.toString());
                    editor.commit();

                    for(FunctionPickListener listener : QSFormulaBuilderWindow.this.itemListeners) {
                        listener.onFunctionPicked((FxFunction)QSFormulaBuilderWindow.this.adapter.getItem(QSFormulaBuilderWindow.this.adapter.selectedIndex));
                    }

                    if(QSFormulaBuilderWindow.this.closeAfterInsert) {
                        QSFormulaBuilderWindow.this.dismiss();
                    }
                } else {
                    QSFormulaBuilderWindow.this.dismiss();
                }

            }
        });
        this.clearSearchButton = (ImageButton)this.root.findViewById(ResourceHelper.getViewId("buttonClearSerach"));
        this.clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires onTextChanged, which refilters the list with empty text. In
                // category mode it first switches to all functions.
                QSFormulaBuilderWindow.this.searchField.setText("");
            }
        });
        // Assigned last. The handlers above read this field only when events arrive, but
        // showCategories, showFunctionsOf and showRecentFunctions read it, so none of them may run
        // before this line.
        this.quicksheet = quicksheet;
    }

    /**
     * The "all" entry is matched ignoring case against allCategoryName and lists allFunctions.
     * Other names are looked up in functionsByCategory, and a name with no entry gives an empty
     * list. When there are rows, the first is selected and described before the adapter is
     * attached.
     */
    private void showFunctionsOf(FxCategory category) {
        this.pickerMode = 1;
        this.adapter = null;
        FxFunction[] functions;
        if(category.name.equalsIgnoreCase(this.functionLibrary.allCategoryName)) {
            functions = this.functionLibrary.allFunctions;
        } else {
            functions = (FxFunction[])this.functionLibrary.functionsByCategory.get(category.name);
        }

        if(functions != null) {
            this.adapter = new FxArrayAdapter(this.builderView.context, ResourceHelper.getLayoutId("fx_picker_item"), functions, "fx_listview_item");
            this.adapter.selectionListener = this;
            if(this.adapter.getCount() > 0) {
                this.adapter.setSelectedIndex(0);
                this.onItemSelected(0);
            }
        } else {
            this.adapter = new FxArrayAdapter(this.builderView.context, ResourceHelper.getLayoutId("fx_picker_item"), new FxFunction[0], "fx_listview_item");
        }

        this.functionList.setAdapter(this.adapter);
        this.functionList.setSelected(true);
        this.backButton.setText(this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_back")));
        if(this.adapter.getCount() > 0) {
            this.backButton.setEnabled(true);
        }

        this.okButton.setEnabled(true);
        // The title is the system search_go string followed by the category name in brackets.
        this.setTitle(this.quicksheet.getString(ResourceHelper.getSystemStringId("search_go")) + " (" + category.name + ")");
    }

    private void setTitle(CharSequence title) {
        if(this.titleView != null && title != null) {
            this.titleView.setText(title);
        }

    }

    /**
     * Shows the host and returns to a fresh category list, clearing the search text before
     * showCategories for the same reason as Back. The close listeners then get onReset.
     */
    public final void reset() {
        this.builderView.show();
        this.clearButton.setVisibility(View.GONE);
        this.searchField.setText("");
        this.showCategories();
        if(this.itemListeners != null) {
            for(InputListener listener : this.closeListeners) {
                listener.onReset();
            }
        }

    }

    /**
     * In category mode, row 1 is the recent entry and opens the recent list; any other row,
     * including the all entry at 0, opens that category. In function mode, the row becomes the
     * adapter's selected index, and its description, a localized syntax label and its syntax fill
     * the pane.
     */
    @Override
    public final void onItemSelected(int position) {
        if(this.pickerMode == 0) {
            if(position == 1) {
                this.showRecentFunctions();
            } else {
                FxCategory category = (FxCategory)this.adapter.getItem(position);
                this.showFunctionsOf(category);
            }
        } else {
            FxFunction function = (FxFunction)this.adapter.getItem(position);
            // the function shown is the one OK and Enter pick
            this.adapter.setSelectedIndex(position);
            this.descriptionView.setText(function.description + "\n" + this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_syntax")) + ": " + function.syntax);
        }

    }

    /**
     * Every close listener gets onReset before the host is dismissed.
     */
    public final void dismiss() {
        for(InputListener listener : this.closeListeners) {
            listener.onReset();
        }

        this.builderView.dismiss();
    }

    /**
     * Lists the saved names in stored order, newest first, resolving each through the library and
     * dropping names it cannot find. OK is enabled only when rows exist. An empty list shows the
     * category hint instead of a description.
     */
    public final void showRecentFunctions() {
        this.pickerMode = 1;
        String[] recentNames = this.recentFunctions.getRecentNames();
        ArrayList<FxFunction> functions = new ArrayList<>();

        for(String name : recentNames) {
            FxFunction function = this.functionLibrary.findFunction(name);
            if(function != null) {
                functions.add(function);
            }
        }

        this.adapter = new FxArrayAdapter(this.builderView.context, ResourceHelper.getLayoutId("fx_picker_item"), functions.toArray(), "fx_listview_item");
        this.adapter.selectionListener = this;
        if(this.adapter.getCount() > 0) {
            this.adapter.setSelectedIndex(0);
            this.onItemSelected(0);
        }

        this.functionList.setAdapter(this.adapter);
        this.functionList.setSelected(true);
        this.backButton.setEnabled(true);
        if(this.adapter.getCount() > 0) {
            this.okButton.setEnabled(true);
        } else {
            this.okButton.setEnabled(false);
        }

        this.backButton.setText(this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_back")));
        // The button is hidden again below when nothing is listed.
        this.clearButton.setVisibility(View.VISIBLE);
        if(functions.size() == 0) {
            this.showCategoryHint();
            this.clearButton.setVisibility(View.GONE);
        }

        this.setTitle(this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_recent")));
    }

    final void showCategoryHint() {
        // Passes a string resource id, so the pane shows the localized categories hint.
        this.descriptionView.setText(ResourceHelper.getStringId("discription_categories"));
    }

    /**
     * Closes through dismiss(), so the close listeners get onReset as well.
     */
    @Override
    public final void onDismissRequest() {
        this.dismiss();
    }

    /**
     * With 5 library categories the list has 7 rows, the library's categories filling rows 2 to 6.
     * Back becomes Cancel, and OK is disabled because rows open by tap or Enter.
     */
    final void showCategories() {
        this.pickerMode = 0;
        FxCategory[] categories = this.functionLibrary.categories;
        // the first two entries are the "all" and "recent" pseudo categories
        FxCategory[] entries = new FxCategory[categories.length + 2];
        entries[0] = FxFunction.createCategory(this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_all")));
        entries[1] = FxFunction.createCategory(this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_recent")));

        for(int index = 0; index < categories.length; ++index) {
            entries[index + 2] = categories[index];
        }

        this.adapter = new FxArrayAdapter(this.builderView.context, ResourceHelper.getLayoutId("fx_picker_item"), entries, "fx_listview_item");
        this.adapter.selectionListener = this;
        this.functionList.setAdapter(this.adapter);
        // Passes the id of the system cancel string as the button text.
        this.backButton.setText(ResourceHelper.getSystemStringId("cancel"));
        this.okButton.setEnabled(false);
        this.setTitle(this.quicksheet.getString(ResourceHelper.getSystemStringId("search_go")) + " (" + this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_all")) + ")");
        this.showCategoryHint();
    }

    /**
     * Typing in category mode first switches to the all-functions list, so the search runs over
     * functions. Filtering happens off the UI thread, and the listener gets the result count back
     * on the UI thread. A non-empty result in function mode selects and describes row 0 and
     * enables OK. An empty result shows the category hint and disables OK.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if(this.pickerMode == 0) {
            this.showFunctionsOf(FxFunction.createCategory(this.quicksheet.getString(ResourceHelper.getStringId("fx_bld_all"))));
        }

        this.adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int resultCount) {
                adapter.notifyDataSetChanged();
                if(resultCount > 0 && QSFormulaBuilderWindow.this.pickerMode == 1) {
                    QSFormulaBuilderWindow.this.onItemSelected(0);
                    QSFormulaBuilderWindow.this.okButton.setEnabled(true);
                } else {
                    showCategoryHint();
                    QSFormulaBuilderWindow.this.okButton.setEnabled(false);
                }

            }
        });
    }
}
