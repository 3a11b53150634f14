/*
 * Shared setup and teardown for push tests under Robolectric. Before each test it sets the
 * bind-real-services property and shortens the SDK's heartbeat and retry times. During a test,
 * runStartedServices creates and starts each non-SDK service the app asked to start and destroys
 * those it stopped. inFront sets which activity the task list reports on top. After each test it
 * stops the old stack's term checks, connection and request queue, empties the term maps and
 * parser buffer, then nulls the SDK's static singletons so the next test builds them afresh.
 */
package com.qihoo360.homecamera.mobile.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.imp.PushStackAgent;
import com.qihoo.pushsdk.imp.PushStackParserImp;
import com.qihoo.pushsdk.keepalive.KeepaliveManager;
import com.qihoo.pushsdk.keepalive.PushKeepLiveJobSerivce;
import com.qihoo.pushsdk.keepalive.account.SyncService;
import com.qihoo.pushsdk.local.PushTermAgent;
import com.qihoo.pushsdk.net.NetConnection;
import com.qihoo.pushsdk.term.PushTermManager;
import com.qihoo.pushsdk.utils.SharePerferenceUtils;
import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.utils.ShareNotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the push side: bound services are real, started ones run in
 * runStartedServices, the task list says whether the app is in front; the push SDK's statics go after each test.
 */
public abstract class PushTestBase extends AppTestBase {

    protected Application app;
    /**
     * Live controllers keyed by service class name, so a repeated start reuses the created
     * instance and a stop can find it to destroy.
     */
    private final Map<String, ServiceController<?>> started = new HashMap<>();

    @Before
    public void hostPush() {
        app = RuntimeEnvironment.getApplication();
        // Set for each test and cleared again in endPushProcesses, so it never leaks into tests
        // that do not extend this base.
        System.setProperty("robolectric.bindRealServices", "true");
        // a heartbeat of 6 s: the first ping goes 1 s after the bind
        StackConfig.getInstance().setOtherRemoteCheckTimeOut(6000);
        StackConfig.getInstance().setWifiRemoteCheckTimeOut(6000);
        StackConfig.getInstance().setFirsttRetryPendingTime(100);
    }

    /** Runs each service the app started (one instance each) and ends those it stopped; the push SDK's are only bound. */
    protected void runStartedServices() {
        Intent intent;
        // Drains Robolectric's queue of started-service intents. SDK services are skipped because
        // the tests reach them only through binding.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.startsWith("com.qihoo.pushsdk.")) {
                continue;
            }
            ServiceController<?> service = started.get(name);
            if (service == null) {
                // The first start of a class creates it with that intent; later starts only
                // deliver onStartCommand to the same instance.
                service = Robolectric.buildService(serviceClass(name), intent).create();
                started.put(name, service);
            }
            // Flags are 0 and startId is the number of services held, so the id grows with each
            // new service, not with each start.
            service.withIntent(intent).startCommand(0, started.size());
        }
        // Stops are read only after every queued start. A service started and stopped within one
        // drain is therefore created, started and then destroyed, and a stop for a service never
        // created is ignored.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> service = started.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    /** Runs the app (its started services included) until done holds. */
    protected void waitForApp(String what, BooleanSupplier done) {
        // Each poll first runs pending service starts and stops, so services started while waiting
        // also run.
        waitFor(what, () -> {
            runStartedServices();
            return done.getAsBoolean();
        });
    }

    /** The app's screen is on top (or some other app's). */
    protected void inFront(boolean front) {
        // One task whose top activity is MainActivity when front is true, or otherwise a launcher
        // component from another package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = front ? new ComponentName(app, MainActivity.class)
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @After
    public void endPushProcesses() throws Exception {
        System.clearProperty("robolectric.bindRealServices");
        // A null singleton means no stack was built in this test, so there is nothing to stop.
        PushStackAgent agent = (PushStackAgent) get(PushStackAgent.class, null, "mInstance");
        if (agent != null) {
            // the old stack neither reconnects nor binds into the next test
            PushTermManager terms = (PushTermManager) get(PushStackAgent.class, agent, "mTermManager");
            if (terms != null) {
                terms.stopCheckTerms();
            }
            set(PushStackAgent.class, agent, "mTermManager", null);
            set(PushStackAgent.class, agent, "mConfigDispatcher", null);
            ((NetConnection) get(PushStackAgent.class, agent, "mConnection")).stop();
        }
        // Stops the request queue before the singleton is nulled below, since dropping the
        // reference does not stop the queue itself.
        ConfigDispatcher dispatcher = (ConfigDispatcher) get(ConfigDispatcher.class, null, "instance");
        if (dispatcher != null) {
            dispatcher.stopRequestQueue();
        }
        ((Map<?, ?>) get(PushTermManager.class, null, "mPushTermMap")).clear();
        ((Map<?, ?>) get(PushTermManager.class, null, "mInvalidatePushTermMap")).clear();
        // clearBuffer is called on a fresh parser, the same call PushParserTest makes before each
        // test.
        new PushStackParserImp().clearBuffer();
        // A static list on the share notification receiver, emptied so its entries do not reach
        // the next test.
        ShareNotificationReceiver.mImageInfoEntityArrayList.clear();
        // Each pair names a class and one of its static fields. Nulling them drops the SDK
        // singletons, init parameters, messenger, preferences helper, job manager and sync
        // adapter, so the next test creates them anew.
        Object[][] statics = {
                {PushStackAgent.class, "mInstance"}, {NetConnection.class, "mNetConnection"},
                {ConfigDispatcher.class, "instance"}, {PushTermManager.class, "mInstance"},
                {KeepaliveManager.class, "mInstance"}, {SharePerferenceUtils.class, "mInstance"},
                {StackConfig.class, "instance"}, {PushTermAgent.class, "gPushInitParam"},
                {PushTermAgent.class, "messenger"}, {PushTermAgent.class, "mSpUtils"},
                {PushKeepLiveJobSerivce.class, "keepaliveManager"}, {SyncService.class, "sSyncAdapter"},
        };
        for (Object[] field : statics) {
            set((Class<?>) field[0], null, (String) field[1], null);
        }
        set(PushTermAgent.class, null, "isBound", false);
    }

    /**
     * Reads a declared field of type from the instance of, or from the class when of is null. An
     * unknown field name throws, which fails teardown instead of silently leaving state behind.
     */
    private static Object get(Class<?> type, Object of, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static void set(Class<?> type, Object of, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(of, value);
    }
}
