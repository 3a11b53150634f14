package com.qihoo360.homecamera.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManagerGlobal;

import com.justalk.cloud.lemon.MtcApi;
import com.justalk.cloud.lemon.MtcCli;
import com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager;

import com.qihoo360.accounts.api.auth.AccountStore;
import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.homecamera.mobile.callback.LoginUiHandler;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.LoginUtils;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import standin.cloud.CloudServer;

/**
 * Each test is a fresh install: the app's singletons are dropped (Robolectric keeps statics
 * between tests) and the server setting points at a new stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final String[] SINGLETONS = {
            "com.qihoo360.homecamera.mobile.manager.GlobalManager",
            "com.qihoo360.homecamera.mobile.utils.AccUtil",
            "com.qihoo360.homecamera.mobile.db.UserWrapper",
            "com.qihoo360.homecamera.mobile.db.PadInfoWrapper",
            "com.qihoo360.homecamera.mobile.db.FamilyGroupWrapper",
            "com.qihoo360.homecamera.mobile.db.MachineSongWrapper",
            "com.qihoo360.homecamera.mobile.db.VideoCacheWrapper",
            "com.qihoo360.homecamera.mobile.db.FileUploadWrapper",
            "com.qihoo360.homecamera.mobile.db.StoryCacheWrapper",
            "com.qihoo360.homecamera.mobile.db.StoryDownLoadWrapper",
            "com.qihoo360.homecamera.mobile.db.StoryAndVideoCacheWrapper",
            "com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager",
            "com.qihoo360.homecamera.mobile.model.CommandMessageProxy",
    };

    protected static CloudServer server;

    @Before
    public void freshInstall() throws Exception {
        // the last test's managers stop, so their late answers reach none of its screens
        GlobalManager.getInstance().destroyNow();
        for (String name : SINGLETONS) {
            Field f = Class.forName(name).getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Preferences.context = RuntimeEnvironment.getApplication();
        Constants.IS_LOGIN = false;
        Constants.CommonMessageList.clear();
        // process state a fresh install starts without: local broadcast receivers, the call client's login
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        if (MtcCli.Mtc_CliGetState() != 0) {
            MtcApi.logout();
        }
        Constants.mMtcHasInit = Constants.mInitSuccess = Constants.mInitAudioSuccess = Constants.mInitVideoSuccess = false;
        // a new, empty stand-in cloud on the ports of the first one (the push dispatcher's address
        // is read once per test JVM), and an empty account service
        int httpPort = 0;
        int pushPort = 0;
        if (server != null) {
            httpPort = server.httpPort();
            pushPort = server.pushPort();
            server.stop();
        }
        for (int tries = 1; ; tries++) {
            try {
                server = CloudServer.start(httpPort, pushPort);
                break;
            } catch (java.net.BindException e) {
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100); // the old server's ports are still being let go
            }
        }
        for (Field f : AccountStore.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && (Collection.class.isAssignableFrom(f.getType())
                    || Map.class.isAssignableFrom(f.getType()))) {
                f.setAccessible(true);
                Object store = f.get(null);
                if (store instanceof Map) {
                    ((Map<?, ?>) store).clear();
                } else {
                    ((Collection<?>) store).clear();
                }
            }
        }
        SysConfig.setServerUrl(RuntimeEnvironment.getApplication(), server.url());
    }

    /**
     * Closes the app: its windows go, and the managers' jobs still running answer no screen of the
     * next test.
     */
    @After
    public void closeApp() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        GlobalManager.getInstance().destroyNow();
        MachinePlayInfoManager.getInstance().destroy();
    }

    /** Runs the main thread (and lets background work post to it) until done holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                org.junit.Assert.fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An account of the stand-in sign-in service, made by SMS registration (the code is in the log). */
    protected static void register(String phone, String password) {
        final int[] step = {0};
        final DownSmsRegister reg = new DownSmsRegister(RuntimeEnvironment.getApplication(),
                new ClientAuthKey("test", "", ""), null);
        reg.setRegisterListener((IDownSmsRegListener) Proxy.newProxyInstance(
                IDownSmsRegListener.class.getClassLoader(), new Class<?>[]{IDownSmsRegListener.class},
                (proxy, method, args) -> {
                    step[0]++;
                    return null;
                }));
        reg.register(phone, password);
        waitFor("the SMS code", () -> step[0] == 1);
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QihooAccounts")) {
            if (item.msg.contains(phone.replace("+86", ""))) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        reg.register(code);
        waitFor("the registration", () -> step[0] == 2);
    }

    /** Registers phone (password abc12345) and signs in through the app's own login and cloud login. */
    protected static void signIn(String phone) {
        register(phone, "abc12345");
        logIn(phone);
    }

    /** Signs an account made by signIn in again (another user may have signed in meanwhile). */
    protected static void logIn(String phone) {
        final boolean[] done = {false};
        LoginUiHandler ui = (LoginUiHandler) Proxy.newProxyInstance(LoginUiHandler.class.getClassLoader(),
                new Class<?>[]{LoginUiHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getApplicationContext")) {
                        return RuntimeEnvironment.getApplication();
                    }
                    if (method.getName().equals("handleLoginSuccess")) {
                        // what LoginAndRegisterActivity.startMainActivity stores
                        AccUtil.getInstance().setSessionIdAndPushKeyAndPwd((String) args[1], (String) args[2],
                                (String) args[4], (String) args[3]);
                        Constants.IS_LOGIN = true;
                        done[0] = true;
                    }
                    if (method.getName().equals("handleLoginError")) {
                        org.junit.Assert.fail("login failed: " + args[2]);
                    }
                    return null;
                });
        new LoginUtils(ui, new ClientAuthKey("test", "", "")).doCommandLogin(phone, "abc12345");
        waitFor("the login", () -> done[0]);
    }

    /** A device of deviceType ("3" story machine, "1" robot) comes online and the signed-in user binds it. */
    protected static void bindDevice(String sn, String deviceType) throws Exception {
        OkHttpUtils.post().url(server.url() + "/standin/device").addParams("sn", sn)
                .addParams("deviceType", deviceType).addParams("title", "设备" + sn).build().execute();
        String answer = OkHttpUtils.post().url("/app/device/bind").addParams("sn", sn).build().execute();
        org.junit.Assert.assertTrue(answer, answer.contains("\"errorCode\":0"));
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
