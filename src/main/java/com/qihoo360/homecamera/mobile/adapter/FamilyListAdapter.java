/*
 * Base for list adapters that hold their rows in one list, replaced whole by setList; the row's
 * position doubles as its id.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a family list (members, invitations, ways to invite); null shows an empty list.
 */
public abstract class FamilyListAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> mList = new ArrayList<>();

    public FamilyListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The old rows are dropped first, so null leaves the list empty.
     */
    protected void setList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across setList.
        return position;
    }
}
