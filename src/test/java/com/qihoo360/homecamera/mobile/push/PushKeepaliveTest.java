/*
 * Checks the two fallback paths that bring up the push connection after a start in which binding
 * the push service was refused: a scheduled keepalive job and a periodic account sync. Each test
 * first calls startRefused. It signs in and records the qid. It makes bindService throw while
 * MessageService starts, then lets binding succeed again. The keepalive test expects four pending
 * jobs aimed at the job service, and none left once the term is registered. The sync test runs the
 * adapter the sync service keeps in a static field. A third test reads the manifest declarations
 * the account and sync paths depend on.
 */
package com.qihoo360.homecamera.mobile.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.qihoo.pushsdk.keepalive.PushKeepLiveJobSerivce;
import com.qihoo.pushsdk.keepalive.account.AuthenticationService;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo.pushsdk.keepalive.account.SyncService;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.AccUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.List;

/** The keepalive job and the account sync bring up a push term that could not start. */
public class PushKeepaliveTest extends PushTestBase {

    /**
     * The same authority is used by the periodic-sync check, the adapter call, the provider lookup
     * and the sync adapter XML's contentAuthority, so all of them must agree.
     */
    private static final String AUTHORITY = "com.qihoo.pushsdk.accounts.syncprovider";

    /**
     * Set by startRefused and read inside the waitFor lambdas, so a test must call startRefused
     * before it waits on pongs.
     */
    private String qid;

    /** The push starts while the system refuses to bind its service. */
    private void startRefused(String phone) {
        signIn(phone);
        qid = AccUtil.getInstance().getQID();
        // Only binding fails here. The start of MessageService still goes through, so the push
        // side is asked to start but cannot reach its service, which is the state the fallbacks
        // must recover from.
        shadowOf(app).setThrowInBindService(new SecurityException("no bind from the background"));
        app.startService(new Intent(app, MessageService.class));
        // MessageService's start runs inside the refused window. idle then drains the main looper,
        // so whatever job scheduling or account setup that start triggers has happened before
        // binding is allowed again.
        runStartedServices();
        idle();
        // Null turns the thrown exception off, so the later bind from a fallback can succeed.
        shadowOf(app).setThrowInBindService(null);
    }

    @Test
    public void keepaliveJobBringsUpTheTerm() {
        startRefused("13800000301");
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly four jobs are expected; the loop checks only their target component, not ids or
        // timing.
        assertEquals(4, jobs.size());
        for (JobInfo job : jobs) {
            assertEquals(PushKeepLiveJobSerivce.class.getName(), job.getService().getClassName());
        }

        // onStartJob is called directly with null parameters, in place of the scheduler firing one
        // of the jobs.
        Robolectric.buildService(PushKeepLiveJobSerivce.class).create().get().onStartJob(null);
        waitFor("the bind and an answered ping", () -> server.pongs(qid) > 0);
        // registered: the jobs end
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void accountSyncBringsUpTheTerm() throws Exception {
        startRefused("13800000302");
        Account account = AccountManager.get(app).getAccountsByType("com.qihoo.pushsdk.accounts")[0];
        assertEquals("push", account.name);
        // A periodic sync's period is in seconds, so 300 is five minutes. get(0) needs at least
        // one periodic sync registered for this account and authority.
        assertEquals(300, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SyncService.class)));

        // the sync framework runs the adapter the service hands out
        Robolectric.buildService(SyncService.class).create().get();
        // The adapter is a private static that the service's onCreate fills, so the service must
        // be created first. endPushProcesses nulls this field after each test.
        Field adapter = SyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        ((AbstractThreadedSyncAdapter) adapter.get(null))
                .onPerformSync(account, new Bundle(), AUTHORITY, null, new SyncResult());
        waitFor("the bind and an answered ping", () -> server.pongs(qid) > 0);
    }

    /** The service of ours that answers action, and the attribute of the xml its meta-data names. */
    private String declared(String action, Class<?> service, String attribute) throws Exception {
        // Queries this package only for services answering action, with meta-data. It asserts
        // there is exactly one and of the expected class, then opens the XML resource its
        // meta-data keyed by action names.
        PackageManager pm = app.getPackageManager();
        List<ResolveInfo> found = pm.queryIntentServices(new Intent(action).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(service.getName(), found.get(0).serviceInfo.name);
        XmlResourceParser xml = found.get(0).serviceInfo.loadXmlMetaData(pm, action);
        // Skips the document start and any other leading events up to the root element, because
        // attributes can only be read on a start tag.
        while (xml.getEventType() != XmlPullParser.START_TAG) {
            xml.next();
        }
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
    }

    @Test
    public void keepaliveAccountIsDeclared() throws Exception {
        startRefused("13800000303");
        assertEquals("com.qihoo.pushsdk.accounts",
                declared("android.accounts.AccountAuthenticator", AuthenticationService.class, "accountType"));
        assertEquals(AUTHORITY, declared("android.content.SyncAdapter", SyncService.class, "contentAuthority"));
        // resolveContentProvider returns the provider registered for the authority; its class name
        // must be the SDK's SyncProvider.
        assertEquals(SyncProvider.class.getName(), app.getPackageManager().resolveContentProvider(AUTHORITY, 0).name);
    }
}
