/*
 * Plain holder for one toolbar entry's look and state, read by the popup action bars when they
 * build the view for each item.
 */
package com.qo.android.quickcommon.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

public class QOToolboxItem {

	private Drawable icon;
	private int id;
	/**
	 * Passed unchanged to buildViewNoSelector when no custom view is set, and defaults to 0.
	 */
	private int layoutOrientation;
	/**
	 * When non-null, the bars add this view as it is instead of building one from the text and
	 * icon.
	 */
	private View customView;
	private String text;
	/**
	 * Items start enabled and visible until a setter changes them, and QPScrollPopupActionBar
	 * copies both values onto each view it builds.
	 */
	private boolean enabled = true;
	private boolean checkable;
	private int visibility = View.VISIBLE;

	public QOToolboxItem() {
	}

	public QOToolboxItem(Drawable icon) {
		this.icon = icon;
	}

	public View getCustomView() {
		return customView;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getLayoutOrientation() {
		return layoutOrientation;
	}

	public String getText() {
		return text;
	}

	public int getVisibility() {
		return visibility;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setCustomView(View customView) {
		this.customView = customView;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLayoutOrientation(int layoutOrientation) {
		this.layoutOrientation = layoutOrientation;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
