/*
 * Shows an array of strings as checkbox rows inside a dialog, with the row at the default position
 * pre-checked. The first checkbox change that moves away from that default records its position
 * and dismisses the dialog. onItemClick does the same for a whole-row click. After dismissal the
 * caller reads getSelectedPos, where -1 means no choice was made.
 */
package com.qo.android.am.pdflib.app;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qo.android.base.ResourceHelper;

public class CheckBoxAdapter extends ArrayAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Stays -1 unless onCheckedChanged or onItemClick stored a position before the dialog closed.
	 */
	private int selectedPos = -1;

	private Context ctx;
	private Dialog dlg;
	private int defaultPos;
	private String[] list;

	public CheckBoxAdapter(Context context, Dialog dlg, int pos, String[] list) {
		super(context, ResourceHelper.getLayoutId("cer_checkbox_row"), list);
		this.ctx = context;
		this.dlg = dlg;
		this.defaultPos = pos;
		this.list = list;
	}

	public int getSelectedPos() {
		return selectedPos;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(this.ctx);
			v = vi.inflate(ResourceHelper.getLayoutId("cer_checkbox_row"), null);
		}
		CheckBox box = (CheckBox) v.findViewById(android.R.id.checkbox);
		// The tag is set before setChecked so that a recycled box, which still has this listener
		// attached, reports the new position. The state it is set to then matches the test in
		// onCheckedChanged, so rebinding a row never dismisses the dialog.
		box.setTag(Integer.valueOf(pos));
		box.setText(list[pos]);
		box.setChecked(pos == defaultPos);
		box.setOnCheckedChangeListener(this);
		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int pos = ((Integer) buttonView.getTag()).intValue();
		// True only when the new state differs from the default. Example with defaultPos 2:
		// unchecking row 2 or checking row 0 selects, while checking row 2 does nothing.
		if ((pos == defaultPos && !isChecked) || (pos != defaultPos && isChecked)) {
			selectedPos = pos;
			dlg.dismiss();
		}
	}

	public void onItemClick(int position) {
		selectedPos = position;
		this.dlg.dismiss();
	}
}
