/*
 * Runs the login screen. The user types an account name, a password and, once the captcha row is
 * shown, a captcha; the login button checks them and passes them to LoginUtils.doCommandLogin.
 * Results come back through this fragment's LoginUiHandler and VerifyAccountListen methods, which
 * hide the waiting dialog, show messages or start the main screen. The field flag selects overseas
 * mode, in which the chosen country code is put in front of a non-email account name. Usernames
 * that logged in successfully are kept in the "Users" preferences and offered back through the
 * name field's dropdown.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.qihoo360.homecamera.mobile.activity.AccountWebViewContainerActivity;
import com.qihoo360.homecamera.mobile.activity.CountryCodeListActivity;
import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.callback.LoginUiHandler;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.entity.CountryCode;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.LoginUtils;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.utils.VerifyAccountUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFragment extends Fragment implements LoginUiHandler, VerifyAccountUtils.VerifyAccountListen {

    /**
     * Set in onAttach and cleared in onDetach, so callbacks that can arrive after the host is gone
     * check it for null before touching the UI.
     */
    private LoginAndRegisterActivity mActivity;

    /**
     * The account name exactly as typed at the last login click, before any country code is put in
     * front of it.
     */
    String mCurrentAccName;

    LoginUtils mLoginUtil;
    private static String ARG_BASE_URL = "arg_one";
    private static String ARG_PARAM2 = "arg_two";
    /**
     * Key in the app preferences whose value is the Gson JSON of the last CountryCode picked.
     */
    private static final String COUNTRY ="country";
    /**
     * Used as the request code when the country picker is opened, and onActivityResult also
     * compares the result code with it.
     */
    public static final int CONTRY_RESULT = 2000;
    private ImageView mCaptchaImage;
    private EditText mCaptchaInput;
    private View mCaptchaView;
    TextView mForeignerLoginTv;
    View mForgetPasswordBtn;
    ScrollView mInputScrollView;
    Button mLoginBtn;
    AutoCompleteTextView mUserNameInput;
    EditText mPasswordInput;

    View mUserNameDeleteBtn;
    View mPasswordDeleteBtn;

    TextView mShowPasswordText;

    /**
     * The shared instance that getInstance returns; onDestroy sets it back to null.
     */
    private static LoginFragment mLoginFragment = null;

    View registView;

    /**
     * The "Users" preferences file: each key is a username that logged in successfully and its
     * value is the login time in milliseconds. The keys feed both initLoginMode and the dropdown
     * adapter.
     */
    private SharedPreferences spUsers;

    private View view1;
    private final Handler mHandler = new Handler();

    /**
     * Scrolls so the lower input fields sit above the keyboard. For example, a scroll view 1200 px
     * tall is scrolled to y = 800. The touch listeners post it 300 ms after a touch.
     */
    private final Runnable mAdjustViewTask = new Runnable() {
        @Override
        public void run() {
            mInputScrollView.scrollTo(0, mInputScrollView.getHeight() - 400);
        }
    };

    private TextView mCountryNameTv;
    private TextView mCountryCodeTv;//86
    private RelativeLayout contry_layout;
    private CountryCode mCountryCode = new CountryCode();
    private View login_contry_code;
    /**
     * Read from the "haiwai" argument in onCreate, switched by the mode link and read again at
     * each login click.
     */
    private boolean flag = false;//false 国内用户 不需要输入区号
    /**
     * Returns one shared static instance. The first call, or the first after that instance is
     * destroyed, creates it and stores "haiwai".
     * Later calls return the same instance and ignore their flag argument.
     */
    public static LoginFragment getInstance(boolean flag){
        Bundle b = new Bundle();
        b.putBoolean("haiwai", flag);

        if(mLoginFragment == null){
            mLoginFragment = new LoginFragment();
            if(mLoginFragment != null){
                // A fragment that has just been constructed has no arguments, so setArguments is
                // the branch taken here.
                if (mLoginFragment.getArguments() != null) {
                    mLoginFragment.getArguments().putAll(b);
                } else {
                    mLoginFragment.setArguments(b);
                }
            }
        }
        return mLoginFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or when the bundle lacks "haiwai" (as with newInstance), flag keeps
        // its false default.
        if(getArguments() != null){
            flag = getArguments().getBoolean("haiwai", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LoginAndRegisterActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (LoginAndRegisterActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field only when this object is the shared instance, so destroying a
        // fragment made by newInstance leaves it in place.
        if (mLoginFragment == this) {
            mLoginFragment = null;
        }
    }

    public interface OnIntent {

    }

    /**
     * Builds a separate fragment that is never stored in the shared field; it has no "haiwai"
     * argument, so it starts in domestic mode.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BASE_URL, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by this point, so this replaces the LoginUtils created
        // there with a new one for the same auth key.
        mLoginUtil = new LoginUtils(this,mActivity.mAuthKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, null);

        mInputScrollView = (ScrollView) root.findViewById(R.id.scroller);
        // Opened before initLoginMode and the username watcher, which both read it.
        spUsers = mActivity.getSharedPreferences("Users", Context.MODE_PRIVATE);

        mLoginUtil = new LoginUtils(this,mActivity.mAuthKey);
        mUserNameInput = (AutoCompleteTextView) root.findViewById(R.id.username_input);
        mUserNameInput.setFocusable(true);
        mUserNameInput.setDropDownBackgroundResource(R.drawable.login_text_drop_bg);
        // initLoginMode, called further down in this method, sets the field back to enabled.
        mUserNameInput.setEnabled(false);// 默认不能修改已登录用户的名字，point 1
        // The dropdown of saved usernames appears after a single typed character.
        mUserNameInput.setThreshold(1);
        mUserNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 用户名选择
                 mPasswordInput.requestFocus();
            }
        });
        registView = root.findViewById(R.id.register_fast);
        registView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginAndRegisterActivity)getActivity()).setMode(2);

            }
        });

        mPasswordInput = (EditText) root.findViewById(R.id.password_input);
        mPasswordInput.clearFocus();
        mPasswordInput.addTextChangedListener(mPasswordWatcher);

        // 密码
        mPasswordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the captcha row is visible, a touch on the password field does not scroll.
                // Returning false lets the normal touch handling, such as focus and cursor
                // placement, go on.
                if (mCaptchaView.getVisibility() != View.VISIBLE) {
                    mHandler.postDelayed(mAdjustViewTask, 300);
                }
                return false;
            }
        });
        // 登录点击
        mLoginBtn = (Button) root.findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In overseas mode, a name that isEmail rejects gets the country code put in front
                // of it and is trimmed. For example, code "0044" and name "7700900123" give
                // "00447700900123". Email names and all domestic-mode names are sent unchanged.
                mCurrentAccName = mUserNameInput.getText().toString();
                StringBuffer sb = new StringBuffer(mCountryCode.getCountryCode()).append(mCurrentAccName);
                String username = null;
                if (flag) {
                    if (isEmail(mCurrentAccName)) {
                        username = mCurrentAccName;
                    } else {
                        username = sb.toString().trim();
                    }
                } else {
                    username = mCurrentAccName;
                }

                String password = mPasswordInput.getText().toString();
                // 用户名验证
                if (AddAccountsUtils.isLoginAccountValid(mActivity, mCurrentAccName)
                        && AddAccountsUtils.isLoginAccountValid(mActivity, username)
                        && AddAccountsUtils.isLoginPasswordValid(mActivity, password)) {
                    // Once the captcha row is visible, an empty captcha only shows a toast and no
                    // login request is sent.
                    if (mCaptchaView.getVisibility() == View.VISIBLE
                            && getUserCaptcha().equals("")) {

                        CameraToast.show(mActivity,
                                R.string.qihoo_accounts_image_captcha_null, Toast.LENGTH_SHORT);
                    } else {
                        ((AccountActivity)getActivity()).showTipsDialog(mActivity
                                .getString(R.string.acc_login_waiting), R.drawable.icon_loading,
                                20000, true);
                        // The waiting dialog shown just above is hidden later by the error,
                        // captcha or result callbacks.
                        mLoginUtil.doCommandLogin(username, password);
                    }
                }
            }
        });

        // 登录验证码
        mCaptchaView = root.findViewById(R.id.captcha_view);

        // Unlike the password field, a touch here always schedules the scroll.
        mCaptchaInput = (EditText) root.findViewById(R.id.captcha_input);
        mCaptchaInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mHandler.postDelayed(mAdjustViewTask, 300);
                return false;
            }
        });

        mCaptchaImage = (ImageView) root.findViewById(R.id.captcha_img);
        mCaptchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image asks LoginUtils for a new captcha, and LoginUtils reports back
                // through this fragment, which it was built with.
                mLoginUtil.doCommandCaptcha();
            }
        });
        mForgetPasswordBtn = root.findViewById(R.id.forget_password_btn);
       // 忘记密码
        mForgetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the password-recovery page in the web container and passes request_code 2
               // as an extra.
               Intent intent = new Intent(mActivity, AccountWebViewContainerActivity.class);
               intent.putExtra("url", "http://i.360.cn/findpwdwap?src=mpc_pingmuban_and&skin=blue&client=app&isShowSuccess=1&appJumpNotify=1");
               intent.putExtra("request_code", 2);
               startActivity(intent);
            }
        });

        // 控制已输入密码的X号删除按钮显示隐藏， 监听TextWatcher
        initDeleteBtns(root);

        // 如果存在用户名
        initLoginMode();

        // Going back is handed to the host activity's goBack.
        View back = root.findViewById(R.id.login_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               LoginAndRegisterActivity loginRegActivity = ((LoginAndRegisterActivity)getActivity());
                        loginRegActivity.goBack();
            }
        });

        CLog.i("test1", "onCreateView oncreate end ------");

        //显示输入框选中状态下的背景
 		mUsernameAreaLl = (LinearLayout) root.findViewById(R.id.ll_username_area);
 		// The focus listeners set up by initDeleteBtns change the backgrounds of these two
 		// layouts, so both must be found before any focus change. The requestFocus below comes
 		// after that.
 		mPasswordAreaLl = (LinearLayout) root.findViewById(R.id.ll_password_area);
        // Only when initLoginMode found no saved name does the username field take focus and its
        // area get the selected background.
        if (TextUtils.isEmpty(mUserNameInput.getText())
                ) {
            mUserNameInput.requestFocus();
            mUsernameAreaLl.setBackgroundResource(R.drawable.username_select_bg);
            mPasswordAreaLl.setBackgroundResource(R.drawable.password_unselect_bg);
        }
        return root;
    }

    LinearLayout mUsernameAreaLl;
    LinearLayout mPasswordAreaLl;

    /**
     * find view
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mUserNameInput already exists when its input type is changed
        // below.
        mForeignerLoginTv = (TextView)view.findViewById(R.id.tv_foreigner_login);
        mCountryNameTv = (TextView) view.findViewById(R.id.tv_contry_name);
        mCountryCodeTv = (TextView) view.findViewById(R.id.tv_country_code);
        contry_layout = (RelativeLayout)view.findViewById(R.id.contry_layout);
        contry_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the fragment, so the picker's result comes to this fragment's
                // onActivityResult.
                Intent intent = new Intent(Utils.context, CountryCodeListActivity.class);
                startActivityForResult(intent, CONTRY_RESULT);
            }
        });
        // With no saved country, mCountryCode keeps its default object and the two labels are not
        // set.
        String country = Preferences.getAppSP().getString(COUNTRY, "");
        if (!TextUtils.isEmpty(country)) {
            Gson gson = new Gson();
            mCountryCode = gson.fromJson(country, CountryCode.class);
            mCountryCodeTv.setText(mCountryCode.getCountryCode());
            mCountryNameTv.setText(mCountryCode.getCountryName());
        }

        login_contry_code = view.findViewById(R.id.login_contry_code);

        // Shown at start only when flag is set, matching the overseas mode of the toggle.
        login_contry_code.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            mForeignerLoginTv.setText(R.string.guoneiyonghu);
            // Overseas names are entered with a numeric keyboard.
            mUserNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        //登陆方式切换
        mForeignerLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches reset the hint and then clear both fields, so a name typed in one
                // mode is never sent in the other.
                if (flag) {
                    flag = false;//国内
                   login_contry_code.setVisibility(View.GONE);
                    mForeignerLoginTv.setText(R.string.login_haiwai);
                    mUserNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    mUserNameInput.setHint(R.string.hint_username);
                } else {
                    //海外
                    mForeignerLoginTv.setText(R.string.guoneiyonghu);
                    flag = true;//海外用户
                    login_contry_code.setVisibility(View.VISIBLE);
                    mUserNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mUserNameInput.setHint(R.string.hint_username);
                }
                mUserNameInput.setText("");
                mPasswordInput.setText("");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host gets the username field when it is empty or differs from the last login
        // account; otherwise it gets the password field.
        if (TextUtils.isEmpty(mUserNameInput.getText())
                || !mUserNameInput.getText().toString()
                        .equals(Preferences.getLoginAccount())) {
            mActivity.setEditText(mUserNameInput);
        } else {
            mActivity.setEditText(mPasswordInput);
        }
        // Because the watcher is added here, the text that initLoginMode sets during onCreateView
        // does not reach it.
        mUserNameInput.addTextChangedListener(mUserNameWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the watcher here pairs it with onStart, so the next start does not register it
        // a second time.
        mUserNameInput.removeTextChangedListener(mUserNameWatcher);
    }

    /**
     * 非第一次登陆时，显示设置页面的用户名称并改变布局 point 2
     */
    private void initLoginMode() {

        // Picks a stored username that the last login account ends with. For example, with a last
        // account of "8613800000000" and a stored key of "13800000000", the key matches, which
        // covers a name that was sent with a country code in front. HashMap order is not fixed, so
        // with several matches any one may be chosen; with none, the field stays empty.
        HashMap<String, String> hashMap = (HashMap<String, String>) spUsers.getAll();

        Set<?> string = hashMap.keySet();
        String showNmae = new String();
        for (Object element : string) {
            String uname = (String) element;
            if (Preferences.getLoginAccount().endsWith(uname)) {
                showNmae = uname;
                break;
            }

        }

        mUserNameInput.setText(showNmae);
        mUserNameInput.setThreshold(1);
        // Enables the field that onCreateView disabled, and shows the register link.
        mUserNameInput.setEnabled(true);
        mPasswordInput.setText("");

        registView.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the back action to the host activity's onBackPressed.
     */
    public void onBack(View v) {
        mActivity.onBackPressed();
    }

    @Override
    public String getUserCaptcha() {
        // Returns the raw text without trimming; the login click treats only "" as missing.
        return mCaptchaInput.getText().toString();
    }

    @Override
    public void showCaptchaView(Bitmap bitmap) {
        CLog.d("showCaptchaView");
        // From now on, a login click needs captcha text, and touching the password field no longer
        // scrolls.
        mCaptchaView.setVisibility(View.VISIBLE);
        mCaptchaImage.setImageBitmap(bitmap);
    }

    @Override
    public void handleLoginSuccess(UserTokenInfo info, String sessionId, String pushKey,
            String id, String pwd, String token) {

        // A non-blank name is saved with the current time on a separate thread, because commit
        // writes synchronously.
        if (!mUserNameInput.getText().toString().trim().equals("")) {
            // 新线程保存用户名
            new Thread(new Runnable() {
                public void run() {
                    spUsers.edit().putString(mUserNameInput.getText().toString().trim(),
                            System.currentTimeMillis() + "").commit();
                }
            }).start();
        }
        // The stored account is info.u from the login result, which may differ from the typed
        // name; initLoginMode links the two with endsWith.
        Preferences.setLoginAccount(info.u);
        Constants.IS_LOGIN = true;
        // GlobalManager.destroyNow is called before login on the same instance.
        GlobalManager.getInstance().destroyNow();
        GlobalManager.getInstance().login();
        FragmentActivity activity = getActivity();
        // Starts the main screen only while the fragment is still attached to an activity.
        if(activity != null){
            mActivity.startMainActivity(info, sessionId, pushKey, pwd, id);
        }
    }

    @Override
    public void handleLoginError(int errorType, int errorCode, String errorMessage) {
        // Does nothing once the fragment is detached. Otherwise it hides the dialog, removes the
        // stored user token when a database is configured, and shows the message. Only error code
        // 5009 clears the password.
        if (mActivity != null) {
            ((AccountActivity)getActivity()).hideTipsDialog();
            if (GlobalManager.getInstance().config().db != null) {
                AccUtil.getInstance().removeUserToken();
            }
            if (errorCode == 5009) {
                mPasswordInput.setText("");// 密码错误情况下，清除登录密码
            }
            CameraToast.showToastCenter(getActivity(), errorMessage);
        }
    }

    /**
     * Wires the clear buttons, the focus backgrounds and the show-password toggle. Clearing the
     * username also clears the password.
     */
    private void initDeleteBtns(View root) {
        mUserNameDeleteBtn = root.findViewById(R.id.username_delete_btn);
        mUserNameDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserNameInput.setText("");
                mPasswordInput.setText("");
                mUserNameInput.requestFocus();
            }
        });
        // When the field gains focus, the clear button shows only if the field has text; the area
        // background follows the focus.
        mUserNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setUserNameDeleteBtnVisible(hasFocus,
                        !TextUtils.isEmpty(mUserNameInput.getText()));

                mUsernameAreaLl.setBackgroundResource(hasFocus?R.drawable.username_select_bg: R.drawable.username_unselect_bg);
            }
        });

        mPasswordDeleteBtn = root.findViewById(R.id.password_delete_btn);
        mPasswordDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPasswordInput.setText("");
                mPasswordInput.requestFocus();
            }
        });

        mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setPasswordDeleteBtnVisible(hasFocus,
                        !TextUtils.isEmpty(mPasswordInput.getText()));

                mPasswordAreaLl.setBackgroundResource(hasFocus?R.drawable.password_select_bg: R.drawable.password_unselect_bg);
            }
        });

        mShowPasswordText = (TextView) root.findViewById(R.id.text_password);
        mShowPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.togglePassword(mPasswordInput, mShowPasswordText);
            }
        });
    }

    /**
     * Acts only when the field gains focus. On focus loss nothing changes, so the username clear
     * button stays until the password field gains focus and its handler hides it.
     */
    private void setUserNameDeleteBtnVisible(boolean hasFocus, boolean visible) {
        if (hasFocus) {
            mUserNameDeleteBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mPasswordDeleteBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void setPasswordDeleteBtnVisible(boolean hasFocus, boolean visible) {
        if (hasFocus) {
            mPasswordDeleteBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mUserNameDeleteBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * After a new captcha arrives, the old input is cleared so the user types the new code.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void handleCaptchaSuccess() {
        if (mActivity != null) {
            ((AccountActivity)getActivity()).hideTipsDialog();
            mCaptchaInput.setText("");
        }
    }

    /**
     * Only hides the dialog; the error code is not used.
     */
    @Override
    public void handleCaptchaError(int errorCode) {
        if (mActivity != null) {
            ((AccountActivity)getActivity()).hideTipsDialog();
        }
    }

    @Override
    public void onNeedCaptcha() {
        // Shows a loading dialog while the captcha is fetched; handleCaptchaSuccess or
        // handleCaptchaError hides it.
        if (mActivity != null) {
            ((AccountActivity)getActivity()).showTipsDialog(Utils.context.getResources()
                            .getString(R.string.qihoo_accounts_login_getting_captcha),
                    R.drawable.icon_loading, 20000, true);
        }
    }

    @Override
    public void onResult(GeneralInfo info) {
        if (mActivity != null) {
            if (info == null) {
                CameraToast.show(mActivity, R.string.error_toast_no_net, Toast.LENGTH_SHORT);
                ((AccountActivity)getActivity()).hideTipsDialog();
            } else if (info.errno == 0) {
                // 登录成功
                mActivity.startMainActivity(null, null, null, null, null);
            } else {
                ((AccountActivity)getActivity()).hideTipsDialog();
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        // Gives the login helpers the app-wide context held in Utils rather than the activity.
        return Utils.context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the picker returns the CONTRY_RESULT result code with data. Choosing a
        // different code clears both fields.
        if(resultCode == CONTRY_RESULT && data != null){
            CountryCode country_Code = (CountryCode) data.getSerializableExtra("contry_code");
            if (!TextUtils.equals(mCountryCode.getCountryCode(), country_Code.getCountryCode())) {
                mUserNameInput.setText("");
                mPasswordInput.setText("");
            }
            mCountryCode = country_Code;
            // The new country replaces mCountryCode in every case, but it is shown and saved only
            // when it has a name.
            if (!TextUtils.isEmpty(mCountryCode.getCountryName())) {
                mCountryNameTv.setText(mCountryCode.getCountryName());
                mCountryCodeTv.setText(mCountryCode.getCountryCode()+"");
                Gson gson = new Gson();
                String country = gson.toJson(mCountryCode);
                Preferences.getAppSP().edit().putString(COUNTRY, country).commit();
            }
        }
    }


    public static boolean isEmail(String email){
        if(email == null || "".equals(email)){
            return false ;
        }
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*") ;
        Matcher m = p.matcher(email);
        return m.matches() ;
    }

    /**
     * Each change updates the clear button. The adapter is built only once, from the keys present
     * at that moment, so names saved later do not show up while it remains set.
     */
    TextWatcher mUserNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setUserNameDeleteBtnVisible(true, s.length() > 0);
            if (mUserNameInput.getAdapter() == null) {
                String[] ss = new String[spUsers.getAll().size()];
                String[] allUserName = spUsers.getAll().keySet().toArray(ss);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                        R.layout.item_login_dropdown, R.id.text1, allUserName);
                mUserNameInput.setAdapter(adapter);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Keeps the password clear button in step with whether the password field has text.
     */
    TextWatcher mPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setPasswordDeleteBtnVisible(true, s.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Hides the dialog and shows the message only when it is non-empty; there is no other handling
     * here.
     */
    @Override
    public void handleNeedDynamicPwd(String errorMsg) {
        if (mActivity != null) {
            ((AccountActivity)getActivity()).hideTipsDialog();
            if (!TextUtils.isEmpty(errorMsg)) {
                CameraToast.show(mActivity, errorMsg, Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * 360统计
     * */
    @Override
    public void onResume() {
        // Reports the start of the "LoginFragment" page to the statistics agent; onPause reports
        // its end under the same name.
        QHStatAgent.onPageStart(getActivity(), "LoginFragment");
        CLog.i("pagestat","LoginFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "LoginFragment");
        CLog.i("pagestat","LoginFragment onPageEnd");
        super.onPause();
    }
}
