/*
 * Turns a list of DrawerItem rows into list views: the constructor keeps the row layout, and
 * getView fills that layout's icon and name from the item at each position.
 */
package com.qualerel.freelang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerel.freelang.R;

import java.util.List;

/**
 * Draws each drawer item as its icon and name with the given row layout.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Kept because getView inflates rows itself rather than leaving it to ArrayAdapter.
	 */
	private final int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled as it is; only a missing one is inflated, unattached, so the
		// list adds it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
		}
		DrawerItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
		((TextView) convertView.findViewById(R.id.drawer_itemName)).setText(item.getItemName());
		return convertView;
	}
}
