/*
 * Lists the people a device is shared with, inside a SettingDetialActivity, and lets the user
 * invite more, edit remarks, open an entry's role screen and cancel shares. Each request runs
 * asynchronously through the share manager from GlobalManager. The fragment registers as that
 * manager's ActionListener in onCreateView, sends requests such as refreshList, and receives
 * results as numeric action codes in actionPerformed. actionPerformed updates the adapter,
 * switches between the list and the invite panel, and shows or hides the activity's add button.
 * Several paths cast the host to SettingDetialActivity, and both listeners are removed in
 * onDestroy.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.adapter.FamilyInvitedAdapter;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ShareGetListEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.widget.BtnWithFont;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class FamilyInvitedFragment extends BaseFragment implements ActionListener {
    private TextViewWithFont mInvitedSucceedTitleTv;
    private LinearLayout mInvitedFamilyLl;
    private LinearLayout mTipsAreaLl;
    private ListView mInvitedFamilyLv;
    private FamilyInvitedAdapter mFamilyInvitedAdapter;

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_family_invited, container, false);
        mInvitedSucceedTitleTv = (TextViewWithFont) rootView.findViewById(R.id.tv_invited_succeed_title);
        mInvitedFamilyLv = (ListView) rootView.findViewById(R.id.lv_invited_family);
        mInvitedFamilyLl = (LinearLayout) rootView.findViewById(R.id.ll_invite_family);
        mTipsAreaLl = (LinearLayout) rootView.findViewById(R.id.ll_tips_area);
        BtnWithFont sendInviteFamilyBt = (BtnWithFont) rootView.findViewById(R.id.bt_send_invite_family);
        sendInviteFamilyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the phone invitation, as the title bar's add button (hidden while no one is invited)
                getActivity().findViewById(R.id.title_add_btn).performClick();
            }
        });
        BtnWithFont sendInviteFriendBt = (BtnWithFont) rootView.findViewById(R.id.bt_send_invite_friend);
        sendInviteFriendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a robot's friend robot (robot+robot); a story machine has none
                DeviceInfo deviceInfo = ((SettingDetialActivity) getActivity()).getDeviceInfo();
                // The device comes from the host activity, so the host must be a
                // SettingDetialActivity; only the mode 5 flag and the sn are passed on.
                if (!deviceInfo.isStoryMachine()) {
                    Intent intent = new Intent(getActivity(), BindDeviceFrameActivity.class);
                    intent.putExtra("mode", 5);
                    intent.putExtra("sn", deviceInfo.getSn());
                    startActivity(intent);
                }
            }
        });
        mFamilyInvitedAdapter = new FamilyInvitedAdapter(getActivity());
        mFamilyInvitedAdapter.setiOnClickItem(new FamilyInvitedAdapter.IOnClickItem() {
            @Override
            public void onEditRoleItem(String sn, String qid) {
                Intent intent = new Intent(getActivity(), PadRelaxActivity.class);
                intent.putExtra("sn", sn);
                intent.putExtra("sqid", qid);
                intent.putExtra("is_master", false);
                // onActivityResult checks request code 1005 and reloads the list only when the
                // returned Intent is non-null.
                startActivityForResult(intent, 1005);
            }

            @Override
            public void onEditRemarkItem(String sn, String qid, String rename, String oldRemark) {
                // No loading dialog is shown for this request; its outcome comes back only through
                // actionPerformed.
                GlobalManager.getInstance().getShareManager().asyncShareSetRemark(sn, qid, rename, oldRemark);
            }

            @Override
            public void onDeleteItem(String sn, String qid, int role) {
                delShareDialog(sn, qid, role);
            }
        });
        mInvitedFamilyLv.setAdapter(mFamilyInvitedAdapter);
        // The adapter also acts as the long-click listener for list rows.
        mInvitedFamilyLv.setOnItemLongClickListener(mFamilyInvitedAdapter);
        // Placeholder title with a count of 0 until a list result replaces it with
        // invited_succeed_title formatted with the real count.
        String text = "已成功邀请<font color='#FF0000'>0</font>位家人看我的机器人<br />" +
                "您还可以继续添加邀请更多家人哦";
        mInvitedSucceedTitleTv.setText(Html.fromHtml(text));
        // Share results reach actionPerformed only while this fragment is registered; onDestroy
        // removes it.
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        ((BaseActivity) getActivity()).showTipsDialog(getString(R.string.tips_loading), R.drawable.icon_loading, true);
        // Also registered with the NeverKillManager, so its action codes arrive in the same
        // actionPerformed.
        GlobalManager.getInstance().getNeverKillManager().registerActionListener(this);
        return rootView;
    }

    /**
     * Only the left button acts: it shows the loading dialog and starts the matching cancel
     * request, while dismissing the dialog or pressing the right button does nothing.
     */
    private void delShareDialog(final String sn, final String qid, final int role) {
        // role 为 3 时为好友分享，否则为家人分享
        ((BaseActivity) getActivity()).showCommonDialog(
                role == 3 ? getString(R.string.cancel_share_friend_title) : getString(R.string.cancel_share_code_title),
                role == 3 ? getString(R.string.cancel_share_friend_content) : getString(R.string.cancel_share_code_content),
                role == 3 ? getString(R.string.cancel_share_friend_ok) : getString(R.string.cancel_share_code_confirm),
                role == 3 ? getString(R.string.cancel_share_friend_cancel) : getString(R.string.cancel_share_code_cancel),
                "", false, new BaseActivity.ICommonDialog() {
                    @Override
                    public void onDialogCancel() {

                    }

                    @Override
                    public void onLeftButtonClick(boolean... isChecked) {
                        ((BaseActivity) getActivity()).showTipsDialog(getString(R.string.tips_loading), R.drawable.icon_loading, true);
                        if (role == 3) {
                            GlobalManager.getInstance().getShareManager().asyncShareFriendCancel(sn, qid);
                        } else {
                            GlobalManager.getInstance().getShareManager().asyncShareCancel(sn, qid);
                        }
                    }

                    @Override
                    public void onRightButtonClick(boolean... isChecked) {

                    }
                }
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    /**
     * Codes from both registered managers arrive here; each handled code returns true and any
     * other code returns null.
     */
    @Override
    public Object actionPerformed(int actionCode, Object... params) {
        switch (actionCode) {
            // Reloads the list with no other UI change, as the 66256908 case also does.
            case 66256919:
                refreshList();
                return true;
            // params[0] is cast to ShareGetListEntity and handed to the adapter even when it is
            // null. If the entity or its nested list is missing or empty, the invite panel shows
            // and the list, tips and add button hide. Otherwise the title shows the entry count;
            // for 3 entries, invited_succeed_title is formatted with 3 and the list, tips and add
            // button appear.
            case 66256910:
                SettingDetialActivity settingDetialActivity = (SettingDetialActivity) getActivity();
                settingDetialActivity.hideTipsDialog();
                ShareGetListEntity shareGetListEntity = (ShareGetListEntity) params[0];
                mFamilyInvitedAdapter.setData(shareGetListEntity);
                if (shareGetListEntity == null || shareGetListEntity.data == null ||
                        shareGetListEntity.data.data == null || shareGetListEntity.data.data.size() <= 0) {
                    mInvitedFamilyLv.setVisibility(View.GONE);
                    mInvitedFamilyLl.setVisibility(View.VISIBLE);
                    mTipsAreaLl.setVisibility(View.GONE);
                    settingDetialActivity.setAddBtnVisible(View.GONE);
                } else {
                    mInvitedSucceedTitleTv.setText(Html.fromHtml(getString(R.string.invited_succeed_title, shareGetListEntity.data.data.size())));
                    mInvitedFamilyLv.setVisibility(View.VISIBLE);
                    mInvitedFamilyLl.setVisibility(View.GONE);
                    mTipsAreaLl.setVisibility(View.VISIBLE);
                    settingDetialActivity.setAddBtnVisible(View.VISIBLE);
                }
                return true;
            // Hides the loading dialog and shows params[0] as the error when present, else a fixed
            // message. It then shows the invite panel and hides the add button, leaving the list's
            // own visibility as it was.
            case 66256909:
                settingDetialActivity = (SettingDetialActivity) getActivity();
                settingDetialActivity.hideTipsDialog();
                if (params == null || params.length == 0) {
                    CameraToast.showErrorToast(getActivity(), "发送请求失败");
                } else {
                    CameraToast.showErrorToast("" + params[0]);
                }
                mInvitedFamilyLl.setVisibility(View.VISIBLE);
                settingDetialActivity.setAddBtnVisible(View.GONE);
                return true;
            case 66256908:
                refreshList();
                return true;
            // Hides the loading dialog, reloads the list and confirms with a toast; the 66256906
            // case follows the same steps.
            case 66256917:
                ((BaseActivity) getActivity()).hideTipsDialog();
                refreshList();
                CameraToast.showToast(getActivity(), "删除好友成功");
                return true;
            // Hides the loading dialog and shows params[0] as the error when present, else a fixed
            // message; the list is not reloaded.
            case 66256918:
                ((BaseActivity) getActivity()).hideTipsDialog();
                if (params == null || params.length == 0) {
                    CameraToast.showErrorToast(getActivity(), "删除好友失败");
                } else {
                    CameraToast.showErrorToast((String) params[0]);
                }
                return true;
            // Reloads the list and shows an error toast without touching the loading dialog.
            case 66256920:
                refreshList();
                CameraToast.showErrorToast(getActivity(), "修改备注失败");
                return true;
            case 66256906:
                ((BaseActivity) getActivity()).hideTipsDialog();
                refreshList();
                CameraToast.showToast(getActivity(), "删除成员成功");
                return true;
            // Same handling as 66256918 but converts params[0] by string concatenation instead of
            // a cast.
            case 66256905:
                ((BaseActivity) getActivity()).hideTipsDialog();
                if (params == null || params.length == 0) {
                    CameraToast.showErrorToast(getActivity(), "删除成员失败");
                } else {
                    CameraToast.showErrorToast("" + params[0]);
                }
                return true;
            default:
                break;
        }
        return null;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        CLog.e("devtag", "setUserVisibleHint"+isVisibleToUser);
        // The list is requested again each time the fragment becomes visible to the user, which
        // needs an attached SettingDetialActivity because refreshList casts getActivity().
        if (isVisibleToUser) {
            refreshList();
        }
    }

    public void refreshList() {
        // Requests the entries for the host device's sn, passing "0" and "50" as the remaining
        // arguments; the result comes back later through actionPerformed.
        GlobalManager.getInstance().getShareManager().asyncShareGetList((((SettingDetialActivity) getActivity()).getDeviceInfo().getSn()), "0", "50");
    }

    @Override
    public void onDestroy() {
        // Unregisters from both managers that onCreateView registered with.
        GlobalManager.getInstance().getNeverKillManager().removeActionListener(this);
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null returned Intent from the 1005 request reloads the list, whatever the
        // resultCode.
        if (requestCode == 1005 && data != null) {
            refreshList();
        }
    }
}
