/*
 * Boots the app in Robolectric against a locally started CloudServer and prints the first screen's
 * visible texts. start() points SysConfig at the server before any activity exists. It then runs
 * the HideActivity launcher, rebuilds whichever activity that launcher started, and idles the main
 * looper so posted UI work has run before print() walks the view tree depth first.
 */
package com.qihoo360.homecamera.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.activity.HideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/**
 * The host's part of the README's start command: starts the stand-in cloud, then the app's
 * launcher, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The ports come from the http.port and push.port system properties, or 8360 and 8361 when
        // these are unset.
        CloudServer server = CloudServer.start(Integer.getInteger("http.port", 8360), Integer.getInteger("push.port", 8361));
        SysConfig.setServerUrl(RuntimeEnvironment.getApplication(), server.url());
        Activity launcher = Robolectric.buildActivity(HideActivity.class).setup().get();
        Intent first = shadowOf(launcher).getNextStartedActivity();
        // The first screen is known only at run time, so its class is loaded by name from the
        // recorded intent and built with that same intent, extras included.
        Activity screen = Robolectric.buildActivity(Class.forName(first.getComponent().getClassName())
                .asSubclass(Activity.class), first).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The output is the screen's simple class name, then one indented line per non-empty
        // TextView, tagged with the view's class.
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View v) {
        // A view that is invisible or gone ends the walk for its whole subtree, so no text inside
        // it is printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
