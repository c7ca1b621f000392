/*
 * Supplies the rows of a menu list, pairing the text at each position with the image resource at
 * the same position. The item text goes to the superclass as well, so ArrayAdapter's count follows
 * the items array.
 */
package com.Pellano.voicerecord.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Pellano.voicerecord.R;

/**
 * Rows of the list screen's action menu: each item's icon beside its text.
 */
public class ListMenuArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] items;
	private final Integer[] imgid;

	/**
	 * items and imgid are parallel arrays, and getView reads both at each position.
	 */
	public ListMenuArrayAdapter(Context context, String[] items, Integer[] imgid) {
		super(context, R.layout.item_listview_layout, items);
		this.context = context;
		this.items = items;
		this.imgid = imgid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row arrives as convertView, so a layout is inflated only when there is no row
		// to reuse.
		if (convertView == null) {
			// The context must be an Activity for this cast to succeed.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_listview_layout, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.avatar_icon);
		TextView text = (TextView) convertView.findViewById(R.id.txt_dia);
		icon.setImageResource(imgid[position]);
		text.setText(items[position]);
		return convertView;
	}
}
