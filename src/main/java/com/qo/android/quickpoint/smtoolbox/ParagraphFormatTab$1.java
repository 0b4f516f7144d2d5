package com.qo.android.quickpoint.smtoolbox;

import android.view.View;

import com.qo.android.quickcommon.ui.QOAlignWidget;

class ParagraphFormatTab$1 implements View.OnClickListener {
	private ParagraphFormatTab tab;

	ParagraphFormatTab$1(ParagraphFormatTab paramParagraphFormatTab) {
		this.tab = paramParagraphFormatTab;
	}

	@Override
	public void onClick(View paramView) {
		QOAlignWidget localQOAlignWidget = this.tab.alignWidget;
		localQOAlignWidget.checked = this.tab.justifyButton.isChecked();
		if (localQOAlignWidget.checked) {
			switch (localQOAlignWidget.alignment) {
			case 1:
			case 4:
			case 7:
				localQOAlignWidget.setAlignment(10);
				break;
			case 2:
			case 5:
			case 8:
				localQOAlignWidget.setAlignment(13);
				break;
			case 3:
			case 6:
			case 9:
				localQOAlignWidget.setAlignment(12);
				break;
			default:
				break;
			}
		} else {
			// Unchecking returns a justified code to the "ctr" column of the same row, e.g. 13
			// becomes 5.
			switch (localQOAlignWidget.alignment) {
			case 10:
				localQOAlignWidget.setAlignment(4);
				break;
			case 13:
				localQOAlignWidget.setAlignment(5);
				break;
			case 12:
				localQOAlignWidget.setAlignment(6);
				break;
			default:
				break;
			}
		}
		localQOAlignWidget.postInvalidate();
		// Reports the new code so the listener gets matching alignment keys.
		this.tab.onNewAlign(this.tab.alignWidget.alignment);
	}
}
