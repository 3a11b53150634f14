/*
 * Lets the user pick how they relate to a device from a nine-cell grid of relation icons and
 * labels, then either hands the choice back to the caller or sends it through the share or
 * user-info managers. onCreate reads the intent extras that choose the flow (forwarding a share,
 * accepting a share code, setting the relation on a share, or the master case that just returns a
 * result). It also rewrites the ninth entry of the shared static Constants.TAG_LIST, which holds
 * the editable custom label. Grid clicks and the rename dialog commit mSelect, the finish button
 * turns mSelect and its label into a small JSON payload, and actionPerformed closes the screen or
 * shows an error when the managers report back. The listeners registered in onCreate are removed
 * in onDestroy.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.adapter.RelaxAdapter;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.RelationInfoEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;
import com.qihoo360.homecamera.mobile.utils.MagicTextLengthWatcher;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides handling clicks, the activity is the ActionListener that both UserInfoManager and
 * ShareManager call back after the asynchronous requests sent from onClick.
 */
public class PadRelaxActivity extends BaseActivity implements View.OnClickListener, ActionListener {

    private Button mFinishBtn;
    private GridView mRelaxGv;
    private RelaxAdapter mRelaxAdapter;

    private String mSn;
    private String mShareType;
    private String mShareCode;      //接受摄像头分享的时候使用
    private String mShareSn;        //分享出去的sn
    private String mSharePhone;
    /**
     * Committed grid position, used as an index into TAG_LIST and both icon lists; it stays 0
     * until a relation entity or a click sets it, and position 8 is the custom-label cell.
     */
    private int mSelect = 0;
    private boolean mIsMaster = true;
    private boolean mIsShareToShare = true; //true 为分享给其他人的动作
    private String mSQid;
    private String mAclJson = "";

    /**
     * When true, a successful save opens MainActivity in a new task instead of returning a result
     * through back().
     */
    private boolean needStartActivity = false;

    private CamAlertDialog mNameChangeDialog;

    private RelationInfoEntity mRelationInfoEntity;

    private ImageView mBackIv;
    private TextView mTitleTv;
    /**
     * Label of the initial choice; for a custom incoming relation it becomes the ninth TAG_LIST
     * entry.
     */
    private String selectTag;

    /**
     * Normal-state icons, one per grid position; this list, mSelectedList and TAG_LIST go to
     * RelaxAdapter together, so the same index picks the icon pair and label of one cell.
     */
    private List<Integer> mUnselectedList = new ArrayList<Integer>() {{
        add(R.drawable.icon_father_normal);
        add(R.drawable.icon_mother_normal);
        add(R.drawable.icon_yeye_normal);
        add(R.drawable.icon_nainai_normal);
        add(R.drawable.icon_laoye_normal);
        add(R.drawable.icon_laolao_normal);
        add(R.drawable.icon_brother_normal);
        add(R.drawable.icon_sister_normal);
        add(R.drawable.icon_other_normal);
    }};

    private List<Integer> mSelectedList = new ArrayList<Integer>() {{
        add(R.drawable.icon_father_pressed);
        add(R.drawable.icon_mother_pressed);
        add(R.drawable.icon_yeye_pressed);
        add(R.drawable.icon_nainai_pressed);
        add(R.drawable.icon_laoye_pressed);
        add(R.drawable.icon_laolao_pressed);
        add(R.drawable.icon_brother_pressed);
        add(R.drawable.icon_sister_pressed);
        add(R.drawable.icon_other_pressed);
    }};

    /**
     * When true, an incoming relation entity still sets mSelect and the labels, but no cell is
     * highlighted at start.
     */
    private boolean mUnset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_relax);

        // Registered before any request can be sent, so the callbacks handled in actionPerformed
        // reach this screen; onDestroy removes both registrations.
        GlobalManager.getInstance().getUserInfoManager().registerActionListener(this);
        GlobalManager.getInstance().getShareManager().registerActionListener(this);

        mRelationInfoEntity = getIntent().getParcelableExtra("relationInfoEntity");
        mSn = getIntent().getStringExtra("sn");
        mUnset = getIntent().getBooleanExtra("unset", false);
        mShareCode = getIntent().getStringExtra("share_code");
        mIsShareToShare = getIntent().getBooleanExtra("is_from_share_to_share", false);
        needStartActivity = getIntent().getBooleanExtra("needStartActivity", false);
        mAclJson = getIntent().getStringExtra("acl");

        // With a device sn the pad is stored as the selected one, and when no relation entity came
        // with the intent an action is published to NeverKillManager with that sn.
        if (!TextUtils.isEmpty(mSn)) {
            Preferences.saveSelectedPad(mSn);
            if (mRelationInfoEntity == null) {
                GlobalManager.getInstance().getNeverKillManager().publishAction(66256922, mSn);
            }
        }

        if (mIsShareToShare) {
            mShareSn = getIntent().getStringExtra("share_sn");
            mShareType = getIntent().getStringExtra("share_type");
            mSharePhone = getIntent().getStringExtra("share_phone");
            // Resets the ninth label to the default so a custom name left in the static list by an
            // earlier screen is not shown; remove(8) needs the list to hold at least nine entries.
            Constants.TAG_LIST.remove(8);
            Constants.TAG_LIST.add("其他");
        }

        mIsMaster = getIntent().getBooleanExtra("is_master", true);
        mSQid = getIntent().getStringExtra("sqid");

        selectTag = Constants.TAG_LIST.get(mSelect);
        if (mRelationInfoEntity != null) {
            mSelect = mRelationInfoEntity.relation_tag;
            selectTag = mRelationInfoEntity.relation_title;
            // Tags of 8 and above are custom: for example relation_tag 10 with title X selects
            // cell 8 and makes X its label, while a tag such as 3 keeps cell 3 and restores the
            // default ninth label.
            if(mSelect >= 8){
                mSelect = 8;
                Constants.TAG_LIST.remove(8);
                Constants.TAG_LIST.add(selectTag);
            } else {
                Constants.TAG_LIST.remove(8);
                Constants.TAG_LIST.add("其他");
            }
        }
        mRelaxGv = (GridView) findViewById(R.id.gv_relax);
        mRelaxAdapter = new RelaxAdapter(this, mSelectedList, mUnselectedList, Constants.TAG_LIST);
        mRelaxGv.setAdapter(mRelaxAdapter);
        mRelaxGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
                // The finish button is recoloured as soon as any cell is tapped.
                mFinishBtn.setBackgroundColor(Color.parseColor("#ff495c"));
                // The highlight moves at once, but mSelect only changes in the else branch or when
                // the dialog's OK accepts a name; cancelling moves the highlight back to mSelect.
                mRelaxAdapter.setSelectedIndex(i);
                // 修改备注名称
                if (i >= 8) {
                    mNameChangeDialog = new CamAlertDialog(PadRelaxActivity.this, R.style.NewDialog, true);
                    View content = getLayoutInflater().inflate(R.layout.dialog_name_change, null);
                    mNameChangeDialog.setContentView(content);

                    final EditText remarkNameEt = (EditText) content.findViewById(R.id.et_remark_name);
                    remarkNameEt.setText(Constants.TAG_LIST.get(8));
                    remarkNameEt.setSelection(Constants.TAG_LIST.get(8).length());
                    remarkNameEt.addTextChangedListener(new MagicTextLengthWatcher(16, remarkNameEt));
                    TextView cancelTv = (TextView) content.findViewById(R.id.tv_cancel);
                    cancelTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restores the highlight to the last committed position before
                            // closing, so a cancelled rename leaves the previous choice selected.
                            mRelaxAdapter.setSelectedIndex(mSelect);
                            mNameChangeDialog.cancel();
                        }
                    });
                    TextView okTv = (TextView) content.findViewById(R.id.tv_ok);
                    okTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String remarkName = remarkNameEt.getText().toString();
                            // Empty names are rejected, and so are the three spellings of the
                            // default label, so a custom name can never equal the placeholder;
                            // only a valid name commits mSelect = i, replaces the ninth label and
                            // redraws the grid.
                            if (TextUtils.isEmpty(remarkName)) {
                                CameraToast.show(getString(R.string.tips_86), 0);
                            } else if (remarkName.equals("其他") || remarkName.equals("其她") || remarkName.equals("其它")) {
                                CameraToast.show(getString(R.string.tips_20, remarkName), 0);
                            } else {
                                mSelect = i;
                                Constants.TAG_LIST.remove(8);
                                Constants.TAG_LIST.add(remarkName);
                                mRelaxAdapter.notifyDataSetChanged();
                                mNameChangeDialog.cancel();
                            }
                        }
                    });

                    WindowManager m = getWindowManager();
                    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                    WindowManager.LayoutParams p = mNameChangeDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                    // The dialog is as wide as the screen minus 92dp; on a 1080px screen at
                    // density 3 that is about 1080 − 276 = 804px.
                    p.width = d.getWidth() - DensityUtil.dip2px(92.0F);
                    mNameChangeDialog.getWindow().setAttributes(p);     //设置生效
                    mNameChangeDialog.setCancelable(true);
                    // Covers cancels that don't pass through tv_cancel, such as the back key since
                    // the dialog is cancelable; touches outside are ignored by the next setting.
                    mNameChangeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mRelaxAdapter.setSelectedIndex(mSelect);
                        }
                    });
                    mNameChangeDialog.setCanceledOnTouchOutside(false);
                    mNameChangeDialog.show();

                } else {
                    mSelect = i;
                }
            }
        });

        // The incoming choice is highlighted only when a relation entity came in and the unset
        // flag is off.
        if (mRelationInfoEntity != null && !mUnset) {
            mRelaxAdapter.setSelectedIndex(mSelect);
        }

        mBackIv = (ImageView) findViewById(R.id.back_zone);
        mBackIv.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.title_string);
        // The second title is used when an sqid is given; the share-forwarding flow below
        // overrides both title and button text.
        mTitleTv.setText(getString(TextUtils.isEmpty(mSQid) ? R.string.relax_title : R.string.relax_title_2));

        mFinishBtn = (Button) findViewById(R.id.bt_bind_finish);

        if (!TextUtils.isEmpty(mShareCode)) {
            mFinishBtn.setText(R.string.tips_55);
        }

        if (mIsShareToShare) {
            mFinishBtn.setText("发送");
            mTitleTv.setText(getString(R.string.relax_title_2));
        }

        mFinishBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_bind_finish: {
                // An index of -1 means no cell is highlighted, so nothing is sent and a toast asks
                // for a choice.
                if (mRelaxAdapter.getmSelectIndex() == -1) {
                    CameraToast.show(getString(R.string.tips_88), 0);
                    return;
                }

                // Forwarding a share sends relation JSON such as {"relation_tag":
                // "2","relation_title": "label"} plus the ACL and "story" or "kibot" depending on
                // the pad found for mShareSn; the screen stays open until actionPerformed closes
                // it.
                if (mIsShareToShare) {
                    showTipsDialog(getString(R.string.tips_63), R.drawable.icon_loading, 10000, true);
                    GlobalManager.getInstance().getShareManager().asyncShareShare(mShareSn, mShareType, mSharePhone,
                            String.format("{\"relation_tag\": \"%1$s\",\"relation_title\": \"%2$s\"}",
                                    mSelect, escapeJson(Constants.TAG_LIST.get(mSelect))), mAclJson, PadInfoWrapper.getInstance().getPadBySn(mShareSn).isStoryMachine() ? "story" : "kibot");
                    return;
                }

                // The master just returns the choice to the caller; other users either set the
                // relation on an existing share, using mSQid, or, when a share code is present,
                // accept that share with the same JSON.
                if (mIsMaster) {
                    back();
                } else {
                    if (TextUtils.isEmpty(mShareCode)) {
                        GlobalManager.getInstance().getUserInfoManager().asyncShareSetRelation(mSn,
                                String.format("{\"relation_tag\": \"%1$s\",\"relation_title\": \"%2$s\"}",
                                        mSelect, escapeJson(Constants.TAG_LIST.get(mSelect))), mSQid);
                        showTipsDialog(getString(R.string.tips_change_loading), R.drawable.icon_loading, true);
                    } else {
                        GlobalManager.getInstance().getShareManager().asyncShareAccept("", mShareCode, "0",
                                String.format("{\"relation_tag\": \"%1$s\",\"relation_title\": \"%2$s\"}",
                                        mSelect, escapeJson(Constants.TAG_LIST.get(mSelect))), "1", "1");
                        showTipsDialog(getString(R.string.tips_63), R.drawable.icon_loading, true);
                    }
                }
            }
            break;
            case R.id.back_zone:
                finish();
                break;
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped; doing quotes first would double the
     * backslashes just added. For example a"b\c becomes a\"b\\c, which is safe inside the quoted
     * JSON title.
     */
    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Returns result code 1005 with the chosen position and its label; the tips dialog is hidden
     * because this also runs after a save that showed one.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("select", mSelect);
        intent.putExtra("tag", Constants.TAG_LIST.get(mSelect));
        setResult(1005, intent);
        hideTipsDialog();
        finish();
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        switch (actionCode) {
            case 66256897:
                hideTipsDialog();
                finish();
                return true;
            case 66256898:
                hideTipsDialog();
                CameraToast.showErrorToast(this, (String) args[1]);
                return true;
            case 66256899: {
                CameraToast.show(getString(R.string.tips_33), 0);
                hideTipsDialog();
                finish();
                return true;
            }
            case 66256900: {
                CameraToast.showErrorToast(this, (String) args[1]);
                hideTipsDialog();
                return true;
            }
            // Shows the save toast, then either starts MainActivity as a new task or returns the
            // choice through back(); unlike the other handled codes it breaks out and returns
            // null.
            case 66650118: {
                CameraToast.showErrorToast(this, "保存成功");
                if (needStartActivity) {
                    Intent i = new Intent(PadRelaxActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    hideTipsDialog();
                    finish();
                } else {
                    back();
                }
            }
            break;
            // Shows the message in args[0], or a default save-failed text when no arguments came,
            // and keeps the screen open.
            case 66650119: {
                if (args == null || args.length == 0) {
                    CameraToast.showErrorToast(this, "保存失败");
                } else {
                    CameraToast.showErrorToast((String) args[0]);
                }
                hideTipsDialog();
                return true;
            }
        }
        // Codes not listed here return null.
        return null;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getUserInfoManager().removeActionListener(this);
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        if (mNameChangeDialog != null) {
            mNameChangeDialog.dismiss();
        }
        if (mIsShareToShare) {
            Constants.TAG_LIST.remove(8);
            Constants.TAG_LIST.add("其他");
        }
        super.onDestroy();
    }
}
