/*
 * Shows the user declaration screen and sends the user on once they accept it. onCreate inflates
 * the layout, looks up two buttons and two text links, then routes every click to onClick. The two
 * links open the licence and privacy pages in WebViewActivity and leave this screen underneath.
 * Agree opens LoginAndRegisterActivity, stores the accepted flag in Preferences and closes this
 * screen; exit closes it with nothing stored.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.Preferences;

/**
 *
 * Handle user’s declaration. if user read and agree, will jump to corresponding function activity,
 * such as, login or register function activity.
 *
 */
public class UserDeclarationActivity extends BaseActivity implements View.OnClickListener {
    private Button agree;
    private Button exitApp;
    private TextView tvSoftwareUseProtocol;
    private TextView tvPrivacyAgreement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Order matters: the layout must be set before initView calls findViewById, and the views must
     * be found before addListeners, or the fields would still be null.
     */
    private void init() {
        setContentView(R.layout.activity_kidsmart_user_declaration1);
        initView();
        addListeners();
    }
    private void fillData(){
        updateButtonStatus();
   }
    private void initView(){
        this.agree = (Button) findViewById(R.id.btn_agree);
        this.exitApp = (Button) findViewById(R.id.btn_exit_app);
        this.tvSoftwareUseProtocol = (TextView) findViewById(R.id.tv_software_use_protocol);
        this.tvPrivacyAgreement = (TextView) findViewById(R.id.tv_consumer_privacy_agreement);
    }
    private void addListeners(){
        this.agree.setOnClickListener(this);
        this.exitApp.setOnClickListener(this);
        this.tvSoftwareUseProtocol.setOnClickListener(this);
        this.tvPrivacyAgreement.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.tv_software_use_protocol://软件使用许可协议
                startSoftwareUseProtocolActivity();
                break;
            case R.id.tv_consumer_privacy_agreement://用户隐私协议
                startPrivacyAgreementActivity();
                break;
            // Finishes only this activity and leaves the declaration flag unset.
            case R.id.btn_exit_app://退出应用
                finish();
                break;
            // This is the only branch that records the declaration as accepted.
            case R.id.btn_agree://同意并开始
                startLoginActivity();
                Preferences.setUserDeclarationDisplayed(true);
                finish();
                break;

        }
    }

    private void updateButtonStatus(){

    }

    private void startLoginActivity() {
        Intent intent = new Intent(this,LoginAndRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The page address goes in the "url" extra for WebViewActivity; this activity is not finished,
     * so Back returns here.
     */
    private void startSoftwareUseProtocolActivity() {
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url", "http://app.example/story/wap_protocol_license.html");
        startActivity(intent);
    }

    private void startPrivacyAgreementActivity() {
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url", "http://app.example/story/wap_protocol_privacy.html");
        startActivity(intent);
    }

}
