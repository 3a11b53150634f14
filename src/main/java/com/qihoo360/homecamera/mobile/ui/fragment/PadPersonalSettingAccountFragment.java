/*
 * Shows the signed-in user's account page inside a SettingDetialActivity host. onCreateView fills
 * the avatar, nickname and phone rows from AccUtil, and setUserVisibleHint refreshes them and
 * copies the nickname into the host. A click opens the avatar popup, swaps in the nickname editor,
 * hands the password flow to the host, or opens a web page in WebViewActivity. A new avatar
 * arrives either through onActivityResult, which passes the picked file path to the host, or
 * through the two AfterUpdateUserHead overloads, which redraw the image. One instance is shared
 * through a static field that onDestroy clears.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.WebViewActivity;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.RoundImageView;
import com.qihoo360.homecamera.mobile.widget.SettingItem;

public class PadPersonalSettingAccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared instance handed out by getInstance; onDestroy resets it to null so a destroyed
     * fragment is not handed out again.
     */
    private static PadPersonalSettingAccountFragment mPadPersonalSettingAccountFragment = null;
    private RoundImageView avatarimg;
    private ImageView selectPic;
    private SettingItem mItemChangeName;
    private SettingItem mItemChangePassword;
    private SettingItem mItemBindPhone;
    private SettingItem mItemCancleAccount;
    private View mParentView;


    /**
     * Returns the shared instance, creating it on first use under a lock on the class; once
     * onDestroy has cleared the field, the next call builds a new one.
     */
    public static PadPersonalSettingAccountFragment getInstance() {
        if (mPadPersonalSettingAccountFragment == null) {
            synchronized (PadPersonalSettingAccountFragment.class) {
                if (mPadPersonalSettingAccountFragment == null) {
                    mPadPersonalSettingAccountFragment = new PadPersonalSettingAccountFragment();
                }
            }
        }
        return mPadPersonalSettingAccountFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached to container here; the caller
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_personal_setting_account, null);
        avatarimg = (RoundImageView) view.findViewById(R.id.avatar_img);
        selectPic = (ImageView) view.findViewById(R.id.select_pic);
        selectPic.setOnClickListener(this);
        mItemChangeName = (SettingItem) view.findViewById(R.id.item_change_name);
        mItemChangeName.setmRightTvColor(Color.parseColor("#999999"));
        mItemChangeName.setmRightTv(AccUtil.getInstance().getNickName());
        mItemBindPhone = (SettingItem) view.findViewById(R.id.item_bind_phone);
        // The phone row shows no arrow and has no case in onClick, so a click on it reaches the
        // default branch and does nothing.
        mItemBindPhone.ShowArrow(false);
        mItemBindPhone.setmRightTvColor(Color.parseColor("#999999"));
        mItemBindPhone.setmRightTv(AccUtil.getInstance().getSecPhoneNumber());
        mItemChangePassword = (SettingItem) view.findViewById(R.id.item_change_password);
        mItemChangePassword.setmRightTvColor(Color.parseColor("#999999"));
        mItemCancleAccount = (SettingItem) view.findViewById(R.id.item_cancle_account);
        mItemChangeName.setOnClickListener(this);
        mItemChangePassword.setOnClickListener(this);
        mItemBindPhone.setOnClickListener(this);
        mItemCancleAccount.setOnClickListener(this);

        // Loads the avatar URL held by AccUtil with DiskCacheStrategy.ALL caching, and shows
        // icon_avator_empty if the load fails.
        Glide.with(getActivity()).load(AccUtil.getInstance().getAvatorUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_avator_empty).into(avatarimg);


        mParentView = view;
        return view;
    }
    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every non-default branch except select_pic casts the host to SettingDetialActivity or
        // starts an activity from it; another host type makes the cast throw ClassCastException.
        switch (v.getId()){
            case R.id.select_pic:
                initPopupWindow(v);
                break;
            // The new nickname editor prefills from the host's nickname, which setUserVisibleHint
            // keeps current through setmNickName.
            case R.id.item_change_name:
                ((SettingDetialActivity)getActivity()).replaceFragment(PadPersonalSettingChangeNicknameFragment.getInstance());
                break;
            // The password flow is left to the host's getUserRd, called with this activity and 1.
            case R.id.item_change_password:
                ((SettingDetialActivity)getActivity()).getUserRd(getActivity(),1);
                break;
            case R.id.item_cancle_account:
                intent=new Intent(getActivity(),WebViewActivity.class);
                // Passes a fixed URL under the extra key "url" for WebViewActivity to load.
                intent.putExtra("url", "http://account.example/cancel/wap?src=mpc_pingmuban_and&skin=blue&client=app&isShowSuccess=1&appJumpNotify=1&quc_lang=zh_CN");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time the page becomes visible, so a name saved in the nickname editor shows up
        // here, and the host's stored nickname is updated for the next editor.
        if (isVisibleToUser) {
            Glide.with(getActivity()).load(AccUtil.getInstance().getAvatorUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_avator_empty).into(avatarimg);
            mItemChangeName.setmRightTv(AccUtil.getInstance().getNickName());
            mItemBindPhone.setmRightTv(AccUtil.getInstance().getSecPhoneNumber());
            ((SettingDetialActivity) getActivity()).setmNickName(AccUtil.getInstance().getNickName());
        }
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
        // Clears the shared field only if it still points at this fragment, so destroying an older
        // instance does not drop a newer one.
        if (mPadPersonalSettingAccountFragment == this) {
            mPadPersonalSettingAccountFragment = null;
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 50002 with RESULT_OK is handled; the path of the host's mUserHeadUri
        // goes to the host's modifyUserHead.
        if (requestCode == 50002 && resultCode == Activity.RESULT_OK) {
            BaseActivity ba = (BaseActivity) getActivity();
            ((SettingDetialActivity) getActivity()).modifyUserHead(ba.mUserHeadUri.getPath());
        }
    }

    /**
     * Shows the returned bitmap only when it is non-null, then deletes mTmpFile if it exists,
     * whether or not a bitmap came back.
     */
    public void AfterUpdateUserHead(Bitmap bitmap) {
        if (bitmap != null)
            avatarimg.setImageBitmap(bitmap);
        if (mTmpFile != null && mTmpFile.exists()) {
            mTmpFile.delete();
        }
    }

    /**
     * A null path leaves the current avatar unchanged; otherwise Glide loads the path through
     * Utils.getContext() rather than the activity, at high priority and without animation.
     */
    public void AfterUpdateUserHead(String path) {
        if (path != null) {
            Glide.with(Utils.getContext()).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().error(R.drawable.icon_avator_empty).into(avatarimg);
        }
    }

    @Override
    public void onResume() {
        // Page start here pairs with page end in onPause, both reported under this class name.
        QHStatAgent.onPageStart(getActivity(), "PadPersonalSettingAccountFragment");
        CLog.i("devtrace", "PadPersonalSettingAccountFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadPersonalSettingAccountFragment");
        CLog.i("devtrace", "PadPersonalSettingAccountFragment onPageEnd");
        super.onPause();
    }
}
