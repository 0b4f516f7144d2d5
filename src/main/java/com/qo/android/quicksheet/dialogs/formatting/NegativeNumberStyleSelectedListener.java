/*
 * Stores the picked negative-number style in the number format, then redraws the sample.
 */
package com.qo.android.quicksheet.dialogs.formatting;

import android.view.View;
import android.widget.AdapterView;

import unnamed.NumberFormatPopup;

public class NegativeNumberStyleSelectedListener implements AdapterView.OnItemSelectedListener
{
    private NumberFormatPopup dialog;

    public NegativeNumberStyleSelectedListener(final NumberFormatPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // The style is read from negativeNumbersSpinner's selected position, which is the same
        // index the decimals and thousands listeners pass when they rebuild that list.
        this.dialog.numberFormat.negativeNumberStyle = this.dialog.negativeNumbersSpinner.getSelectedItemPosition();
        NumberFormatPopup.updateSample(this.dialog);
    }

    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
