/*
 * Shows the guide layout; its one button closes it, and the overriding finish records the guide as
 * shown on every way out that calls finish.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.Preferences;

/**
 * The first-run guide over the main screen; once it is closed it is not shown again
 * (Preferences.getShowGuide).
 */
public class GuideActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Recording this in finish rather than in the click covers every path that ends in finish.
        Preferences.hasShowGuide();
        super.finish();
    }
}
