/*
 * Shows one member shared on a pad device and lets the user rename the member, change two viewing
 * permissions or remove the member. The screen is filled from the activity's ShareUserEntity and
 * from the DeviceInfo passed in the arguments. Each change starts an asynchronous request through
 * GlobalManager's share or pad-setting manager. The result comes back through actionPerformed,
 * because onCreateView registers this fragment with both managers and onDestroy removes it.
 * bRemoteWatch and bSmallVideo hold the last saved permission values, and the switches are reset
 * to them when a request cannot be sent or fails, while mOldRemark lets a failed rename restore
 * the previous name.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.DeviceCloudSettingSupport;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.PrivateEntity;
import com.qihoo360.homecamera.mobile.entity.RelationInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareUserEntity;
import com.qihoo360.homecamera.mobile.image.my.GlideCircleTransform;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;
import com.qihoo360.homecamera.mobile.widget.SettingItem;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

/**
 * Must be hosted by a SettingDetialActivity that is also a BaseActivity. onCreateView and onClick
 * cast getActivity() to the first to read the member, and the dialogs cast it to the second.
 */
public class PadFamilyEditFragment extends BaseFragment implements View.OnClickListener, ActionListener {
    private ImageView mAvatorIv;
    private ImageView mRobotIv;
    private TextViewWithFont mNickNameTv;
    private TextViewWithFont mPhoneTv;           // 电话
    private TextViewWithFont mNickTip;
    /**
     * Static, so one value is shared by every instance of this fragment. onCreateView replaces it
     * from the arguments, and the switch listeners and the permission-success branch read it
     * later.
     */
    private static DeviceInfo devInfo;
    /**
     * Parsed from the member's relation JSON. It is handed to PadRelaxActivity and updated from
     * that activity's result, so a second edit starts from the last choice.
     */
    private RelationInfoEntity mRelationInfoEntity;
    /**
     * These are the permission values last saved (read from aclInfo, then each change that
     * succeeded). They are used to put a switch back when the network is down, the device is
     * unsupported, or the permission request fails.
     */
    private boolean bRemoteWatch = false;
    private boolean bSmallVideo = false;
    private SettingItem remote_view;
    private SettingItem small_video;
    private TextView permittedCloseTip;
    RelativeLayout delview;
    private RelativeLayout nickZone;
    /**
     * Name that was shown before the last rename request, kept so the rename-failure branch of
     * actionPerformed can restore it. Stays null until a rename is sent.
     */
    private String mOldRemark;

    /**
     * Stores the device under the DeviceInfo simple class name, the same key onCreateView reads
     * back.
     */
    public static PadFamilyEditFragment getInstance(DeviceInfo deviceInfo){
        PadFamilyEditFragment fragment = new PadFamilyEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(DeviceInfo.class.getSimpleName(), deviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /**
     * Reads the device, binds the views and fills them from the activity's member, then sets up
     * the permission switches and their listeners and registers for async results. devInfo must be
     * set by this point, from these arguments or an earlier instance, because it is dereferenced
     * right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.e("hyuan", "on create");
        if (getArguments() != null) {
            devInfo = getArguments().getParcelable(DeviceInfo.class.getSimpleName());
            CLog.e("hyuan", "get device info");
        }
        View view = inflater.inflate(R.layout.fragment_pad_family_edit, null);
        mAvatorIv = (ImageView)view.findViewById(R.id.iv_avator);
        mRobotIv = (ImageView)view.findViewById(R.id.iv_robot);
        mNickNameTv = (TextViewWithFont)view.findViewById(R.id.tv_nickname);
        nickZone = (RelativeLayout) view.findViewById(R.id.nick_zone);
        nickZone.setOnClickListener(this);
        mPhoneTv = (TextViewWithFont)view.findViewById(R.id.tv_phone);
        mNickTip = (TextViewWithFont)view.findViewById(R.id.nick_tip);
        remote_view = (SettingItem)view.findViewById(R.id.remote_view);
        small_video = (SettingItem)view.findViewById(R.id.small_video);
        permittedCloseTip = (TextView) view.findViewById(R.id.permitted_close_tip);
        // Story machines and other devices get different label and closing-tip text for the
        // remote-view switch.
        if (devInfo.isStoryMachine())
        {
            remote_view.setmLeftTv(getString(R.string.story_permitted_tip));
            permittedCloseTip.setText(getString(R.string.story_permitted_close_tip));
        }
        else
        {
            remote_view.setmLeftTv(getString(R.string.kibot_permitted_tip));
            permittedCloseTip.setText(getString(R.string.kibot_permitted_close_tip));
        }
        final ShareUserEntity shareUserEntity = ((SettingDetialActivity)getActivity()).getShareUserEntity();
        if(shareUserEntity!=null) {
            Glide.with(getActivity()).load(shareUserEntity.imgUrl)
                    .transform(new GlideCircleTransform(Utils.context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.icon_avator_empty)
                    .into(mAvatorIv);
            // Role 3 shows the remark name, falling back to the nickname, and shows the robot
            // icon. Other roles show the relation, then the nickname, then the user name: with an
            // empty relation, an empty nickname and userName "a", the view shows "a".
            if(shareUserEntity.role.equals(String.valueOf(3))){
                final String name = TextUtils.isEmpty(shareUserEntity.remarkName) ? shareUserEntity.nickName : shareUserEntity.remarkName;
                mNickNameTv.setText(name);
                Utils.ensureVisbility(mRobotIv, View.VISIBLE);
            }else{
                final String name = TextUtils.isEmpty(shareUserEntity.getRelation()) ? shareUserEntity.nickName : shareUserEntity.getRelation();
                mNickNameTv.setText(TextUtils.isEmpty(name) ? shareUserEntity.userName : name);
                Utils.ensureVisbility(mRobotIv, View.GONE);
            }
            mPhoneTv.setText(shareUserEntity.phone);

            delview = (RelativeLayout) view.findViewById(R.id.del_family);
            if (delview != null) {
                delview.setOnClickListener(this);
            }

            // The relation string is JSON, and Gson turns it into the entity that PadRelaxActivity
            // receives when the name zone is tapped.
            String relation = shareUserEntity.relation;
            if (relation != null) {
                Gson gson = new Gson();
                mRelationInfoEntity = gson.fromJson(relation, RelationInfoEntity.class);
            }

            // 初始化远程查看和反向视频的开关状态
            if(!TextUtils.isEmpty(shareUserEntity.phone) && TextUtils.isEmpty(shareUserEntity.qid)){
                remote_view.setChecked(false);
                small_video.setChecked(false);
            }else if(!TextUtils.isEmpty(shareUserEntity.phone) && !TextUtils.isEmpty(shareUserEntity.qid)){
                Gson gson = new Gson();
                PrivateEntity privateEntity = gson.fromJson(shareUserEntity.aclInfo, PrivateEntity.class);
                if(privateEntity!=null && !TextUtils.isEmpty(privateEntity.remote_view) && !TextUtils.isEmpty(privateEntity.capture_video)) {
                    bRemoteWatch = privateEntity.remote_view.equals("1") ? true : false;
                    bSmallVideo = privateEntity.capture_video.equals("1") ? true : false;
                }else{
                    bRemoteWatch = true;
                    bSmallVideo = true;
                }
                remote_view.setChecked(bRemoteWatch);
                small_video.setChecked(bSmallVideo);
            }
            // Role 3 members have no permission section, so the authority layout is hidden and the
            // label switches to remark wording.
            if ("3".equals(shareUserEntity.role)) {// 编辑备注
                mNickTip.setText("备注");
                LinearLayout authorityLayout = (LinearLayout) view.findViewById(R.id.authority_layout);
                authorityLayout.setVisibility(View.GONE);
            }

        }

        // Each change runs three checks before any request is sent. A member with a phone but no
        // qid is forced off and shown a tip. With no network, the switch goes back to the saved
        // flag. On a non-story device, the switch also goes back unless the support JSON has
        // setting_v1 equal to 1.
        remote_view.setSwitchChangeListener(new SettingItem.ISwitchListener() {
            @Override
            public void onSwitchChange(View v, boolean b) {
                if (!TextUtils.isEmpty(shareUserEntity.phone) && TextUtils.isEmpty(shareUserEntity.qid)) {
                    remote_view.setChecked(false);
                    CameraToast.showToast(getActivity(), R.string.tips_61);
                } else {
                    if (!Utils.isNetworkAvailable(getContext())) {
                        remote_view.setChecked(bRemoteWatch);
                        showCustomToast(getResources().getString(R.string.net_tips_1),Toast.LENGTH_SHORT);
                    } else {
                        String supportStr = devInfo.getSupport();
                        Gson gson = new Gson();
                        DeviceCloudSettingSupport ds = gson.fromJson(supportStr, DeviceCloudSettingSupport.class);
                        // setting_v1 stays -1 when the support JSON yields no object, which fails
                        // the check below unless the device is a story machine.
                        int setting_v1 = -1;
                        if (ds != null) {
                            setting_v1 = ds.getSetting_v1();
                        }
                        CLog.e("hyuan", "setting_v1=" + setting_v1);
                        if (setting_v1 != 1 && !devInfo.isStoryMachine()) {
                            remote_view.setChecked(bRemoteWatch);
                            showCustomToast(getResources().getString(R.string.remote_set_not_support),Toast.LENGTH_SHORT);
                        } else {
                            // Sends only the changed key as JSON: turning the switch on sends
                            // {"remote_view": "1"}. The flag is not updated here but in
                            // actionPerformed, once the request succeeds.
                            GlobalManager.getInstance().getPadSettingManager().asyncSetAcl(shareUserEntity.qid, shareUserEntity.sn, String.format("{\"remote_view\": \"%1$s\"}", remote_view.getChecked() ? "1" : "0"));
                        }
                    }
                }
            }

            @Override
            public void onSwitchClick(View v, boolean b) {

            }
        });
        // Same checks as the remote-view switch, applied to the capture_video key and bSmallVideo.
        small_video.setSwitchChangeListener(new SettingItem.ISwitchListener() {
            @Override
            public void onSwitchChange(View v, boolean b) {
                if (!TextUtils.isEmpty(shareUserEntity.phone) && TextUtils.isEmpty(shareUserEntity.qid)) {
                    small_video.setChecked(false);
                    CameraToast.showToast(getActivity(), R.string.tips_61);
                } else {
                    if (!Utils.isNetworkAvailable(getContext())) {
                        small_video.setChecked(bSmallVideo);
                        showCustomToast(getResources().getString(R.string.net_tips_1),Toast.LENGTH_SHORT);
                    } else {
                        String supportStr = devInfo.getSupport();
                        Gson gson = new Gson();
                        DeviceCloudSettingSupport ds = gson.fromJson(supportStr, DeviceCloudSettingSupport.class);
                        int setting_v1 = -1;
                        if (ds != null) {
                            setting_v1 = ds.getSetting_v1();
                        }
                        CLog.e("hyuan", "setting_v1=" + setting_v1);
                        if (setting_v1 != 1 && !devInfo.isStoryMachine()) {
                            small_video.setChecked(bSmallVideo);
                            showCustomToast(getResources().getString(R.string.remote_set_not_support),Toast.LENGTH_SHORT);
                        } else {
                            // Turning the switch off sends {"capture_video": "0"}. actionPerformed
                            // tells the two keys apart by whether the string contains remote_view.
                            GlobalManager.getInstance().getPadSettingManager().asyncSetAcl(shareUserEntity.qid, shareUserEntity.sn, String.format("{\"capture_video\": \"%1$s\"}", small_video.getChecked() ? "1" : "0"));
                        }
                    }
                }
            }

            @Override
            public void onSwitchClick(View v, boolean b) {

            }
        });
        // On opening, shows the same tip once for a member that has a phone but no qid.
        if(shareUserEntity!=null && !TextUtils.isEmpty(shareUserEntity.phone) && TextUtils.isEmpty(shareUserEntity.qid)){
            CameraToast.showToast(getActivity(), R.string.tips_61);
        }

        // Registered here and removed in onDestroy, so results of requests sent from this screen
        // reach actionPerformed while the fragment lives.
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        GlobalManager.getInstance().getPadSettingManager().registerActionListener(this);

        return view;
    }

    /**
     * Shows msg in a centered toast built from the custom layout. An empty or null message shows
     * nothing.
     */
    public void showCustomToast(String msg, int duration){

        if(!TextUtils.isEmpty(msg)){
            View content = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast,null);
            TextView toastTv = (TextView)content.findViewById(R.id.tv_msg);
            toastTv.setText(msg);
            Toast toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
            toast.setView(content);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        GlobalManager.getInstance().getPadSettingManager().removeActionListener(this);
        super.onDestroy();
    }

    /**
     * Reads the member from the activity again on each click. The name zone opens the inline
     * remark editor for role 3 and PadRelaxActivity for other roles, except for a member with a
     * phone but no qid.
     */
    @Override
    public void onClick(View v) {
        final ShareUserEntity shareUserEntity = ((SettingDetialActivity)getActivity()).getShareUserEntity();
        switch (v.getId()){
            case R.id.nick_zone:
                if(!TextUtils.isEmpty(shareUserEntity.phone) && TextUtils.isEmpty(shareUserEntity.qid)){
                    CameraToast.show(R.string.tips_61, 0);
                }else {
                    if (shareUserEntity.role.equals(String.valueOf(3))) {
                        showTempNicknameEditDialog();
                    } else {
                        Intent intent = new Intent(getActivity(), PadRelaxActivity.class);
                        intent.putExtra("sn", shareUserEntity.sn);
                        intent.putExtra("sqid", shareUserEntity.qid);
                        intent.putExtra("is_master", false);
                        if (mRelationInfoEntity != null) {
                            intent.putExtra("relationInfoEntity", mRelationInfoEntity);
                        }
                        // Request code 1005 is matched in onActivityResult to take the chosen
                        // relation back.
                        startActivityForResult(intent, 1005);
                    }
                }
                break;
            case R.id.del_family:
                // role is parsed with Integer.valueOf, so it must hold a number. Both the dialog
                // text and the cancel call branch on it.
                delShareDialog(shareUserEntity.sn, shareUserEntity.qid, Integer.valueOf(shareUserEntity.role), shareUserEntity.phone);
                break;
        }
    }

    /**
     * Opens a dialog with an edit box. OK sends a remark request only when the text differs from
     * the shown name, and it updates the shown name without waiting for the reply.
     */
    private void showTempNicknameEditDialog(){
        final CamAlertDialog.Builder builder = new CamAlertDialog.Builder(getActivity());
        final CamAlertDialog mTempKickSettingDialog = builder.show();
        mTempKickSettingDialog.setContentView(R.layout.temp_name_dialog);
        TextView btnOK=(TextView) mTempKickSettingDialog.findViewById(R.id.remove_device_dialog_cancel);
        final EditText tempNameDeleteEt = (EditText) mTempKickSettingDialog.findViewById(R.id.et_temp_name_delete);
        // The box starts with whatever the freshly inflated layout holds, and the cursor is put at
        // its end.
        String code=tempNameDeleteEt.getText().toString();
        tempNameDeleteEt.setText(code);
        tempNameDeleteEt.setSelection(tempNameDeleteEt.getText().toString().length());
        tempNameDeleteEt.requestFocus();
        ImageView deleteIv = (ImageView) mTempKickSettingDialog.findViewById(R.id.iv_delete);
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempNameDeleteEt.setText("");
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String oldRemark = mNickNameTv.getText().toString();
                final String newRemark = tempNameDeleteEt.getText().toString();
                ShareUserEntity shareUserEntity = ((SettingDetialActivity)getActivity()).getShareUserEntity();
                // An unchanged name sends no request, so mOldRemark keeps its earlier value.
                if(!oldRemark.equals(newRemark)) {
                    mOldRemark = oldRemark;
                    GlobalManager.getInstance().getShareManager().asyncShareSetRemark(shareUserEntity.sn, shareUserEntity.qid, newRemark, oldRemark);
                }
                // 先将新的备注显示
                mNickNameTv.setText(newRemark);
                AddAccountsUtils.hideSoftInput(getActivity(), tempNameDeleteEt);
                mTempKickSettingDialog.dismiss();
            }
        });
        // This button only closes the dialog, without saving.
        TextView btnCancle=(TextView) mTempKickSettingDialog.findViewById(R.id.remove_device_dialog_ok);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTempKickSettingDialog.dismiss();
            }
        });

        // The dialog width is the display width less dip2px(60): 1080 - 180 = 900 pixels if that
        // call returns 180.
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = mTempKickSettingDialog.getWindow().getAttributes();
        p.width = d.getWidth() - DensityUtil.dip2px(60);
        mTempKickSettingDialog.getWindow().setAttributes(p);
        // Back closes the dialog, but a touch outside it does not.
        mTempKickSettingDialog.setCancelable(true);
        mTempKickSettingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        // Page start and end are reported in onResume and onPause, so each visit counts as one
        // timed page view.
        QHStatAgent.onPageStart(getActivity(), "PadFamilyEditFragment");
        CLog.i("yanggang", "PadFamilyEditFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadFamilyEditFragment");
        CLog.i("yanggang", "PadFamilyEditFragment onPageEnd");
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a PadRelaxActivity result that carries data is used. Its tag becomes the shown name
        // and the relation title, and its select index (0 when absent) becomes the relation tag.
        // The name is updated even when there is no relation entity.
        if(requestCode == 1005 && data != null){
            String mTag = data.getStringExtra("tag");
            if (mRelationInfoEntity != null) {
                int mSelect = data.getIntExtra("select",0);
                mRelationInfoEntity.relation_tag = mSelect;
                mRelationInfoEntity.relation_title = mTag;
            }
            mNickNameTv.setText(mTag);
        }
    }

    /**
     * Role 3 uses the friend texts and the friend cancel call. Role 2 cancels with the phone
     * number, and any other role cancels by sn and qid only. The loading dialog shown here is
     * hidden in actionPerformed when the result arrives.
     */
    private void delShareDialog(final String sn, final String qid,final int role, final String phone ) {
        ((BaseActivity)getActivity()).showCommonDialog(
                (role==3)?getString(R.string.cancel_share_friend_title):getString(R.string.cancel_share_code_title),
                ((role==3)?getString(R.string.cancel_share_friend_content):getString(R.string.cancel_share_code_content)),
                (role==3)?getString(R.string.cancel_share_friend_ok):getString(R.string.cancel_share_code_confirm),
                (role==3)?getString(R.string.cancel_share_friend_cancel):getString(R.string.cancel_share_code_cancel),
                "", false, new BaseActivity.ICommonDialog() {
                    @Override
                    public void onRightButtonClick(boolean ... isChecked) { }

                    @Override
                    public void onLeftButtonClick(boolean ... isChecked) {
                        ((BaseActivity)getActivity()).showTipsDialog(getString(R.string.tips_loading), R.drawable.icon_loading, true);
                        if(role==3) {
                            GlobalManager.getInstance().getShareManager().asyncShareFriendCancel(sn, qid);
                        }else if(role==2){
                            GlobalManager.getInstance().getShareManager().asyncShareCancel(sn, qid, phone);
                        }else{
                            GlobalManager.getInstance().getShareManager().asyncShareCancel(sn,qid);
                        }
                    }

                    @Override
                    public void onDialogCancel() {
                    }
                });
    }

    /**
     * Handles results from both managers by action code. Returns true for every code handled here
     * and null for any other code.
     */
    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        Boolean ret = null;
        switch (actionCode) {
            // Hides the loading dialog and shows the member-removal failure toast.
            case 66256905:
                ((BaseActivity)getActivity()).hideTipsDialog();
                CameraToast.showErrorToast(getActivity(), "删除成员失败");
                ret = true;
                break;
            // Hides the loading dialog, closes the screen and shows a success toast. 66256917 does
            // the same with the friend text.
            case 66256906:
                ((BaseActivity)getActivity()).hideTipsDialog();
                getActivity().finish();
                CameraToast.showToast(getActivity(), "删除成员成功");
                ret = true;
                break;
            case 66256917:
                ((BaseActivity)getActivity()).hideTipsDialog();
                getActivity().finish();
                CameraToast.showToast(getActivity(), "删除好友成功");
                ret = true;
                break;
            // Hides the loading dialog and shows args[0] as the error when it is given, or a fixed
            // text otherwise.
            case 66256918:
                ((BaseActivity)getActivity()).hideTipsDialog();
                if(args==null||args.length==0) {
                    CameraToast.showErrorToast(getActivity(), "删除好友失败");
                }else{
                    String errMsg = (String) args[0];
                    CameraToast.showErrorToast(errMsg);
                }
                ret = true;
                break;
            // Consumed with no visible action.
            case 66256919:
                ret = true;
                break;
            // Shows a failure toast and puts back the name saved in mOldRemark.
            case 66256920:
                CameraToast.showErrorToast(getActivity(), "修改备注失败");
                if (mOldRemark != null) {
                    mNickNameTv.setText(mOldRemark);
                }
                ret = true;
                break;
            case 66781189:
                // After a permission change succeeds, the camera list and this pad (looked up by
                // devInfo.sn) are reloaded, and the value that the request sent (its acl) is saved.
                GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                GlobalManager.getInstance().getCameraManager().asyncLoadPadBySn(devInfo.sn);
                // args[0] is the acl JSON that was sent. {"capture_video": "1"} lacks remote_view,
                // so bSmallVideo becomes true, and any value without a quoted "1" sets the flag
                // false.
                String acl = (String) args[0];
                if (acl.contains("remote_view")) {
                    bRemoteWatch = acl.contains("\"1\"");
                } else {
                    bSmallVideo = acl.contains("\"1\"");
                }

                ret = true;
                break;
            // A failed permission request puts both switches back to the saved flags, whichever
            // one was changed.
            case 66781190:
                CameraToast.showErrorToast(getActivity(), "权限设置失败");
                remote_view.setChecked(bRemoteWatch);
                small_video.setChecked(bSmallVideo);
                ret = true;
                break;
        }
        return ret;

    }
}
