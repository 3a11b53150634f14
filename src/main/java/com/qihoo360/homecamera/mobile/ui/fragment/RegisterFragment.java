/*
 * Drives the phone-number sign-up screen inside the login/register activity. The user enters a
 * number, a password and an SMS code. The get-code button asks SmsRegUtil for a code and starts a
 * background countdown, which redraws the button through a main-thread Handler. The register
 * button commits the code once the earlier request has succeeded. The SMS and commit results come
 * back through the LoginUiHandler/SmsRegUiHandler callbacks, which show error dialogs or start the
 * main activity. The chosen country code is stored as JSON in app preferences, read when the view
 * is created, and used to prefix the number and decide whether the phone pattern is checked.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.AccountActivity;
import com.qihoo360.homecamera.mobile.activity.CountryCodeListActivity;
import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.callback.LoginUiHandler;
import com.qihoo360.homecamera.mobile.callback.SmsRegUiHandler;
import com.qihoo360.homecamera.mobile.entity.CountryCode;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.SmsRegUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.utils.VerifyAccountUtils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;
import com.qihoo360.homecamera.mobile.widget.CommonWebView;

public class RegisterFragment extends BaseFragment implements LoginUiHandler,
        SmsRegUiHandler, OnClickListener, VerifyAccountUtils.VerifyAccountListen {

    /**
     * Number of one-second ticks the get-code button stays disabled after an SMS is sent.
     */
    private static final int SMS_COUNT_DOWN_TIME = 120;
    /**
     * Preferences key under which the selected CountryCode is stored as Gson JSON; read in
     * onViewCreated and written in onActivityResult.
     */
    private static final String COUNTRY = "country";
    private final boolean hineConnectNetWork = true;
    private ProgressBar mPbWebView;
    private ImageView closeWebview;
    private RelativeLayout contry_layout;
    private CountryCode countryCode;
    private TextView country_name;
    private TextView country_code;
    TextView goToBBS;
    CommonWebView mWebView;
    RelativeLayout mWebViewZone;
    EditText mPhoneNumInput;
    EditText mPasswordInput;
    View mUserNameDeleteBtn;
    View mPasswordDeleteBtn;
    TextView mShowPasswordText;
    LinearLayout mUsernameAreaLl;
    LinearLayout mPasswordAreaLl;
    Button mGetCaptchaBtn;
    CheckBox mAgreeCheck;
    private View mCaptchaView;
    EditText mCaptchaInput;
    TextView mAccountErrorText;
    ScrollView mInputScrollView;
    private View login_contry_code;
    private TextView license;
    View mBackBtn;
    View registLogin;
    private TextView privacyPolicy;
    View mRegisterBtn;
    SmsRegUtil mRegUtil;
    private TextView login_haiwai;
    private boolean webviewIsHide = true;

    /**
     * Set in onAttach, which runs before onCreateView, so the view setup and every callback can
     * use it without a null check.
     */
    private LoginAndRegisterActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (LoginAndRegisterActivity) activity;
    }

    /**
     * Shared between the countdown thread and the UI thread; setting it false ends the countdown
     * loop within about one second.
     */
    boolean mCountDownRunning = false;

    /**
     * Becomes true only in handleSMSRequestSuccess and is cleared in onDestroyView; the register
     * button refuses to commit until it is true.
     */
    boolean mCapthaGot = false;

    boolean mAccountAvailable = false;

    /**
     * Scrolls the input area so the captcha field sits near the bottom of the viewport; e.g. a
     * 1000 px tall ScrollView is scrolled to y = 800.
     */
    private final Runnable mAdjustViewTask = new Runnable() {

        @Override
        public void run() {
            mInputScrollView.scrollTo(0, mInputScrollView.getHeight() - 200);
        }
    };

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment; the countdown thread relies on it to touch the button from the UI
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Countdown finished or stopped: re-enable the button and restore its normal
                // background and label.
                case 0:
                    mGetCaptchaBtn.setEnabled(true);
                    mGetCaptchaBtn
                            .setBackgroundResource(R.drawable.btn_reg_bg);
                    mGetCaptchaBtn.setText(R.string.acc_get_captcha_btn);
                    break;
                case 1:
                    // A tick already queued when the countdown is stopped is ignored, so a stale
                    // number is never shown after the flag drops.
                    if (mCountDownRunning) {
                        int countDown = msg.arg1;
                        String format = String
                                .format(mActivity
                                        .getString(R.string.acc_sms_count_down_label),
                                        countDown);
                        mGetCaptchaBtn.setText(format);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on its own thread started by countDownSms; it sends ticks 120, 119, … 1 about a second
     * apart, then always sends message 0. The guard keeps a second start from running a parallel
     * countdown.
     */
    Runnable mCountDownTask = new Runnable() {

        @Override
        public void run() {
            if (!mCountDownRunning) {
                mCountDownRunning = true;
                int count = SMS_COUNT_DOWN_TIME;
                // Ends early when onDestroyView clears the flag; otherwise it runs 120 iterations,
                // about two minutes.
                while (mCountDownRunning && count > 0) {
                    Message msg = mHandler.obtainMessage(1);
                    msg.arg1 = count;
                    msg.sendToTarget();
                    count--;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sent both after a full run and after an early stop, so the button is always
                // restored.
                mHandler.obtainMessage(0).sendToTarget();
                mCountDownRunning = false;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Stops a running countdown thread and forgets the fetched code, so a rebuilt view must
        // request a new SMS.
        mCountDownRunning = false;
        mCapthaGot = false;
        mRegUtil.cleanData();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, null);
        // The util reports back to this fragment through the handler interfaces, using the
        // activity's auth key.
        mRegUtil = new SmsRegUtil(this, mActivity.mAuthKey);
        mInputScrollView = (ScrollView) root.findViewById(R.id.scroller);
        mPbWebView = (ProgressBar) root.findViewById(R.id.pb);
        closeWebview = (ImageView) root.findViewById(R.id.close_webview);
        closeWebview.setOnClickListener(this);
        mWebViewZone = (RelativeLayout) root.findViewById(R.id.bbs_zone);
        mAccountErrorText = (TextView) root.findViewById(R.id.account_error);
        mAccountErrorText.setVisibility(View.GONE);

        registLogin = root.findViewById(R.id.login_register_back_btn);

        registLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginAndRegisterActivity loginRegActivity = (LoginAndRegisterActivity) getActivity();
                loginRegActivity.goBack();
            }
        });

        mPhoneNumInput = (EditText) root.findViewById(R.id.phonenum_input);
        mPhoneNumInput.addTextChangedListener(mUserNameWatcher);
        // The phone field starts focused, which is why its area is given the selected background
        // at the end of this method.
        mPhoneNumInput.requestFocus();

        mPhoneNumInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phone = mPhoneNumInput.getText().toString();
                    if (phone == null || phone.length() == 0) {
                        mAccountErrorText
                                .setText(R.string.qihoo_accounts_valid_phone_error_null);
                        mAccountErrorText.setVisibility(View.GONE);
                    }
                }
            }
        });

        mPasswordInput = (EditText) root.findViewById(R.id.password_input);
        mPasswordInput.addTextChangedListener(mPasswordWatcher);
        // setFilters replaces any filters declared in the layout with this single password filter.
        mPasswordInput.setFilters(new InputFilter[]{inputFilter});

        mCaptchaInput = (EditText) root.findViewById(R.id.captcha_input);
        mCaptchaInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scroll is deferred 300 ms after the touch; returning false lets the EditText
                // still handle the touch normally.
                mHandler.postDelayed(mAdjustViewTask, 300);
                return false;
            }
        });

        mCaptchaView = root.findViewById(R.id.captcha_view);
        mCaptchaInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCaptchaView.setBackgroundResource(hasFocus ?
                        R.drawable.code_select_bg : R.drawable.code_unselect_bg);
            }
        });

        mGetCaptchaBtn = (Button) root.findViewById(R.id.get_captcha_btn);
        mGetCaptchaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, only a dismissible alert is shown and no request is made.
                if (!Utils.isNetworkAvailable(Utils.getContext())) {
                    new CamAlertDialog.Builder(getActivity())
                            .setIsError(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setMessage(R.string.error_toast_no_net).show();
                    return;
                } else {
                    String phoneNumber = mPhoneNumInput.getText().toString();
                    String password = mPasswordInput.getText().toString();
                    // The phone pattern is checked only for the +86 code, using the pattern of the
                    // country saved by AddAccountsUtils; the password is checked for every
                    // country. countryCode is assigned in onViewCreated, which runs before any
                    // click.
                    if ((TextUtils.equals("+86", countryCode.getCountryCode()) && !AddAccountsUtils.isPhoneNumberValid(
                            mActivity, phoneNumber, AddAccountsUtils.getSharedprefrencesCountry(getActivity()).getPattern()))
                            || !AddAccountsUtils.isPasswordValid(mActivity,password)) {
                        return;
                    } else {
                        // The account sent is the code followed by the digits, e.g. "+86" and
                        // "12345" give "+8612345"; trim only strips surrounding whitespace.
                        StringBuffer sb = new StringBuffer(countryCode.getCountryCode());
                        sb.append(phoneNumber);
                        // The outcome arrives later through handleSMSRequestSuccess or
                        // handleGetCaptchaError, which both hide the tips dialog shown below.
                        mRegUtil.doCommandGetCaptcha(sb.toString().trim(), password);
                        mActivity.showProgressDialog(mActivity.getString(R.string.acc_captcha_waiting));
                        ((AccountActivity) getActivity()).showTipsDialog(
                                Utils.context.getResources().getString(R.string.qihoo_accounts_login_getting_captcha),
                                R.drawable.icon_loading, 20 * 1000, true);
                    }

                    return;
                }

            }
        });

        mAgreeCheck = (CheckBox) root.findViewById(R.id.agree_license_check);
        license = (TextView) root.findViewById(R.id.license_text);
        //给绑定的TextView添加下划线
        license.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        license.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openLicense();
            }
        });
        privacyPolicy = (TextView) root.findViewById(R.id.privacy_policy);
        //给绑定的TextView添加下划线
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        termsOfService = (TextView) root.findViewById(R.id.terms_of_service);

        mRegisterBtn = root.findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = mPhoneNumInput.getText().toString();
                String password = mPasswordInput.getText().toString();
                // Checks run in a fixed order: phone and password, then whether an SMS code was
                // obtained, then the code's format, then the agreement box, then network. Each
                // failure stops before anything is sent.
                if ((TextUtils.equals("+86", countryCode.getCountryCode()) && !AddAccountsUtils.isPhoneNumberValid(
                        mActivity, phoneNumber, AddAccountsUtils.getSharedprefrencesCountry(getActivity()).getPattern()))
                        || !AddAccountsUtils.isPasswordValid(mActivity,password)) {
                    return;
                } else {

                    if (!mCapthaGot) {
                        // 未获得验证码的情况
                        showErrorDialog(getString(R.string.acc_get_captcha_first_dialog));
                        return;
                    }
                    String captcha = mCaptchaInput.getText().toString();
                    boolean captchaValid = AddAccountsUtils.isCaptchaValid(mActivity, captcha);
                    if (!captchaValid) {
                        return;
                    } else {
                        if (!mAgreeCheck.isChecked()) {
                            // An unchecked agreement only reveals the terms notice; the user must
                            // tick the box and press again.
                            termsOfService.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            if (!Utils.isNetworkAvailable(Utils.getContext())) {
                                new CamAlertDialog.Builder(getActivity())
                                        .setIsError(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setMessage(R.string.error_toast_no_net).show();
                                return;
                            } else {
                                // The outcome arrives through handleRegSuccess or
                                // handleCommitError.
                                mRegUtil.doCommandCommitCaptcha(captcha);
                                mActivity.showProgressDialog(mActivity.getString(R.string.acc_register_waiting));
                                return;
                            }
                        }
                    }

                }
            }
        });

        initDeleteBtns(root);
        mUsernameAreaLl = (LinearLayout) root.findViewById(R.id.ll_username_area);
        mPasswordAreaLl = (LinearLayout) root.findViewById(R.id.ll_password_area);
        // Matches the initial focus requested on the phone field above.
        mUsernameAreaLl.setBackgroundResource(R.drawable.username_select_bg);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //增加国际区号功能
        country_name = (TextView) view.findViewById(R.id.tv_contry_name);
        country_code = (TextView) view.findViewById(R.id.tv_country_code);
        contry_layout = (RelativeLayout) view.findViewById(R.id.contry_layout);
        contry_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, CountryCodeListActivity.class);
                // The list activity must return result code 2000 with the chosen country; see
                // onActivityResult.
                RegisterFragment.this.startActivityForResult(intent, 2000);
            }
        });

        String country = Preferences.getAppSP().getString(COUNTRY, "");
        if (!TextUtils.isEmpty(country)) {
            Gson gson = new Gson();
            // Restores the country last chosen in the picker, including its labels.
            countryCode = gson.fromJson(country, CountryCode.class);
            country_code.setText(countryCode.getCountryCode());
            country_name.setText(countryCode.getCountryName());
        } else {
            Gson gson = new Gson();
            // No saved country: fall back to a fixed +86 entry. It is not written to preferences,
            // and the labels keep their layout text.
            countryCode = gson.fromJson("{\"zone\":\"+86\",\"state\":\"\ufffd\u0439\ufffd\ufffd\ufffd\u00bd\",\"sortLetters\":\"Z\",\"errorCode\":0,\"statusCode\":-1}", CountryCode.class);
        }

        login_contry_code = view.findViewById(R.id.login_contry_code);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands the phone field to the activity.
        mActivity.setEditText(mPhoneNumInput);
    }

    @Override
    public void handleRegSuccess(UserTokenInfo ai, String sid, String ev,
                                 String ext, String safeExt) {
        // The global manager is torn down before login is started again, so the new session starts
        // from fresh state.
        GlobalManager.getInstance().destroyNow();
        GlobalManager.getInstance().login();
        if (ai != null) {
            // Remembers the account name only when token info was returned; the main activity is
            // started either way.
            Preferences.setLoginAccount(ai.u);
        }
        mActivity.startMainActivity(ai, sid, ev, safeExt, ext);
    }

    @Override
    public void onNeedCaptcha() {

    }

    @Override
    public void handleCaptchaSuccess() {

    }

    @Override
    public void handleCaptchaError(int err) {

    }

    @Override
    public void handleGetCaptchaError(int err, int action, String msg) {
        mActivity.hideTipsDialog();
        // The action code is passed as errno, so showRegFailDailog's special-case check applies to
        // it.
        showRegFailDailog(err, action, msg);
    }

    @Override
    public void handleSMSRequestSuccess() {
        mActivity.hideTipsDialog();
        // Starts the countdown and marks the code as obtained, which unlocks the register button's
        // later checks.
        countDownSms();
        mCapthaGot = true;
    }

    @Override
    public void handleCommitError(int err, int action, String msg) {
        // getString needs an attached fragment, so the callback is dropped when the fragment is
        // detached.
        if (!isAdded() || mActivity == null) {
            return;
        }
        mActivity.hideTipsDialog();
        // An empty server message is replaced by the no-network text.
        showRegFailDailog(err, action, (msg == null || msg.length() == 0) ?
                getString(R.string.error_toast_no_net) : msg);
    }

    @Override
    public void handleNeedDynamicPwd(String ticket) {
    }

    @Override
    public void handleAuthError(int err, String msg) {
        try {
            // The dialog cannot be cancelled, and its OK button finishes the whole activity. Any
            // exception while building or showing it is swallowed.
            CamAlertDialog.Builder builder =
                    new CamAlertDialog.Builder(mActivity);
            builder.setIsError(false);
            CLog.d("-------------------regist error:" + err + "errorMessage:" + msg);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActivity.finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            return;
        }
    }

    private void showRegFailDailog(int err, int errno, String msg) {
        String errorMessage = msg;
        // Falls back to the no-network text for an empty message or errno 20107, but only while
        // attached, since getString needs the fragment's context.
        if ((msg == null || msg.length() == 0 || errno == 20107) && isAdded()) {
            errorMessage = getString(R.string.error_toast_no_net);
        }
        try {
            CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mActivity);
            builder.setIsError(false);
            builder.setMessage(errorMessage);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            return;
        }


    }

    /**
     * Disables the button before the thread starts, so a second tap cannot request another SMS
     * during the countdown.
     */
    private void countDownSms() {
        mGetCaptchaBtn.setEnabled(false);
        mGetCaptchaBtn.setBackgroundResource(R.drawable.captcha_btn_disable);
        new Thread(mCountDownTask).start();
    }

    /**
     * Wires the clear buttons, the show-password toggle and the focus listeners that switch each
     * field's area background and delete-button visibility.
     */
    private void initDeleteBtns(View root) {
        mUserNameDeleteBtn = root.findViewById(R.id.phone_delete_btn);
        mUserNameDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNumInput.setText("");
                mPhoneNumInput.requestFocus();
            }

        });

        // A view holds one focus listener, so this one replaces the listener set on the phone
        // field in onCreateView.
        mPhoneNumInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setUserNameDeleteBtnVisible(hasFocus, !TextUtils.isEmpty(mPhoneNumInput.getText()));
                mUsernameAreaLl.setBackgroundResource(hasFocus ?
                        R.drawable.username_select_bg : R.drawable.username_unselect_bg);
            }
        });

        mPasswordDeleteBtn = root.findViewById(R.id.password_delete_btn);
        mPasswordDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordInput.setText("");
                mPasswordInput.requestFocus();
            }
        });

        mPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setPasswordDeleteBtnVisible(hasFocus, !TextUtils.isEmpty(mPasswordInput.getText()));
                mPasswordAreaLl.setBackgroundResource(hasFocus ?
                        R.drawable.password_select_bg : R.drawable.password_unselect_bg);
            }
        });

        mShowPasswordText = (TextView) root.findViewById(R.id.text_password);
        mShowPasswordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.togglePassword(mPasswordInput, mShowPasswordText);
            }
        });

        // The phone field has focus at this point, so the delete button shows only if it already
        // holds text.
        setUserNameDeleteBtnVisible(true, TextUtils.isEmpty(mPhoneNumInput.getText()) ? false : true);

    }

    /**
     * Although the parameter is named textEmpty, callers pass true when the field has text, and
     * the button is shown exactly then. Showing one delete button always hides the other, so at
     * most one is visible.
     */
    private void setUserNameDeleteBtnVisible(boolean focused, boolean textEmpty) {
        if (focused) {
            mUserNameDeleteBtn.setVisibility(textEmpty ? View.VISIBLE : View.INVISIBLE);
            mPasswordDeleteBtn.setVisibility(View.INVISIBLE);
        } else {
            mUserNameDeleteBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of the phone version: visible only when focused and the second argument is true, and
     * it hides the phone delete button.
     */
    private void setPasswordDeleteBtnVisible(boolean focused, boolean textEmpty) {
        if (focused) {
            mPasswordDeleteBtn.setVisibility(textEmpty ? View.VISIBLE : View.INVISIBLE);
            mUserNameDeleteBtn.setVisibility(View.INVISIBLE);
        } else {
            mPasswordDeleteBtn.setVisibility(View.INVISIBLE);
        }
    }

    public void showErrorDialog(String error) {
        try {
            // The dialog is not cancellable and its OK button only dismisses it. Any exception
            // while building or showing it is swallowed.
            CamAlertDialog.Builder builder =
                    new CamAlertDialog.Builder(mActivity);
            builder.setIsError(false);
            builder.setMessage(error);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            return;
        }
    }

    // ---------------------------input listeners----------------------------

    TextWatcher mUserNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Called on every edit, so the delete button appears as soon as one character is typed
            // and vanishes when the field is cleared.
            setUserNameDeleteBtnVisible(true, s.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty phone text hides the account error line.
            if (s.length() > 0) {
                mAccountErrorText.setVisibility(View.GONE);
            }
        }
    };

    TextWatcher mPasswordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setPasswordDeleteBtnVisible(true, s.length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Rejects a whole incoming chunk if Utils.isChineseChar flags it, or if it would make the text
     * longer than 20 characters. The length counts the entire current text, even the part being
     * replaced. For example, 18 existing characters plus a 3-character paste gives 21, which is
     * over 20, so the paste is dropped and a toast shown.
     */
    InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            String string = source.toString();
            if (Utils.isChineseChar(string)) {
                CameraToast.show(getActivity(), R.string.pwd_not_include_chinese_char, Toast.LENGTH_SHORT);
                source = "";
            } else if (source.toString().length() + dest.toString().length() > 20) {
                CameraToast.show(getActivity(), R.string.acc_pwd_length_20_toast, Toast.LENGTH_SHORT);
                source = "";
            }
            // Returning the unchanged source accepts it; returning the empty string drops the
            // typed or pasted text.
            return source;
        }
    };

    private void updateButtonState() {
        mGetCaptchaBtn.setEnabled(mAccountAvailable);
        mRegisterBtn.setEnabled(mAccountAvailable);
    }

    @Override
    public Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    public boolean isWebviewIsHide() {
        return webviewIsHide;
    }

    @Override
    public boolean onBackPressed() {
        // With no WebView, or with the web zone hidden, the back key gets default handling.
        if (mWebView != null) {
            if (webviewIsHide) {
                return super.onBackPressed();
            }
            if (mWebView.canGoBack()) {
                // On this protocol page, back jumps to the forum sign-up page instead of the
                // browser history.
                if (mWebView.getUrl().equals("http://id-portal.example/reg/protocol")) {
                    mWebView.loadUrl("http://forum-site.example/mobile/emailreg.html");
                } else {
                    mWebView.goBack();
                }
                return true;
            } else {
                // With no history left, the zone is hidden, and the back press still goes to the
                // default handling below.
                Utils.ensureVisbility(View.GONE, mWebViewZone);
                webviewIsHide = true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Loads the forum sign-up page and shows the web zone over the form after closing the
            // keyboard; webviewIsHide tracks that the zone is visible.
            case R.id.go_to_bbs:
                mWebView.loadUrl("http://forum-site.example/mobile/emailreg.html");
                webviewIsHide = false;
                mActivity.closeKeyboard();
                Utils.ensureVisbility(View.VISIBLE, mWebViewZone);
                break;
            case R.id.close_webview:
                Utils.ensureVisbility(View.GONE, mWebViewZone);
                webviewIsHide = true;
                break;
        }
    }

    private TextView termsOfService;

    class WebViewViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The bar shows while loading and is hidden once progress reaches 100.
            mPbWebView.setProgress(progress);
            if (progress == 100) {
                mPbWebView.setVisibility(View.GONE);
            } else {
                mPbWebView.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, progress);
        }
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode, not requestCode, so the picker must finish with code 2000.
        if (resultCode == 2000 && data != null) {
            CountryCode country_Code = (CountryCode) data.getSerializableExtra("contry_code");
            // Changing the country clears all three inputs, since the number and code were entered
            // for the old prefix.
            if (!TextUtils.equals(countryCode.getCountryCode(), country_Code.getCountryCode())) {
                mPhoneNumInput.setText("");
                mPasswordInput.setText("");
                mCaptchaInput.setText("");
            }
            countryCode = country_Code;
            // Labels and stored preference are updated only when the chosen entry has a name, but
            // the in-memory code is replaced regardless.
            if (!TextUtils.isEmpty(countryCode.getCountryName())) {
                country_name.setText(countryCode.getCountryName());
                country_code.setText(countryCode.getCountryCode() + "");
                Gson gson = new Gson();
                String country = gson.toJson(countryCode);
                Preferences.getAppSP().edit().putString(COUNTRY, country).commit();
            }

        }

    }

    @Override
    public void handleLoginSuccess(UserTokenInfo ai, String sid, String ev, String extData, String ek, String obtainType) {

    }

    @Override
    public void handleLoginError(int err, int action, String msg) {

    }

    @Override
    public String getUserCaptcha() {
        return null;
    }

    @Override
    public void showCaptchaView(Bitmap bmp) {

    }

    @Override
    public void onResult(GeneralInfo info) {

    }

    @Override
    public void onResume() {
        // Page-view reporting brackets the visible period: start on resume, end on pause, both
        // under the same page name.
        QHStatAgent.onPageStart(getActivity(), "RegisterFragment");
        CLog.i("pagestat", "RegisterFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "RegisterFragment");
        CLog.i("pagestat", "RegisterFragment onPageEnd");
        super.onPause();
    }

    private void openLicense() {
        AddAccountsUtils.toLinsenceWebView(getActivity());
    }

    private void openPrivacyPolicy() {
        AddAccountsUtils.toPrivacyWebView(getActivity());
    }

    class WebViewViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // These three protocol URLs are handed to the stock browser component, and only when
            // Utils.isIntentSafe accepts the intent. Every other URL is loaded in this WebView.
            // Returning true in both cases means the WebView never handles navigation on its own.
            if (url.equals("http://id-portal.example/reg/protocol.html")
                    || url.equals("http://id-portal.example/reg/protocol")
                    || url.equals("http://id-portal.example/pub/protocol.html")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                if (Utils.isIntentSafe(intent)) {
                    startActivity(intent);
                }

            } else {
                CLog.i("test1", "load url =" + url);
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error hides the progress bar, since onProgressChanged may not reach 100.
            mPbWebView.setMax(100);
            mPbWebView.setVisibility(View.GONE);
        }
    }
}
