/*
 * Runs the user's account jobs: a member's family relation on a device, the push setting,
 * measuring and emptying the app caches, logout, nickname change, avatar upload and a device's
 * cloud space use. Each async method except asyncLogoutApp submits a named job to one of three
 * pools. asyncDoNamedJob tries doRelationJob, then doUserJob, then a switch for GetSpaceInfo, and
 * stops at the first that claims the name. Results go out through publishAction, while logout
 * posts straight through OkHttp and publishes from its callback.
 */
package com.qihoo360.homecamera.mobile.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.SpaceInfoList;
import com.qihoo360.homecamera.mobile.entity.UserSetting;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.callback.Callback;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UserInfoManager extends ActionPublisherWithThreadPoolBase {

    // Family relation

    /**
     * Sets the relation JSON (relation_tag, relation_title) of the member sqid on the device sn;
     * an empty sqid sets the user's own: 66650118 / 66650119 (msg).
     */
    public void asyncShareSetRelation(String sn, String relation, String sqid) {
        // The arguments keep the order sn, relation, sqid, and doRelationJob reads them back by
        // index; the sqid goes to the server as qid.
        mThreadPool.submit("relation", new NamedAsyncJob("share_set_relation", sn, relation, sqid));
    }

    /**
     * Claims only share_set_relation and returns false for any other name, so asyncDoNamedJob can
     * pass the job on to the next handler.
     */
    private boolean doRelationJob(String jobName, Object... args) {
        if ("share_set_relation".equals(jobName)) {
            Head head = Api.request(true, "/app/share/setRelation", Head.class, "sn", (String) args[0],
                    "relation", (String) args[1], "qid", (String) args[2]);
            // ShareManager.ok counts a null answer as failure, and ShareManager.msg substitutes a
            // stock message when the server sends none.
            if (ShareManager.ok(head)) {
                publishAction(66650118);
            } else {
                publishAction(66650119, ShareManager.msg(head));
            }
            return true;
        }
        return false;
    }

    // Personal centre and settings
    private static final String POOL_USER = "UserInfoManager-user";

    /** The user setting that holds whether pushes are off: "0" notifications on, "1" off. */
    private static final String SETTING_PUSH_OFF = "push_off";

    /** Answers 66650122 (UserSetting) or 66650123. */
    public void asyncGetUserSetting() {
        mThreadPool.submit(POOL_USER, new NamedAsyncJob("GetUserSetting"));
    }

    /** enable 1 turns notifications on, 0 off; answers 66650120 (enable) or 66650121. */
    public void asyncSetUserSetting(int enable) {
        // The int is boxed into the job's arguments, and doUserJob casts it back to Integer.
        mThreadPool.submit(POOL_USER, new NamedAsyncJob("SetUserSetting", enable));
    }

    /** Answers 66650128 with the size in bytes (Long) of the app's caches. */
    public void asyncCalculateCache() {
        mThreadPool.submit(POOL_USER, new NamedAsyncJob("CalculateCache"));
    }

    /** Empties the caches; answers 66650126 or 66650127. */
    public void asyncClearCache() {
        mThreadPool.submit(POOL_USER, new NamedAsyncJob("ClearCache"));
    }

    /** Ends the session on the server (66650117 when done). Needs no pool: the caller drops the session and the managers right after. */
    public void asyncLogoutApp() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("qid", AccUtil.getInstance().getQID());
        String sid = AccUtil.getInstance().getSessionId();
        // When the current session id is empty, the one saved at login success is sent instead.
        headers.put("sid", TextUtils.isEmpty(sid) ? AccUtil.getInstance().getLoginSuccessSessionId() : sid);
        // Only a call reaching onResponse publishes 66650117; an error is just logged, and the
        // caller gets no action then.
        OkHttpUtils.post().url("/app/logout").headers(headers).build().execute(new Callback<String>() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void inProgress(float progress, float total) {
            }

            @Override
            public String parseNetworkResponse(Response response) throws Exception {
                // The body is read to a string but never inspected, so any response counts as
                // done.
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e) {
                CLog.e(e);
            }

            @Override
            public void onResponse(String response) {
                publishAction(66650117);
            }
        });
    }

    /** nickName at most 14 characters; answers 66650113 (nickName) or 66650114 (message). */
    public void asyncModifyNickName(String nickName) {
        mThreadPool.submit(POOL_USER, new NamedAsyncJob("ModifyNickName", nickName));
    }

    /** Keeps a copy of the new avatar (a local picture) on the server; answers 66650129 (path). */
    public void asyncUploadAvatar(String path) {
        mThreadPool.submit(POOL_USER, new NamedAsyncJob("UploadAvatar", path));
    }

    /**
     * Claims six job names and returns true for them whatever their outcome; any other name
     * returns false, so the space info switch can see it.
     */
    private boolean doUserJob(String jobName, Object... args) {
        if ("GetUserSetting".equals(jobName)) {
            // Reads only the push_off setting; errorCode 0 with data publishes the whole
            // UserSetting.
            UserSetting setting = Api.request(false, "/app/user/setting", UserSetting.class, "key", SETTING_PUSH_OFF);
            if (setting.errorCode == 0 && setting.data != null) {
                publishAction(66650122, setting);
            } else {
                publishAction(66650123, setting.errorMsg);
            }
        } else if ("SetUserSetting".equals(jobName)) {
            int enable = (Integer) args[0];
            // Inverts enable into push_off: enable 1 sends "0" (pushes on) and enable 0 sends "1".
            // Any positive value counts as on, and 66650120 repeats the caller's enable.
            Head head = Api.request(true, "/app/user/setting", Head.class, "key", SETTING_PUSH_OFF, "val", enable > 0 ? "0" : "1");
            if (head != null && head.errorCode == 0) {
                publishAction(66650120, enable);
            } else {
                publishAction(66650121, head == null ? null : head.errorMsg);
            }
        } else if ("CalculateCache".equals(jobName)) {
            // Adds up the three cache directories, and a null or missing one adds 0: 2,000 bytes
            // in the app cache, none external and 500 in the third give 2,500.
            long size = 0;
            for (File dir : cacheDirs()) {
                size += sizeOf(dir);
            }
            publishAction(66650128, size);
        } else if ("ClearCache".equals(jobName)) {
            try {
                // Glide's disk cache is cleared first; a failure there is only logged and does not
                // change the reported outcome.
                Glide.get(Utils.getContext()).clearDiskCache();
            } catch (Exception e) {
                CLog.e(e);
            }
            boolean cleared = true;
            // Deletes what each directory holds but keeps the directory itself. &= still calls
            // delete on every child, while one failure leaves cleared false.
            for (File dir : cacheDirs()) {
                File[] children = dir == null ? null : dir.listFiles();
                for (int i = 0; children != null && i < children.length; i++) {
                    cleared &= delete(children[i]);
                }
            }
            publishAction(cleared ? 66650126 : 66650127);
        } else if ("ModifyNickName".equals(jobName)) {
            String nickName = (String) args[0];
            Head head = Api.request(true, "/app/user/nickname", Head.class, "nickName", nickName);
            if (head != null && head.errorCode == 0) {
                // The local nickname changes only after the server accepts it.
                AccUtil.getInstance().setNickName(nickName);
                publishAction(66650113, nickName);
            } else {
                publishAction(66650114, head == null ? null : head.errorMsg);
            }
        } else if ("UploadAvatar".equals(jobName)) {
            String path = (String) args[0];
            File file = new File(path);
            // Only success publishes; a rejected upload sends no action.
            if (Api.execute(OkHttpUtils.post().url("/app/user/avatar").addFile("file", file.getName(), file), Head.class).errorCode == 0) {
                publishAction(66650129, path);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * getExternalCacheDir returns null when external storage is unavailable, and both sizeOf and
     * the clearing loop allow for that.
     */
    private static File[] cacheDirs() {
        Context context = Utils.getContext();
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(), new File(FileUtil.getmSDCacheDir())};
    }

    /**
     * Recurses through directories; only regular files add their length, so an empty tree sizes 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            size += sizeOf(children[i]);
        }
        return size;
    }

    /**
     * Empties a directory depth-first before deleting it, since File.delete removes only empty
     * directories; a file already gone counts as deleted.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        return file.delete() || !file.exists();
    }
    private static final String POOL = "UserInfoManager";

    // The main screen: cloud space

    /** The device's cloud space use: 66650124 with the SpaceInfoList. */
    public void asyncGetSpaceInfo(String sn) {
        mThreadPool.submit(POOL, new NamedAsyncJob("GetSpaceInfo", sn));
    }

    /**
     * Publishes only when errorCode is 0; a failure sends no action.
     */
    private void doGetSpaceInfo(String sn) {
        SpaceInfoList answer = Api.execute(OkHttpUtils.get().url("/app/space/info").addParams("sn", sn),
                SpaceInfoList.class);
        if (answer.errorCode == 0) {
            publishAction(66650124, answer);
        }
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        // Handlers are tried in order, and the first to claim the name ends the job; a name none
        // of them claims does nothing.
        if (doRelationJob(jobName, args) || doUserJob(jobName, args)) {
            return;
        }
        switch (jobName) {
            case "GetSpaceInfo":
                doGetSpaceInfo((String) args[0]);
                break;
        }
    }
}
