/*
 * Switches the number-format popup to the category picked in its list. The format takes the
 * position as its category, that category's page is shown, and then the sample is redrawn.
 */
package com.qo.android.quicksheet.dialogs.formatting;

import android.view.View;
import android.widget.AdapterView;

import unnamed.NumberFormatPopup;

public class CategorySelectedListener implements AdapterView.OnItemSelectedListener
{
    private NumberFormatPopup dialog;

    public CategorySelectedListener(final NumberFormatPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        this.dialog.numberFormat.setCategory(position);
        NumberFormatPopup.showCategory(this.dialog, position);
        // The sample is redrawn last, so it reflects the new category.
        NumberFormatPopup.updateSample(this.dialog);
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
}
