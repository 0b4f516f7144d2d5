/*
 * Builds the number format dialog from the active cell: the cell's format code is parsed into a
 * NumberFormatSettings, the controls start from its fields, and the item listeners then change it.
 * The static updateSample, showCategory and negative-list methods are what those listeners call
 * back into, so each one works on the popup passed to it rather than on this. Every sample string
 * comes from formatting a number with a code the settings give. OK turns the same settings into
 * the code that is applied.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.dialogs.formatting.TimeFormatSelectedListener;
import com.qo.android.quicksheet.dialogs.formatting.CategorySelectedListener;
import com.qo.android.quicksheet.dialogs.formatting.DecimalPlacesSelectedListener;
import com.qo.android.quicksheet.dialogs.formatting.NegativeNumberStyleSelectedListener;
import com.qo.android.quicksheet.dialogs.formatting.ThousandsSeparatorCheckListener;
import com.qo.android.quicksheet.dialogs.formatting.CurrencySelectedListener;
import com.qo.android.quicksheet.dialogs.formatting.DateFormatSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The number format dialog: a category (its list position is the category number of
 * NumberFormatSettings) with decimals, thousands separator, currency, negative number style, or
 * a date or time format; the sample shows the active cell (or a stand-in number) in the format
 * chosen, and OK applies it to the selection as one undoable step.
 */
public class NumberFormatPopup {

    /** The date and time the date and time lists show their formats with. */
    private static final double SAMPLE_DATE = 40982.5631;
    private static final double SAMPLE_NUMBER = -1234.1;

    public final NumberFormatSettings numberFormat;
    public final Spinner categorySpinner;
    public final Spinner decimalPlacesSpinner;
    public final Spinner negativeNumbersSpinner;
    public final Spinner currencySpinner;
    public final Spinner dateSpinner;
    public final Spinner timeSpinner;
    public final CheckBox thousandsSeparatorCheckBox;
    public final TextView sample;
    public final Dialog dialog;
    private final Quicksheet quicksheet;
    /**
     * The active cell's value when it is a Double, else null; any other value, or an empty cell,
     * makes the sample use SAMPLE_DATE or SAMPLE_NUMBER instead.
     */
    private final Object sampleValue;

    public NumberFormatPopup(Quicksheet quicksheet) {
        this.quicksheet = quicksheet;
        SheetDocument document = quicksheet.getDocument();
        CellData cell = document.getCellData(document.getActiveRow(), document.getActiveColumn());
        Object value = cell.getCellValue() != null ? cell.getCellValue().value : null;
        sampleValue = value instanceof Double ? value : null;
        // The dialog opens on the cell's existing format, as closely as fromFormatCode can read it
        // back into settings.
        numberFormat = NumberFormatSettings.fromFormatCode(cell.getStyle().getFormat());

        dialog = new Dialog(quicksheet);
        dialog.setTitle(ResourceHelper.getStringId("qs_menu_number_format"));
        dialog.setContentView(ResourceHelper.getLayoutId("qs_number_format"));
        categorySpinner = (Spinner) find("qs_nf_category");
        decimalPlacesSpinner = (Spinner) find("qs_nf_decimals");
        negativeNumbersSpinner = (Spinner) find("qs_nf_negative");
        currencySpinner = (Spinner) find("qs_nf_currency");
        dateSpinner = (Spinner) find("qs_nf_date");
        timeSpinner = (Spinner) find("qs_nf_time");
        thousandsSeparatorCheckBox = (CheckBox) find("qs_nf_thousands");
        sample = (TextView) find("qs_nf_sample");

        Map<String, CurrencyFormat> currencies = CurrencyFormat.all();
        // The currency list shows the map's keys in the map's iteration order.
        currencySpinner.setAdapter(adapter(new ArrayList<CharSequence>(currencies.keySet())));
        dateSpinner.setAdapter(adapter(samples(DateTimeFormats.DATE_FORMATS)));
        timeSpinner.setAdapter(adapter(samples(DateTimeFormats.TIME_FORMATS)));

        // the controls start at the active cell's format
        categorySpinner.setSelection(numberFormat.category, false);
        decimalPlacesSpinner.setSelection(numberFormat.decimalPlaces, false);
        thousandsSeparatorCheckBox.setChecked(numberFormat.useThousandsSeparator);
        // The starting position is looked up in a list built the same way as the adapter's, so
        // both follow the one key order of the map.
        currencySpinner.setSelection(new ArrayList<>(currencies.keySet()).indexOf(numberFormat.currencyName), false);
        // indexOf gives -1 when the cell's code is not one of the listed codes; Math.max then
        // selects the first entry, so each spinner gets a valid position.
        int date = DateTimeFormats.DATE_FORMATS.indexOf(numberFormat.formatCode);
        int time = DateTimeFormats.TIME_FORMATS.indexOf(numberFormat.formatCode);
        dateSpinner.setSelection(Math.max(date, 0), false);
        timeSpinner.setSelection(Math.max(time, 0), false);
        // showCategory copies the date or time spinner's code into formatCode, and for a code
        // missing from the lists that is the first entry chosen just above; saving and restoring
        // keeps the cell's own code for the sample and for OK until another entry is picked.
        String formatCode = numberFormat.formatCode;
        showCategory(this, numberFormat.category);
        numberFormat.formatCode = formatCode;
        updateSample(this);

        // The listeners are attached only after the starting selections and check state are set,
        // so those setters run with no listener changing numberFormat.
        categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(this));
        decimalPlacesSpinner.setOnItemSelectedListener(new DecimalPlacesSelectedListener(this));
        negativeNumbersSpinner.setOnItemSelectedListener(new NegativeNumberStyleSelectedListener(this));
        thousandsSeparatorCheckBox.setOnCheckedChangeListener(new ThousandsSeparatorCheckListener(this));
        currencySpinner.setOnItemSelectedListener(new CurrencySelectedListener(this, currencies));
        dateSpinner.setOnItemSelectedListener(new DateFormatSelectedListener(this));
        timeSpinner.setOnItemSelectedListener(new TimeFormatSelectedListener(this));
        // Cancel only dismisses: the edits made to numberFormat go with the dialog and nothing is
        // applied.
        find("qs_nf_ok").setOnClickListener(v -> apply());
        find("qs_nf_cancel").setOnClickListener(v -> dialog.dismiss());
    }

    private View find(String id) {
        return dialog.findViewById(ResourceHelper.getViewId(id));
    }

    private ArrayAdapter<CharSequence> adapter(List<CharSequence> items) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(quicksheet, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * The list is raw, so each element is cast to String; each entry is SAMPLE_DATE formatted with
     * one code, in the order of the codes, so a spinner position indexes the code list directly.
     */
    private static List<CharSequence> samples(List codes) {
        List<CharSequence> items = new ArrayList<>();
        for (Object code : codes) {
            items.add(CellFormatter.getDefault().formatNumber(SAMPLE_DATE, (String) code));
        }
        return items;
    }

    public void show() {
        quicksheet.getDialog().setDialog(dialog);
        dialog.show();
    }

    /** Applies the format chosen to the selected cells and closes. */
    private void apply() {
        // Dismisses first, then builds the code from the settings as they stand and hands it to
        // the sheet controller.
        dialog.dismiss();
        quicksheet.getSheetController().applyNumberFormat(numberFormat.toFormatCode());
    }

    /** Shows the sample: the active cell's number (or a stand-in) in the chosen format. */
    public static void updateSample(NumberFormatPopup popup) {
        NumberFormatSettings s = popup.numberFormat;
        double number;
        // Example: an empty active cell shows SAMPLE_DATE under category DATE and -1234.1 under
        // NUMBER; a numeric cell shows its own value whatever the category.
        if (popup.sampleValue != null) {
            number = (Double) popup.sampleValue;
        } else {
            number = s.category == NumberFormatSettings.DATE || s.category == NumberFormatSettings.TIME ? SAMPLE_DATE
                    : SAMPLE_NUMBER;
        }
        popup.sample.setText(styled(number, s.toFormatCode()));
    }

    /** The formatted number, red where the code's section says so. */
    private static CharSequence styled(double number, String code) {
        // The whole text is red or not, and the section checked follows the sign. Example:
        // "0;[Red]0" with -1234.1 has two sections and the second holds [Red], so the text is red;
        // a one-section code is checked in its first section for either sign.
        String text = CellFormatter.getDefault().formatNumber(number, code);
        String[] sections = code.split(";");
        boolean red = number < 0 && sections.length > 1 ? sections[1].contains("[Red]") : sections[0].contains("[Red]");
        if (!red) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Shows the controls of a category and hides the others. */
    public static void showCategory(NumberFormatPopup popup, int category) {
        // Decimals are offered for number, currency, percentage and scientific; the separator box
        // only for number, because currency codes always carry the separator; negative styles only
        // for number and currency.
        boolean number = category == NumberFormatSettings.NUMBER;
        boolean currency = category == NumberFormatSettings.CURRENCY;
        boolean decimals = number || currency || category == NumberFormatSettings.PERCENTAGE
                || category == NumberFormatSettings.SCIENTIFIC;
        visible(popup.find("qs_nf_decimals_row"), decimals);
        visible(popup.thousandsSeparatorCheckBox, number);
        visible(popup.find("qs_nf_currency_row"), currency);
        visible(popup.find("qs_nf_negative_row"), number || currency);
        visible(popup.dateSpinner, category == NumberFormatSettings.DATE);
        visible(popup.timeSpinner, category == NumberFormatSettings.TIME);
        NumberFormatSettings s = popup.numberFormat;
        // For date or time the code follows the spinner's current position; for number or currency
        // the negative list is rebuilt so its samples match the current decimals, separator and
        // currency. Other categories leave the settings as they are, and the category field itself
        // is not set here.
        if (category == NumberFormatSettings.DATE) {
            s.formatCode = (String) DateTimeFormats.DATE_FORMATS.get(popup.dateSpinner.getSelectedItemPosition());
        } else if (category == NumberFormatSettings.TIME) {
            s.formatCode = (String) DateTimeFormats.TIME_FORMATS.get(popup.timeSpinner.getSelectedItemPosition());
        } else if (currency) {
            updateCurrencyNegativeNumbers(popup, s.decimalPlaces, s.negativeNumberStyle, s.currencyName, category);
        } else if (number) {
            updateNegativeNumbers(popup, s.decimalPlaces, s.negativeNumberStyle);
        }
    }

    private static void visible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Fills the negative number list with the four styles of a plain number. */
    public static void updateNegativeNumbers(NumberFormatPopup popup, int decimals, int style) {
        // The positive part follows the separator check box, unlike the currency list, which
        // always uses the separator.
        String code = popup.numberFormat.numberCode(decimals, popup.numberFormat.useThousandsSeparator);
        fillNegatives(popup, code, style);
    }

    /** Fills the negative number list with the four styles of a currency amount. */
    public static void updateCurrencyNegativeNumbers(NumberFormatPopup popup, int decimals, int style, String currencyName,
            int category) {
        // An unknown name gives null, which currencyCode turns into "", so the entries then show a
        // plain number with separator. Example: a currency whose formatCode is "\"$\"" with 2
        // decimals gives the positive part "\"$\"#,##0.00".
        CurrencyFormat currency = CurrencyFormat.all().get(currencyName);
        String symbol = popup.numberFormat.currencyCode(currency != null ? currency.formatCode : null);
        fillNegatives(popup, symbol + popup.numberFormat.numberCode(decimals, true), style);
    }

    private static void fillNegatives(NumberFormatPopup popup, String positive, int style) {
        List<CharSequence> items = new ArrayList<>();
        // The loop index is the style number passed to withNegativeStyle, so entry i is style i
        // and the selection below can be the style itself.
        for (int i = 0; i < 4; i++) {
            items.add(styled(SAMPLE_NUMBER, NumberFormatSettings.withNegativeStyle(positive, i)));
        }
        // A fresh adapter replaces the list on each call; setSelection has to come after
        // setAdapter for it to apply to the new list.
        popup.negativeNumbersSpinner.setAdapter(popup.adapter(items));
        popup.negativeNumbersSpinner.setSelection(style, false);
    }
}
