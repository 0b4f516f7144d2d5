/*
 * Builds an alignment tab from a named layout and keeps an AlignSettings model in step with the
 * QOAlignWidget inside it. initViews inflates the layout, creates the model and pushes its align
 * value into the widget. It also picks icons, text size and hint text according to
 * DeviceFlags.hasStaticActionBar. The widget reports drags back through onNewAlign, which updates
 * the model and notifies alignListener only when the settings really changed; the wrap checkbox
 * records its state in selectedFlag and notifies every time. A configuration change discards all
 * child views, reruns initViews, then tells listener so the owner can refill the new views.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.QOAlignWidget;

import unnamed.AlignChangeListener;
import unnamed.AlignSettings;
import unnamed.AlignSettingsListener;
import unnamed.DeviceFlags;
import unnamed.SheetGridListener;
import unnamed.TabViewListener;

/**
 * 	Align tab view.
 */
public class QOAlignTabView extends FrameLayout implements SheetGridListener, AlignChangeListener
	{
	/**
	 * Mirrors the wrap checkbox; it is set by the checkbox listener and is not stored in
	 * alignModel.
	 */
	public boolean selectedFlag;
	public Checkable wrapButton;
	public TabViewListener listener;
	private String layoutName;
	private Context context;
	public QOAlignWidget alignWidget;
	/**
	 * Replaced by a fresh AlignSettings every time initViews runs, so a configuration change does
	 * not carry the earlier align value over.
	 */
	public AlignSettings alignModel;
	public AlignSettingsListener alignListener;

	public QOAlignTabView(Context context, String layoutName)
		{
		super(context);

		this.context = context;
		this.layoutName = layoutName;

		initViews();
		}

	/**
	 * Performs initialization
	 */
	private void initViews()
		{
		// The inflated layout must contain views with the ids align_tab_view and
		// wrap_align_tab_button; otherwise the lookups below return null and the calls made on
		// them fail.
		LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(layoutName), this);

		alignWidget = (QOAlignWidget) findViewById(ResourceHelper.getViewId("align_tab_view"));
		alignModel = new AlignSettings();
		alignWidget.setAlign(alignModel.align);
		alignWidget.listener = this;

		BitmapDrawable leftIcon;
		BitmapDrawable centerIcon;
		BitmapDrawable rightIcon;
		BitmapDrawable justifyIcon;
		// The flag picks the ged_ or sm_ icon set, and the same flag picks the text size and hint
		// string below.
		if (DeviceFlags.hasStaticActionBar)
			{
			leftIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("ged_tbox_align_left_icon"));
			centerIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("ged_tbox_align_center_icon"));
			rightIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("ged_tbox_align_right_icon"));
			justifyIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("ged_tbox_align_justify_icon"));
			}
		else
			{
			leftIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("sm_tbox_align_left_icon"));
			centerIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("sm_tbox_align_center_icon"));
			rightIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("sm_tbox_align_right_icon"));
			justifyIcon = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getDrawableId("sm_tbox_align_justify_icon"));
			}
		alignWidget.leftIcon = leftIcon;
		alignWidget.centerIcon = centerIcon;
		alignWidget.rightIcon = rightIcon;
		alignWidget.justifyIcon = justifyIcon;

		float size;
		if (DeviceFlags.hasStaticActionBar)
			{
			size = 16f;
			alignWidget.textSize = size;
			alignWidget.hintText = getResources().getString(ResourceHelper.getStringId("tbl_toolbox_drag_text_to_align"));
			}
		else
			{
			int dpi = getResources().getDisplayMetrics().densityDpi;
			// Medium density gets 15 and every other density gets 19, while the static action bar
			// case uses a fixed 16.
			size = (dpi == DisplayMetrics.DENSITY_MEDIUM) ? 15f : 19f;
			alignWidget.textSize = size;
			alignWidget.hintText = getResources().getString(ResourceHelper.getStringId("drag_to_align"));
			}

		// Get wrap text button and set event listener on it
		wrapButton = (Checkable) findViewById(ResourceHelper.getViewId("wrap_align_tab_button"));
		((CheckBox) wrapButton).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
				// Unlike onNewAlign, this notifies without any change check and passes alignModel
				// as it stands, since the wrap state lives only in selectedFlag.
				selectedFlag = isChecked;
				if (alignListener != null)
					{
					alignListener.onAlignSettingsChanged(alignModel);
					}
				}
			});
		}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
		{
		super.onConfigurationChanged(newConfig);

		// clear
		removeAllViews();

		// recreate all views(as they depend on resources which are now
		// different depending on device)
		initViews();

		// refresh parent tab(will populate newly created tab)
		if (listener != null)
			{
			listener.onViewsRecreated();
			}
		}

	@Override
	public final void onNewAlign(int newAlign)
		{
		// The copy is taken before the mutation so that equals compares old against new; setting
		// the align value the model already holds triggers no callback.
		AlignSettings oldData = new AlignSettings(alignModel);
		alignModel.align = newAlign;
		if (alignListener != null && !alignModel.equals(oldData))
			{
			alignListener.onAlignSettingsChanged(alignModel);
			}
		}
	}
