/*
 * Lists the user's devices in a RecyclerView, one row per DeviceInfo, and passes the tapped row's
 * device to the listener set with setOnViewClick. The list is held by reference as given; setData
 * swaps in a new one and redraws every row.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import java.util.ArrayList;

/**
 * The user's devices in the personal centre: name and role per row; a tap reports the device.
 */
public class PersonCenterDeviceAdapter extends RecyclerView.Adapter<PersonCenterDeviceAdapter.DeviceHolder> {

    public interface OnViewClick {
        void click(DeviceInfo deviceInfo);
    }

    private ArrayList<DeviceInfo> mList;
    private final Context mContext;
    private OnViewClick mOnViewClick;

    public PersonCenterDeviceAdapter(ArrayList<DeviceInfo> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setOnViewClick(OnViewClick onViewClick) {
        mOnViewClick = onViewClick;
    }

    public void setData(ArrayList<DeviceInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(mContext).inflate(R.layout.person_center_device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        final DeviceInfo info = mList.get(position);
        // A device with an empty or null title falls back to getSn() as its label.
        holder.title.setText(TextUtils.isEmpty(info.getTitle()) ? info.getSn() : info.getTitle());
        // Only role 1 shows the admin label; every other role value shows the family label.
        holder.role.setText(info.getRole() == 1 ? R.string.role_admin : R.string.role_family);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; info is the device bound to this row when it was last bound.
                if (mOnViewClick != null) {
                    mOnViewClick.click(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is given.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the row's two text views once per inflated row, so each bind does not search the
     * view tree again.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextViewWithFont title;
        final TextViewWithFont role;

        DeviceHolder(View itemView) {
            super(itemView);
            title = (TextViewWithFont) itemView.findViewById(R.id.tv_device_title);
            role = (TextViewWithFont) itemView.findViewById(R.id.tv_device_role);
        }
    }
}
