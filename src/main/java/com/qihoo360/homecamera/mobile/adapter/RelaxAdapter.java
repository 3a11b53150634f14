/*
 * Supplies one cell per relation tag, taking the icon from mSelectedList when the position equals
 * mSelectIndex and from mUnselectedList otherwise. The three lists are read at the same position
 * and held as given; setSelectedIndex stores the choice and redraws every cell.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;

import java.util.List;

/**
 * The relation tags of PadRelaxActivity: one icon and title per tag, the selected one drawn with
 * its pressed icon. The three lists run in parallel.
 */
public class RelaxAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<Integer> mSelectedList;
    private final List<Integer> mUnselectedList;
    private final List<String> mTagList;
    /**
     * -1 matches no position, so at first every tag is drawn unselected.
     */
    private int mSelectIndex = -1;

    public RelaxAdapter(Context context, List<Integer> selectedList, List<Integer> unselectedList, List<String> tagList) {
        mInflater = LayoutInflater.from(context);
        mSelectedList = selectedList;
        mUnselectedList = unselectedList;
        mTagList = tagList;
    }

    /** Marks the tag at index as chosen; -1 chooses none. */
    public void setSelectedIndex(int index) {
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    /** The chosen tag, -1 while none is. */
    public int getmSelectIndex() {
        return mSelectIndex;
    }

    @Override
    public int getCount() {
        // The shortest of the three lists sets the count, so no position reads past a list's end.
        // Example: 5 tags, 5 selected and 4 unselected icons give 4 cells.
        return Math.min(mTagList.size(), Math.min(mSelectedList.size(), mUnselectedList.size()));
    }

    @Override
    public String getItem(int position) {
        return mTagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; its icon, title and colour are all rewritten below, so
        // nothing from its old position remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.relax_adapter_item, parent, false);
        }
        boolean selected = position == mSelectIndex;
        ImageView icon = (ImageView) convertView.findViewById(R.id.relax_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.relax_item_name);
        icon.setImageResource(selected ? mSelectedList.get(position) : mUnselectedList.get(position));
        name.setText(mTagList.get(position));
        // The chosen tag's title takes the first colour, every other tag the second.
        name.setTextColor(selected ? Color.parseColor("#ff495c") : Color.parseColor("#666666"));
        return convertView;
    }
}
