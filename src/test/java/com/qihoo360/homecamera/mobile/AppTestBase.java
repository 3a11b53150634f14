package com.qihoo360.homecamera.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.cloud.CloudServer;

/**
 * Each test is a fresh install: the app's singletons are dropped (Robolectric keeps statics
 * between tests) and the server setting points at the stand-in cloud, one per test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final String[] SINGLETONS = {
            "com.qihoo360.homecamera.mobile.manager.GlobalManager",
            "com.qihoo360.homecamera.mobile.utils.AccUtil",
            "com.qihoo360.homecamera.mobile.db.UserWrapper",
    };

    protected static CloudServer server;

    @Before
    public void freshInstall() throws Exception {
        for (String name : SINGLETONS) {
            Field f = Class.forName(name).getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Preferences.context = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = CloudServer.start(0, 0);
        }
        SysConfig.setServerUrl(RuntimeEnvironment.getApplication(), server.url());
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that from started last and returns it, resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started from " + from, intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app from its launcher and returns the screen it opens. */
    protected static <T extends Activity> T launch(Class<T> expected) {
        Activity launcher = Robolectric.buildActivity(
                com.qihoo360.homecamera.mobile.activity.HideActivity.class).setup().get();
        return next(launcher, expected);
    }
}
