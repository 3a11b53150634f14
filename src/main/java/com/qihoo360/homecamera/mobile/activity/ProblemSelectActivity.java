/*
 * Each of the three help rows opens SettingDetialActivity with the row's key in EXTRA_KEY, and the
 * back button closes the page. A single onClick serves all four views.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

/**
 * Help: the common problems page, the forum and the feedback form.
 */
public class ProblemSelectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_select);
        ((TextViewWithFont) findViewById(R.id.title_text)).setText(R.string.help);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.item_common_problem).setOnClickListener(this);
        findViewById(R.id.item_forum).setOnClickListener(this);
        findViewById(R.id.item_problem_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String key = null;
        switch (v.getId()) {
            case R.id.title_back:
                // Back returns straight away because there is no detail page to open.
                finish();
                return;
            case R.id.item_common_problem:
                key = SettingDetialActivity.PAD_PERSONAL_SETTING_PROBLEM_ITEM;
                break;
            case R.id.item_forum:
                key = SettingDetialActivity.PAD_PERSONAL_SETTING_FORUM_ITEM;
                break;
            case R.id.item_problem_feedback:
                key = SettingDetialActivity.PAD_PERSONAL_SETTING_FEEDBACK_ITEM;
                break;
            // Unknown ids return here, so the detail page never starts with a null key.
            default:
                return;
        }
        Intent intent = new Intent(this, SettingDetialActivity.class);
        intent.putExtra(SettingDetialActivity.EXTRA_KEY, key);
        startActivity(intent);
    }
}
