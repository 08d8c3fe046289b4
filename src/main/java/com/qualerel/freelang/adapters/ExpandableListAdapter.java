/*
 * Serves the dictionary list to an ExpandableListView. Group rows come from the header list in its
 * order, and each group's child rows come from the map entry keyed by that header's name. The
 * fragment is kept only for its activity, which supplies the inflater. The lists are held as
 * passed in, not copied.
 */
package com.qualerel.freelang.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.fragments.FragDictionaryList;

import java.util.HashMap;
import java.util.List;

/**
 * The dictionary list: one group row per group name, one child row per dictionary of that group,
 * shown as "Source - Destination".
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private final FragDictionaryList fragment;
	private final List<String> listDataHeader;
	private final HashMap<String, List<Dictionary>> listDataChild;

	public ExpandableListAdapter(FragDictionaryList fragment, List<String> listDataHeader,
			HashMap<String, List<Dictionary>> listChildData) {
		this.fragment = fragment;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listChildData;
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each header needs an entry in the map, since a missing entry makes get return null
		// before size is read.
		return listDataChild.get(listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so child ids repeat from group to group; hasStableIds returning
		// false keeps the list from relying on them.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView header = (TextView) inflate(R.layout.list_group, convertView, parent);
		header.setText((String) getGroup(groupPosition));
		return header;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Dictionary dictionary = (Dictionary) getChild(groupPosition, childPosition);
		TextView item = (TextView) inflate(R.layout.list_item, convertView, parent);
		// A dictionary from English to French reads "English - French", the same text
		// DictionaryListTest rebuilds to check the list.
		item.setText(dictionary.getSourceLanguage() + " - " + dictionary.getDestinationLanguage());
		return item;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reuses the recycled row when given one, or else inflates the layout through the fragment's
	 * activity, which must be attached by then.
	 */
	private View inflate(int layout, View convertView, ViewGroup parent) {
		return convertView != null ? convertView
				: LayoutInflater.from(fragment.getActivity()).inflate(layout, parent, false);
	}
}
