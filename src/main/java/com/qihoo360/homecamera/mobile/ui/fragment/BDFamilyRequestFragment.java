/*
 * Confirmation screen shown once a share code has been resolved. It displays the sharer's avatar
 * and name, the device title and the baby's sex and age, then lets the user join. The data comes
 * from the host BindDeviceFrameActivity's ShareGetInfoEntity, and the screen closes at once if
 * that data is missing. Joining either starts PadRelaxActivity directly or, when sConnType is 3,
 * sends an asynchronous friend-share request through the share manager, whose outcome returns via
 * actionPerformed while the listener is registered between create or resume and pause.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.BabyInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareGetInfoEntity;
import com.qihoo360.homecamera.mobile.image.my.GlideCircleTransform;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.PhoneUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

public class BDFamilyRequestFragment extends Fragment implements View.OnClickListener, ActionListener {

    private TextView mCancelTv;
    private TextView mJoinFamilyTv;
    private ShareGetInfoEntity mShareGetInfoEntity;

    private TextView mBabySexTv;
    private TextView mBabyAgeTv;

    private ImageView mBackTv;

    private TextViewWithFont mTvTitle;
    private TextViewWithFont mTvJoin;
    private ImageView mIvUserhead;
    private TextView mNicknameTv;

    private TextView mTvPadName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_family_device, null);
        // Without the entity or its data nothing can be shown, so the activity finishes and the
        // unbound view is returned; no click listeners or share-manager registration are set up on
        // this path.
        mShareGetInfoEntity = ((BindDeviceFrameActivity) getActivity()).getmShareGetInfoEntity();
        if (mShareGetInfoEntity == null || mShareGetInfoEntity.data == null){
            getActivity().finish();
            return view;
        }

        mIvUserhead = (ImageView) view.findViewById(R.id.iv_userhead);

        // Loads the avatar cropped to a circle and caches both the source and the result on disk;
        // a failed load shows the empty-avatar drawable.
        Glide.with(getActivity()).load(mShareGetInfoEntity.data.avatarUrl).transform(new GlideCircleTransform(Utils.context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.icon_avator_empty)
                .into(mIvUserhead);

        mNicknameTv = (TextView) view.findViewById(R.id.tv_nickname);
        String nickName = mShareGetInfoEntity.data.nickName;
        String phone = mShareGetInfoEntity.data.phone;
        String userName = mShareGetInfoEntity.data.userName;
        // Name precedence: a custom nickname wins, while a default nickname ("360U" plus the qid)
        // or an empty one falls back to phone, then userName. Example: qid 123 with nickname
        // "360U123" and an empty phone shows userName.
        if(!TextUtils.isEmpty(nickName)) {//nickname不为空时
            if (nickName.equals("360U" + mShareGetInfoEntity.data.qid)) {//判断是否为默认nickname
                if (TextUtils.isEmpty(phone)) {
                    mNicknameTv.setText(userName);//phone为空，则显示username
                } else {
                    mNicknameTv.setText(phone);//phone不为空，则显示phone
                }
            } else {
                mNicknameTv.setText(nickName);//nickname不为空，且为自定义的nickname，则显示nickname
            }
        } else {//nickname为空时
            if (TextUtils.isEmpty(phone)) {
                mNicknameTv.setText(userName);//phone为空，则显示username
            } else {
                mNicknameTv.setText(phone);//phone不为空，则显示phone
            }
        }

        mTvPadName = (TextView) view.findViewById(R.id.tv_pad_name);
        // Falls back to a fixed label when the device has no title.
        mTvPadName.setText(TextUtils.isEmpty(mShareGetInfoEntity.data.title) ? "宝贝" : mShareGetInfoEntity.data.title);


        mJoinFamilyTv = (TextViewWithFont) view.findViewById(R.id.tv_join_family);
        mJoinFamilyTv.setOnClickListener(this);

        mBabySexTv = (TextView) view.findViewById(R.id.tv_baby_sex);
        mBabyAgeTv = (TextView) view.findViewById(R.id.tv_baby_age);
        Gson gson = new Gson();
        // babyInfo is a JSON string; Gson yields null for a null string, in which case the sex
        // text shows tips_56 and the age is left unset.
        BabyInfoEntity babyInfoEntity = gson.fromJson(mShareGetInfoEntity.data.babyInfo,BabyInfoEntity.class);
        if (babyInfoEntity != null && babyInfoEntity.babysex != -1) {
            // babysex 0 is male, any other value except -1 is female, and -1 means unset.
            mBabySexTv.setText(babyInfoEntity.babysex == 0 ? getString(R.string.baby_sex_male) : getString(R.string.baby_sex_female));
        } else {
            mBabySexTv.setText(getString(R.string.tips_56));
        }
        if (babyInfoEntity != null) {
            // babybirth is in seconds; multiplying by 1000L converts it to milliseconds in long
            // arithmetic, so 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
            mBabyAgeTv.setText(PhoneUtil.formatSecond(getActivity(), babyInfoEntity.babybirth * 1000L));
        }

        mCancelTv = (TextViewWithFont) view.findViewById(R.id.tv_cancel);
        mCancelTv.setOnClickListener(this);

        mBackTv = (ImageView) view.findViewById(R.id.iv_back);
        mBackTv.setOnClickListener(this);

        mTvTitle = (TextViewWithFont) view.findViewById(R.id.tv_title);

        // Same view id as mJoinFamilyTv, so both fields refer to the one join button.
        mTvJoin = (TextViewWithFont) view.findViewById(R.id.tv_join_family);
        // Mode 3 reuses this screen for a friend's device, changing only the title and the button
        // text.
        if(BDEntryFragment.sConnType == 3) {
            mTvTitle.setText(R.string.bind_device_friend);
            mTvJoin.setText(R.string.request_friend);
        }

        // Lets actionPerformed receive share-manager results; onResume registers again and onPause
        // removes the listener.
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                BindDeviceFrameActivity act = (BindDeviceFrameActivity) getActivity();
                act.goBack();
                break;
            case R.id.tv_cancel:
                getActivity().finish();
                break;
            case R.id.tv_join_family:
                // In mode 3 the request is asynchronous and the screen stays open until
                // actionPerformed reports the result; otherwise PadRelaxActivity gets the share
                // code with is_master false and this screen finishes at once.
                if(BDEntryFragment.sConnType == 3){
                    GlobalManager.getInstance().getShareManager().asyncShareFriendDevice(((BindDeviceFrameActivity) getActivity()).getmSn(), ((BindDeviceFrameActivity) getActivity()).getmShareCode());
                }else {
                    Intent relaxIntent = new Intent(getActivity(), PadRelaxActivity.class);
                    relaxIntent.putExtra("share_code", ((BindDeviceFrameActivity) getActivity()).getmShareCode());
                    relaxIntent.putExtra("is_master", false);
                    startActivity(relaxIntent);
                    getActivity().finish();
                }
            default:
                break;
        }
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {

        // Returns true for the four share-result codes it handles and null for any other code.
        switch (actionCode) {

            // Shows tips_33 and finishes the host activity.
            case 66256899:{
                CameraToast.show(getString(R.string.tips_33),Toast.LENGTH_SHORT);
                getActivity().finish();
                return true;
            }

            case 66256900: {
                // The error code in args[0] chooses the toast: 26 shows tips_31, 61 shows the text
                // carried in args[1], and anything else shows tips_30. args[0] must be an Integer
                // or the cast throws.
                if((int)args[0]==26)
                    CameraToast.showErrorToast(getActivity(),R.string.tips_31);
                else if ((int)args[0] == 61) {
                    CameraToast.showErrorToast(getActivity(), (String) args[1]);
                }else
                    CameraToast.showErrorToast(getActivity(),R.string.tips_30);
                return true;
            }

            case 66256913:
            {
                // Shows tips_41 and finishes the host activity.
                CameraToast.show(getString(R.string.tips_41),Toast.LENGTH_SHORT);
                getActivity().finish();
                return true;
            }
            case 66256914:
            {
                // Error code 26 maps to tips_40; every other code maps to tips_30.
                if((int)args[0]==26)
                    CameraToast.showErrorToast(getActivity(),R.string.tips_40);
                else
                    CameraToast.showErrorToast(getActivity(),R.string.tips_30);
                return true;
            }
            default:
                break;
        }

        return null;
    }

    @Override
    public int getProperty() {
        // Returns a fixed 0 to the share manager.
        return 0;
    }

    @Override
    public void onResume() {
        QHStatAgent.onPageStart(getActivity(),"BDFamilyRequestFragment");
        CLog.i("tester", "BDFamilyRequestFragment onPageStart");
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "BDFamilyRequestFragment");
        CLog.i("tester", "BDFamilyRequestFragment onPageEnd");
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        super.onPause();
    }
}
