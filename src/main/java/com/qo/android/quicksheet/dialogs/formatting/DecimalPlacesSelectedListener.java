/*
 * Applies the decimal-places choice. The format stores the count, the negative-number styles are
 * rebuilt for it, and the sample is redrawn.
 */
package com.qo.android.quicksheet.dialogs.formatting;

import android.view.View;
import android.widget.AdapterView;

import unnamed.NumberFormatPopup;

public class DecimalPlacesSelectedListener implements AdapterView.OnItemSelectedListener
{
    private NumberFormatPopup dialog;

    public DecimalPlacesSelectedListener(final NumberFormatPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // The count is the spinner's selected position, so position 2 stores 2.
        this.dialog.numberFormat.decimalPlaces = this.dialog.decimalPlacesSpinner.getSelectedItemPosition();
        // The negative-number list is rebuilt for the new count and keeps its current style
        // position.
        NumberFormatPopup.updateNegativeNumbers(this.dialog, position, this.dialog.negativeNumbersSpinner.getSelectedItemPosition());
        NumberFormatPopup.updateSample(this.dialog);
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
