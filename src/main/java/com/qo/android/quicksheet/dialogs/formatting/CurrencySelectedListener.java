package com.qo.android.quicksheet.dialogs.formatting;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import unnamed.CurrencyFormat;
import unnamed.NumberFormatPopup;

public class CurrencySelectedListener implements AdapterView.OnItemSelectedListener
{
    private Map formatsByName;
    private NumberFormatPopup dialog;

    public CurrencySelectedListener(final NumberFormatPopup dialog, final Map formatsByName) {
        this.dialog = dialog;
        this.formatsByName = formatsByName;
    }

    /**
     * The decimal count comes from the decimals list (this list's position is the currency's).
     * The currency is the spinner's current item looked up by name, so every item must be a key of
     * formatsByName.
     */
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        final CurrencyFormat item = (CurrencyFormat)this.formatsByName.get((String)this.dialog.currencySpinner.getItemAtPosition(this.dialog.currencySpinner.getSelectedItemPosition()));
        String formatCodeString = item.formatCode;
        String formatName = item.name;
        final int categoryId = item.getCategoryId();
        // the "No" entry stands for no currency
        if (formatCodeString.equals("No")) {
            formatCodeString = "";
            formatName = "No";
        }
		// Name and code are stored together, so "No" always pairs with an empty format code.
		this.dialog.numberFormat.currencyName = formatName;
		this.dialog.numberFormat.currencyFormatCode = formatCodeString;
        NumberFormatPopup.updateCurrencyNegativeNumbers(this.dialog, this.dialog.decimalPlacesSpinner.getSelectedItemPosition(), this.dialog.negativeNumbersSpinner.getSelectedItemPosition(), formatName, categoryId);
        NumberFormatPopup.updateSample(this.dialog);
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
