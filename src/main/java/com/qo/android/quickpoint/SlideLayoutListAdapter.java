package com.qo.android.quickpoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Three parallel lists share one position index. The count comes from labels, so sectionMarkers
 * and thumbnails need at least as many entries.
 */
public class SlideLayoutListAdapter extends BaseAdapter implements ListAdapter {

	
	/**
	 * Markers for master/layout sections; null marks a master header
	 */
	private List sectionMarkers = new ArrayList();
	
	/**
	 * List of layout thumbnail bitmaps
	 */
	private List thumbnails = new ArrayList();
	
	/**
	 * List of Strings 
	 */
	private List labels = new ArrayList();
	
	private Context context;
	
	public SlideLayoutListAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Adds a row: a master header (null marker, label only) or a layout (its marker and thumbnail).
	 */
	public void add(Object marker, Bitmap thumbnail, String label) {
		sectionMarkers.add(marker);
		thumbnails.add(thumbnail);
		labels.add(label);
	}

	public int getCount() {
		return labels.size();
	}

	public Object getItem(int index) {
		return sectionMarkers.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	/**
	 * Master headers have a null marker and cannot be clicked.
	 */
	public boolean isEnabled(int position) {
		return sectionMarkers.get(position) != null; 
	}

	/**
	 * A new view is inflated on every call and convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView = null;

		// A null marker gives a text header row; any other marker gives a thumbnail row.
		if(sectionMarkers.get(position) == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = (LinearLayout) inflater.
				inflate(ResourceHelper.getLayoutId("quickpoint_insert_master"), parent, false);

			TextView tv = (TextView) itemView.findViewById(ResourceHelper.getViewId("master_text_item"));
			String nonUiString = (String)labels.get(position);
			// The label is lowercased with spaces made underscores and looked up as a string
			// resource, e.g. "Title Only" becomes "title_only". If the lookup returns 0 the raw
			// label is shown.
			String varId = nonUiString.toLowerCase().replace(" ", "_");
			tv.setText(0 != ResourceHelper.getStringId(varId) ? context.getString(ResourceHelper.getStringId(varId)) : nonUiString);
			
		}
		else
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = (LinearLayout) inflater.
				inflate(ResourceHelper.getLayoutId("quickpoint_insert_layout"), parent, false);
			ImageView iv = (ImageView) itemView.findViewById(ResourceHelper.getViewId("layout_item_image"));
			iv.setImageBitmap((Bitmap)thumbnails.get(position));
			
			
		}
		
		return itemView;
	}

	/**
	 * There are two row kinds, master headers and layout thumbnails.
	 */
	public int getViewTypeCount() {
		return 2;
	}

}
