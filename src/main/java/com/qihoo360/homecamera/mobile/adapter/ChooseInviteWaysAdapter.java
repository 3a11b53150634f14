package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.ShareWayInfo;

import java.util.List;

/**
 * The ways to invite family (icon and label each) in a grid; positions follow the list order.
 */
public class ChooseInviteWaysAdapter extends FamilyListAdapter<ShareWayInfo> {

    /**
     * numColumns is the grid's column count as the caller read it; the grid places the items in
     * its columns itself, so nothing here depends on it.
     */
    public ChooseInviteWaysAdapter(Context context, List<ShareWayInfo> list, int numColumns) {
        super(context);
        mList.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_invite_ways_adapter_item, parent, false);
        }
        ShareWayInfo info = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.invite_way_icon)).setImageResource(info.icon);
        ((TextView) convertView.findViewById(R.id.invite_way_name)).setText(info.name);
        return convertView;
    }
}
