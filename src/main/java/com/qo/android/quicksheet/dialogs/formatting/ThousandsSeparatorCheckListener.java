/*
 * Toggles the thousands separator in the number format from the check box. It then redraws the
 * sample and rebuilds the negative-number styles.
 */
package com.qo.android.quicksheet.dialogs.formatting;

import android.widget.CompoundButton;

import unnamed.NumberFormatPopup;

public class ThousandsSeparatorCheckListener implements CompoundButton.OnCheckedChangeListener
{
    private NumberFormatPopup dialog;

    public ThousandsSeparatorCheckListener(final NumberFormatPopup dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        this.dialog.numberFormat.useThousandsSeparator = this.dialog.thousandsSeparatorCheckBox.isChecked();
        NumberFormatPopup.updateSample(this.dialog);
        // Unlike the decimals listener, this one redraws the sample before rebuilding the
        // negative-number list. The list keeps the current decimals and style positions.
        NumberFormatPopup.updateNegativeNumbers(this.dialog, this.dialog.decimalPlacesSpinner.getSelectedItemPosition(), this.dialog.negativeNumbersSpinner.getSelectedItemPosition());
    }
}
