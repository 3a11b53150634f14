package com.qihoo360.homecamera.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcApi;
import com.justalk.cloud.lemon.MtcCli;
import com.qihoo360.accounts.api.auth.AccountStore;
import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.callback.LoginUiHandler;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.builder.OkHttpRequestBuilder;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        // a new, empty stand-in cloud on the first one's ports (read once per JVM), an empty account service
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

    /** Closes the app: its windows go, its managers stop. */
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
                fail("timed out waiting for " + what);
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
        reg.register(loggedCode(phone.replace("+86", "")));
        waitFor("the registration", () -> step[0] == 2);
    }

    /** The last code of what the stand-in account service logged with this word ("captcha", a phone). */
    protected static String loggedCode(String word) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QihooAccounts")) {
            if (item.msg.contains(word)) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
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
                        fail("login failed: " + args[2]);
                    }
                    return null;
                });
        new LoginUtils(ui, new ClientAuthKey("test", "", "")).doCommandLogin(phone, "abc12345");
        waitFor("the login", () -> done[0]);
    }

    /** A device of deviceType ("1" robot, "2" 603, "3" 605) comes online and the signed-in user binds it. */
    protected static void bindDevice(String sn, String deviceType) {
        online(sn, deviceType);
        String answer = post("/app/device/bind", "sn", sn);
        assertTrue(answer, answer.contains("\"errorCode\":0"));
    }

    /** The device comes online at the stand-in cloud, named 设备sn, reporting more (name, value, ...). */
    protected static void online(String sn, String deviceType, String... more) {
        List<String> params = new ArrayList<>(Arrays.asList("sn", sn, "deviceType", deviceType, "title", "设备" + sn));
        params.addAll(Arrays.asList(more));
        post(server.url() + "/standin/device", params.toArray(new String[0]));
    }

    /** Posts to the cloud as the signed-in user (name, value, ...) and returns its answer. */
    protected static String post(String url, String... params) {
        OkHttpRequestBuilder request = OkHttpUtils.post().url(url);
        for (int i = 0; i < params.length; i += 2) {
            request.addParams(params[i], params[i + 1]);
        }
        return request.build().execute();
    }

    /** Starts the app signed in, its declaration and guide seen before; its main screen. */
    protected static MainActivity home() {
        Preferences.setUserDeclarationDisplayed(true);
        Preferences.hasShowGuide();
        MainActivity main = launch(MainActivity.class);
        idle();
        return main;
    }

    /** The home (robot or story machine) the main screen shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T homeOf(MainActivity main) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The child fragment of type of parent. */
    protected static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger drags v from fromY to toY and lifts. */
    protected static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Robolectric draws no frames: the end of the spinner's animation, which the layout acts on, is told here. */
    protected static void endSpinner(SwipeRefreshLayout refresh) throws Exception {
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        spinner.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner.get(refresh));
    }

    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The phone's network: a ConnectivityManager type, -1 none. */
    protected static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static PopupWindow popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window;
    }

    /** The dialog shown last, showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The title of the dialog shown last, or null when none shows. */
    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), R.id.title);
    }

    protected static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    /** The visible view under root whose text is text. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the text shown under root (or the row it is in). */
    protected static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" shown", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();     // the row the text is in
        }
        v.performClick();
        idle();
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that from started last and returns it, resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app from its launcher and returns the screen it opens. */
    protected static <T extends Activity> T launch(Class<T> expected) {
        Activity launcher = Robolectric.buildActivity(
                com.qihoo360.homecamera.mobile.activity.HideActivity.class).setup().get();
        return next(launcher, expected);
    }
}
