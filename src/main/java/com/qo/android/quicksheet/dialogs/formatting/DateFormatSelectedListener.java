/*
 * Sets the number format's code to the date format at the picked position, then redraws the
 * sample.
 */
package com.qo.android.quicksheet.dialogs.formatting;

import android.view.View;
import android.widget.AdapterView;

import unnamed.DateTimeFormats;
import unnamed.NumberFormatPopup;

public class DateFormatSelectedListener implements AdapterView.OnItemSelectedListener
{
    private NumberFormatPopup dialog;

    public DateFormatSelectedListener(final NumberFormatPopup dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
		// The position indexes DateTimeFormats.DATE_FORMATS directly. The spinner must therefore
		// list the same formats in the same order, and it must not hold more items than that list.
		this.dialog.numberFormat.formatCode = (String) DateTimeFormats.DATE_FORMATS.get(position);
        NumberFormatPopup.updateSample(this.dialog);
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
