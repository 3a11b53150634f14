/*
 * Shows the accounts a device is being shared with and lets the user cancel a share. The host must
 * be a SettingDetialActivity, which supplies the device serial for every request. Becoming visible
 * calls refreshList, which asks the share manager for the sharing list. The reply arrives in
 * actionPerformed and is set on FamilyInvitingAdapter. Deleting a row sends a cancel-sharing
 * request for that account, and two other handled ids show an error toast built from params[0] or
 * a default message.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.adapter.FamilyInvitingAdapter;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ShareGetSharingListEntitiy;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class FamilyInvitingFragment extends BaseFragment implements ActionListener {
    private TextViewWithFont mInvitingSucceedTitleTv;
    private ListView mInvitingFamilyLv;
    private FamilyInvitingAdapter mFamilyInvitingAdapter;

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_family_inviting, container, false);
        mInvitingSucceedTitleTv = (TextViewWithFont) root.findViewById(R.id.tv_invited_succeed_title);
        mInvitingFamilyLv = (ListView) root.findViewById(R.id.lv_inviting_family);
        // The adapter is created once per view and is the only holder of the displayed list;
        // actionPerformed writes into it.
        mFamilyInvitingAdapter = new FamilyInvitingAdapter(FamilyInvitingFragment.this.getActivity());
        mFamilyInvitingAdapter.setiOnDeleteItem(new FamilyInvitingAdapter.IOnDeleteItem() {
            @Override
            public void onDeleteItem(int pos, String account_id) {
                // Cancels sharing for the row's account on the host's device; the cast fails
                // unless the host is a SettingDetialActivity. pos is unused, and the row changes
                // only when a new sharing list is later set on the adapter.
                GlobalManager.getInstance().getShareManager().asyncShareCancelSharing(((SettingDetialActivity) getActivity()).getDeviceInfo().getSn(), account_id);
            }
        });
        mInvitingFamilyLv.setAdapter(mFamilyInvitingAdapter);
        // The listener is registered here and removed only in onDestroy, so share-manager results
        // keep reaching actionPerformed between those two points.
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    @Override
    public Object actionPerformed(int actionId, Object... params) {
        // Each handled id returns true and any other id returns null.
        switch (actionId) {
            // sharing list loaded
            case 66256901:
                // params[0] must be a ShareGetSharingListEntitiy or the cast throws; setData takes
                // the whole reply.
                ShareGetSharingListEntitiy shareGetSharingListEntitiy = (ShareGetSharingListEntitiy) params[0];
                mFamilyInvitingAdapter.setData(shareGetSharingListEntitiy);
                return true;
            case 66256902:
                if (params != null && params.length != 0) {
                    // Concatenating with "" turns any object into text, whereas the other error
                    // case casts params[0] to String.
                    CameraToast.showErrorToast("" + params[0]);
                } else {
                    CameraToast.showErrorToast(getActivity(), "发送请求失败");
                }
                return true;
            // reload the sharing list
            case 66256911:
                // Sends the same request as refreshList but without its null check on the device
                // info.
                GlobalManager.getInstance().getShareManager().asyncShareGetSharingList(((SettingDetialActivity) getActivity()).getDeviceInfo().getSn(), "0", "50");
                return true;
            case 66256912:
                if (params != null && params.length != 0) {
                    CameraToast.showErrorToast((String) params[0]);
                } else {
                    CameraToast.showErrorToast(getActivity(), "发送请求失败");
                }
                return true;
            default:
                return null;
        }
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        CLog.e("camdev", "setUserVisibleHint" + isVisibleToUser);
        // Only the change to visible triggers a reload; becoming hidden sends nothing.
        if (isVisibleToUser) {
            refreshList();
        }
    }

    public void refreshList() {
        // Needs the fragment attached to a SettingDetialActivity; a null device info skips the
        // request without any message.
        DeviceInfo deviceInfo = ((SettingDetialActivity) getActivity()).getDeviceInfo();
        if (deviceInfo != null) {
            GlobalManager.getInstance().getShareManager().asyncShareGetSharingList(deviceInfo.getSn(), "0", "50");
        }
    }

    @Override
    public void onDestroy() {
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        super.onDestroy();
    }
}
