/*
 * Feeds a list view with Word entries, each row showing a word's source text and destination text.
 * The caller's list is kept as is and read at each call. getView inflates a row only when no
 * recycled view is given and caches both TextViews in a ViewHolder stored as the row's tag, so
 * recycled rows go straight to setting text.
 */
package com.qualerel.freelang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.data.Word;
import com.qualerel.freelang.fragments.PracticeListFragment;

import java.util.ArrayList;

public class PracticeListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<Word> practiceList;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;

    public static class ViewHolder {
        public TextView txtSourceWord;
        public TextView txtDestinationWord;
    }

    public PracticeListAdapter(PracticeListFragment practiceListFragment, ArrayList<Word> practiceList) {
        mContext = practiceListFragment.getActivity();
        this.practiceList = practiceList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return practiceList.size();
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
        return practiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return practiceList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        // Only the destination TextView is looked up inside the switch, under the TYPE_ITEM case;
        // the source TextView is looked up for every new row whatever the type.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mLayoutInflater.inflate(R.layout.row_view, null);
                    holder.txtDestinationWord = (TextView) convertView.findViewById(R.id.txt_destinationWord);
                    break;
            }
            holder.txtSourceWord = (TextView) convertView.findViewById(R.id.txt_sourceWord);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtSourceWord.setText(practiceList.get(position).getSourceWord().toString());
        // This check mirrors the switch above, where txtDestinationWord is only assigned for
        // TYPE_ITEM rows; since getItemViewType returns TYPE_ITEM for every position, the
        // destination text is filled for each row.
        if (type == TYPE_ITEM) {
            holder.txtDestinationWord.setText(practiceList.get(position).getDestinationWord().toString());
        }
        return convertView;
    }
}
