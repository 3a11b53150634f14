/*
 * Builds a feedback form where the user picks a device type from a drop-down popup, types a
 * message capped at 500 characters and a contact, then submits it. The public commitFeedback
 * checks device, contact and message in that order and only then starts FeedBackTask. The task
 * reads the same fields on a background thread, posts them with an MD5 verify value, and its
 * result decides between a success toast that finishes the activity and an error toast. A shared
 * bNotifyCommit flag is set once the message has text and cleared on submit or confirmed exit.
 * While it is set, onBackPressed asks before discarding the input.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.WebViewActivity;
import com.qihoo360.homecamera.mobile.entity.FeedBack;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.MD5Util;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;
import com.qihoo360.homecamera.mobile.widget.EditTextWithFont;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import java.net.URLDecoder;
import java.util.HashMap;

public class PadPersonalSettingFeedbackFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mSelectdDeviceImg;
    private EditTextWithFont mFeedbackContentEt;
    private EditTextWithFont mFeedbackContact;
    private TextViewWithFont mFeedbackGotoForum;
    private TextViewWithFont mFeedbackGotoStoryMachineForum;
    private ImageView mContactDeleteImg;
    private TextViewWithFont mFeedbackTextSize;
    private TextViewWithFont mFeedbackDevice;
    /**
     * Character cap for the feedback message; it appears in the counter as, for example, "37/500"
     * and is enforced in afterTextChanged below.
     */
    private static final int TextSizeMax = 500;
    public static PadPersonalSettingFeedbackFragment getInstance() {
        return new PadPersonalSettingFeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_setting_feedback, null);
        mFeedbackTextSize = (TextViewWithFont) view.findViewById(R.id.fb_text_size);
        mFeedbackContentEt = (EditTextWithFont) view.findViewById(R.id.et_feedback_content);
        mContactDeleteImg = (ImageView) view.findViewById(R.id.fb_contact_delete);
        mContactDeleteImg.setOnClickListener(this);
        mFeedbackDevice = (TextViewWithFont) view.findViewById(R.id.et_device_content);
        mSelectdDeviceImg = (ImageView) view.findViewById(R.id.img_select_device);
        mSelectdDeviceImg.setOnClickListener(this);
        if (mFeedbackContentEt != null) {
            mFeedbackContentEt.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the latest text so afterTextChanged can compare its length with the
                    // cap.
                    temp = s;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mFeedbackTextSize.setText(s.length() + "/" + TextSizeMax);
                    selectionStart = mFeedbackContentEt.getSelectionStart();
                    selectionEnd = mFeedbackContentEt.getSelectionEnd();
                    // Over the cap, the character before the caret (or the selected range) is
                    // removed. Typing a 501st character with the caret at 501 deletes the range
                    // from 500 to 501, leaving 500. setText re-enters this watcher, so the check
                    // repeats on the shortened text, and the caret is put back at deleteStart.
                    if (temp.length() > TextSizeMax) {
                        int deleteStart = selectionStart > 0 ? selectionStart - 1 : 0;
                        s.delete(deleteStart, Math.max(selectionEnd, deleteStart + 1));
                        int tempSelection = deleteStart;
                        mFeedbackContentEt.setText(s);
                        mFeedbackContentEt.setSelection(tempSelection);
                    }
                    // Deleting the text again does not clear the flag; only a submit or a
                    // confirmed exit resets it.
                    if (!TextUtils.isEmpty(s.toString())) {
                        bNotifyCommit = true;
                    }
                }
            });
        }
        mFeedbackContact = (EditTextWithFont) view.findViewById(R.id.et_feedback_contact);
        mFeedbackGotoForum = (TextViewWithFont) view.findViewById(R.id.go_to_bbs);
        mFeedbackGotoForum.setOnClickListener(this);
        mFeedbackGotoStoryMachineForum = (TextViewWithFont) view.findViewById(R.id.go_to_story_machine_bbs);
        mFeedbackGotoStoryMachineForum.setOnClickListener(this);
        mFeedbackContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the contact field holds at least one
                // character.
                if (s != null && s.toString().length() > 0) {
                    Utils.ensureVisbility(mContactDeleteImg, View.VISIBLE);
                } else {
                    Utils.ensureVisbility(mContactDeleteImg, View.GONE);
                }
            }
        });
        return view;
    }

    /**
     * Created lazily on the first tap of the device arrow and reused afterwards, together with
     * contentView.
     */
    private PopupWindow mPopupWindow;

    private View contentView;

    /**
     * 初始化pop window
     *
     * @param parentView
     */
    private void initPopWindow(View parentView) {
        // Only the first call inflates the popup; later calls reuse it but reattach the click and
        // dismiss listeners before showing it again.
        if (mPopupWindow == null) {
            contentView = LayoutInflater.from(getActivity()).inflate(R.layout.select_device_popview_layout, null);
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //获取元素事件
        TextView tvSelectKibot = (TextView) contentView.findViewById(R.id.select_kibot);
        tvSelectKibot.setOnClickListener(this);
        TextView tvSelectStory = (TextView) contentView.findViewById(R.id.select_story);
        tvSelectStory.setOnClickListener(this);
        mPopupWindow.setOutsideTouchable(true);
        //解决点击其他区域popupwindow关闭后图标不改变
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including outside touches and back key, so the arrow
                // icon always returns to the collapsed state.
                mSelectdDeviceImg.setImageResource(R.drawable.dropdown);
            }
        });
        // A focusable popup receives touches and the back key, which lets it close itself.
        mPopupWindow.setFocusable(true);
        // 显示在指定控件的下方
        mPopupWindow.showAsDropDown(parentView, 0, 4);
    }


    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_select_device:
                // Opens the popup only when it is not already showing and swaps the arrow to its
                // expanded icon.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    initPopWindow(mFeedbackDevice);
                    mSelectdDeviceImg.setImageResource(R.drawable.pullup);
                }
                break;
            case R.id.fb_contact_delete:
                // Clearing the text fires the contact watcher, which hides this delete icon again.
                mFeedbackContact.setText("");
                break;

            case R.id.go_to_bbs:
                // Opens the forum page in WebViewActivity, which receives the address through the
                // "url" extra.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://bbs.vendor.example/forum-7081-1.html");
                startActivity(intent);
                break;

            case R.id.go_to_story_machine_bbs:
                Intent intentBbs = new Intent(getActivity(), WebViewActivity.class);
                intentBbs.putExtra("url", "http://bbs.vendor.example/forum-7193-1.html");
                startActivity(intentBbs);
                break;

            case R.id.select_kibot:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mSelectdDeviceImg.setImageResource(R.drawable.dropdown);
                }
                // This label text is compared literally in sendFeedBackMessage to choose the
                // upload tag, so both strings must change together.
                mFeedbackDevice.setText("机器人");
                break;
            case R.id.select_story:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mSelectdDeviceImg.setImageResource(R.drawable.dropdown);
                }
                mFeedbackDevice.setText("故事机");
                break;
            default:
                break;
        }
    }

    /**
     * Read by FeedBackTask on its background thread; surrounding whitespace is stripped before
     * sending.
     */
    public String getFeedbackContent() {
        return mFeedbackContentEt.getText().toString().trim();
    }

    public String getFeedbackContact() {
        return mFeedbackContact.getText().toString().trim();
    }

    /**
     * Validation stops at the first failure and shows its toast: device label empty, then contact
     * invalid, then message empty, then message shorter than 8 characters. For example, the
     * message "hello" (5 characters) with a valid device and contact shows the too-short toast and
     * returns false. The method returns true only when the upload task has been started.
     */
    public boolean commitFeedback() {
        boolean committed = false;
        if (TextUtils.isEmpty(mFeedbackDevice.getText().toString())) {
            CameraToast.show(getString(R.string.fb_commit_failed_no_device), 0);
        } else if (testContact()) {
            if (mFeedbackContentEt.getText().toString().equals("")) {
                CameraToast.show(getString(R.string.fb_commit_failed_null), 0);
            } else if (mFeedbackContentEt.getText().toString().length() < 8) {
                CameraToast.show(getString(R.string.fb_commit_failed_too_short), 0);
            } else {

                // Cleared before the upload so a back press while it runs no longer asks for
                // confirmation.
                bNotifyCommit = false;
                AddAccountsUtils.hideSoftInput(getActivity(), mFeedbackContact);
                new FeedBackTask().execute();
                GlobalManager.getInstance().getNeverKillManager().asyncPostLog();
                committed = true;
            }
        }
        return committed;
    }

    /**
     * A contact is accepted if it is non-empty and passes the isChineseChar check. An all-numeric
     * value must then have at least 5 digits and pass isMobileNO or isQQ. Any other value must
     * pass isEmail. For example, "1234" fails the length rule. Each failure shows its own toast
     * and returns false.
     */
    private boolean testContact() {
        String contact = mFeedbackContact.getText().toString();
        boolean valid = false;
        if (TextUtils.isEmpty(contact)) {
            CameraToast.show(getString(R.string.fb_commit_miss_contact), 0);
        } else if (Utils.isChineseChar(contact)) {
            CameraToast.show(getString(R.string.fb_commit_failed_not_chinese_char), 0);
        } else {
            if (Utils.isNumeric(contact)) {
                if (contact.length() < 5) {
                    CameraToast.show(getString(R.string.fb_commit_failed_num_short_char), 0);
                    return valid;
                }
                if (!(Utils.isMobileNO(contact) || (Utils.isQQ(contact)))) {
                    CameraToast.show(getString(R.string.fb_commit_failed_format_error_char), 0);
                    return valid;
                }
            } else {
                if (!Utils.isEmail(contact)) {
                    CameraToast.show(getString(R.string.fb_commit_failed_format_error_char), 0);
                    return valid;
                }
            }
            valid = true;
        }
        return valid;
    }

    @Override
    public void onResume() {
        // Registers this fragment with the host only when the host is a SettingDetialActivity.
        if (getActivity() instanceof SettingDetialActivity) {
            SettingDetialActivity sda = (SettingDetialActivity) getActivity();
            sda.setCurrentFrag(this);
        }
        // Starts page timing under this class name; onPause ends it with the same name.
        QHStatAgent.onPageStart(getActivity(), "PadPersonalSettingFeedbackFragment");
        CLog.i("devlog", "PadPersonalSettingFeedbackFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadPersonalSettingFeedbackFragment");
        CLog.i("devlog", "PadPersonalSettingFeedbackFragment onPageEnd");
        super.onPause();
    }

    /**
     * True while typed feedback is unsent; onBackPressed reads it to decide whether to confirm
     * leaving.
     */
    private boolean bNotifyCommit = false;

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // With pending input, the back press is consumed and a dialog is shown. Its positive
        // button only closes the dialog. Its negative button clears the flag and finishes the
        // activity.
        if (bNotifyCommit) {
            CamAlertDialog.Builder builder = new CamAlertDialog.Builder(getActivity());
            builder.setTitle(Utils.getContext().getString(R.string.cancel_feedback_title));
            builder.setTipMessage(Utils.getContext().getString(R.string.cancel_feedback_content));
            builder.setTipMessageColor(0xff666666);
            builder.setPositiveButton(Utils.getContext().getString(R.string.cancel_feedback_no), null);
            builder.setNegativeButton(Utils.getString(R.string.cancel_feedback_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bNotifyCommit = false;
                    getActivity().finish();
                }
            });
            builder.show();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }


    /**
     * Inner class, so it reads the fragment's fields and views directly. onPostExecute returns
     * early if the fragment is detached when the upload ends.
     */
    class FeedBackTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Base upload address; sendFeedBackMessage appends the pid and ver query parameters.
         */
        private final String URL = SysConfig.getServerUrl() + "/care/upload?";
        private final String PROJECT = "project";
        private final String TAG = "tag";
        private final String VERIFY = "verify";
        private final String CONTACT = "contact";
        private final String CONTENT = "content";
        private final String SYS = "sys";
        private final String VER = "ver";

        /**
         * Set on the background thread when the server answers with a non-zero errno and is read
         * in onPostExecute to pick the error toast.
         */
        private String errMsg = null;

        @Override
        protected Integer doInBackground(Void... params) {
            return sendFeedBackMessage(getFeedbackContact(), getFeedbackContent());
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).hideTipsDialog();
            // The success toast and finish happen only while the fragment is visible. Otherwise
            // the server's errmsg is shown, or the network-error text when none was received.
            if (0 == result) {
                if (isVisible()) {
                    CameraToast.show(getString(R.string.fb_commit_success), 0);
                    getActivity().finish();
                }

            } else {
                if(errMsg != null) {
                    CameraToast.show(getString(R.string.fb_commit_failed_some_error, errMsg),
                            0);

                } else {
                    CameraToast.show(getString(R.string.fb_commit_failed_network_error),
                            0);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns 0 only when the response parses with errno 0 and a non-null errmsg. An empty
         * response, a parse or network exception, or a missing errmsg all leave the default -1.
         */
        public int sendFeedBackMessage(String contact, String content) {
            int ret = -1;
            if ((contact != null) && (content != null) && !content.equals("")) {

                String token = AccUtil.getInstance().getQID();
                // The content is sent prefixed with the account QID, for example "QID;message
                // text". The verify hash is built from this same string, so both must use one
                // value.
                String tokenContent = token + ";" + content;
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put(PROJECT, "YOUR_PROJECT_ID");
                    // Any label other than the exact first popup option, including the second
                    // option, gets the "smartstory" tag.
                    hashMap.put(TAG, TextUtils.equals(mFeedbackDevice.getText().toString(), "机器人") ?
                            "smartkibot" : "smartstory");
                    hashMap.put(VERIFY, MD5Util.encode("YOUR_PROJECT_ID" + tokenContent + "YOUR_FEEDBACK_SALT"));
                    hashMap.put(CONTENT, tokenContent);
                    hashMap.put(CONTACT, contact);
                    hashMap.put(SYS, Utils.getCommonSystemInfo());
                    hashMap.put(VER, SysConfig.VERSION_NAME);
                    hashMap.put("version", "Android-1.3.123");
                    // Sent as a plain-HTTP POST of the form parameters, with the channel id and
                    // version name added to the query string.
                    String json = OkHttpUtils
                            .post()
                            .params(hashMap)
                            .isHttps(false)
                            .isDebug(false)
                            .headers(null)
                            .url(URL + "pid=" + SysConfig.CHANNEL_ID + "&ver=" + SysConfig.VERSION_NAME)
                            .build()
                            .execute();
                    if (!TextUtils.isEmpty(json)) {
                        Gson gson = new Gson();
                        FeedBack feedback = gson.fromJson(json, FeedBack.class);
                        // A reply without errmsg counts as failure even when its errno is 0.
                        if (feedback != null && feedback.errmsg != null) {
                            if (0 == feedback.errno) {
                                ret = feedback.errno;
                            } else {
                                errMsg = feedback.errmsg;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors are only printed; ret stays -1 and errMsg stays null, so the user
                    // sees the network-error toast.
                    e.printStackTrace();
                }
            }
            return ret;
        }

    }
}
