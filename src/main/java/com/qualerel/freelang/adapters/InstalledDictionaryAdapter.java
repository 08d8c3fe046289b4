/*
 * Feeds a list view with the names of installed dictionaries, reading the caller's list at every
 * call. getView inflates a row layout only when no recycled row is given and caches the name
 * TextView in a ViewHolder stored as the row's tag, so recycled rows only need their text set.
 */
package com.qualerel.freelang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.fragments.InstalledDictionaryListFragment;

import java.util.ArrayList;

public class InstalledDictionaryAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The caller's list itself is kept, not a copy, so getCount, getItem and getView always see
     * its current contents.
     */
    ArrayList<String> installedDictionaries;

    private static final int TYPE_ITEM = 0;
    /**
     * Only one view type exists: getViewTypeCount returns 1 and getItemViewType returns 0 for
     * every position, so any recycled row fits any position.
     */
    private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;

    public static class ViewHolder {
        public TextView txtDictionaryName;
    }

    public InstalledDictionaryAdapter(InstalledDictionaryListFragment installedFragment, ArrayList<String> installedDictionaries) {
        mContext = installedFragment.getActivity();
        this.installedDictionaries = installedDictionaries;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return installedDictionaries.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public Object getItem(int position) {
        return installedDictionaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return installedDictionaries.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        InstalledDictionaryAdapter.ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its lookup
        // cached via setTag; otherwise the holder saved at inflation is read back from the tag.
        if (convertView == null) {
            holder = new InstalledDictionaryAdapter.ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mLayoutInflater.inflate(R.layout.installed_dictionart_item, null);
                    holder.txtDictionaryName = (TextView) convertView.findViewById(R.id.dictionary_name);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (InstalledDictionaryAdapter.ViewHolder) convertView.getTag();
        }

        holder.txtDictionaryName.setText(installedDictionaries.get(position).toString());
        return convertView;
    }
}
