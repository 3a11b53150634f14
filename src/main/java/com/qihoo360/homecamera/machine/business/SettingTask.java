package com.qihoo360.homecamera.machine.business;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.qihoo360.homecamera.machine.entity.MachineDeviceInfo;
import com.qihoo360.homecamera.machine.entity.UpgradeReceipt;
import com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.request.RequestCall;
import com.qihoo360.homecamera.mobile.utils.CLog;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One command to a story machine (run it with TaskExecutor). The command goes to the server
 * with a new taskid; the answer is the "data" of the server's reply when the server knows it,
 * otherwise the machine's push with that taskid (RequestCall.pushArrived). The answer is
 * published on MachinePlayInfoManager with the sn and the asker's from tag: 590151691 with the
 * MachineDeviceInfo ("360StoryGetDeviceInfo"), 590151693 with the UpgradeReceipt
 * ("360StoryFMUpgrade"). Without an answer the handler gets a message whose obj is the command.
 */
public class SettingTask implements Runnable {

    public static final String GET_DEVICE_INFO = "360StoryGetDeviceInfo";
    public static final String FM_UPGRADE = "360StoryFMUpgrade";
    private static final long ANSWER_TIMEOUT_MS = 30 * 1000L;
    /** Installing firmware takes minutes. */
    private static final long UPGRADE_TIMEOUT_MS = 10 * 60 * 1000L;

    private final String mSn;
    private final String mCmd;
    private final String mContent;
    private final Handler mHandler;
    private final String mFrom;

    public SettingTask(Context context, String sn, String cmd, String content, Handler handler, String from) {
        mSn = sn;
        mCmd = cmd;
        mContent = content;
        mHandler = handler;
        mFrom = from;
    }

    @Override
    public void run() {
        String answer = null;
        String taskid = UUID.randomUUID().toString();
        final CountDownLatch pushed = new CountDownLatch(1);
        final String[] push = new String[1];
        RequestCall.waitPush(taskid, new RequestCall.PushListener() {
            @Override
            public void onPush(String text) {
                push[0] = text;
                pushed.countDown();
            }
        });
        try {
            JSONObject reply = new JSONObject(OkHttpUtils.machinePost().url("/app/device/cmd")
                    .addParams("sn", mSn).addParams("cmd", mCmd).addParams("content", mContent)
                    .addParams("taskid", taskid).build().execute());
            if (reply.optInt("errorCode", -1) == 0) {
                if (reply.optJSONObject("data") != null) {
                    answer = reply.getJSONObject("data").toString();
                } else if (pushed.await(FM_UPGRADE.equals(mCmd) ? UPGRADE_TIMEOUT_MS : ANSWER_TIMEOUT_MS,
                        TimeUnit.MILLISECONDS)) {
                    answer = new JSONObject(push[0]).getJSONObject("data").getJSONObject("content").toString();
                }
            }
        } catch (Exception e) {
            CLog.e(e);
        } finally {
            RequestCall.cancelWaitPush(taskid);
        }
        if (answer == null || !deliver(answer)) {
            if (mHandler != null) {
                mHandler.obtainMessage(0, mCmd).sendToTarget();
            }
        }
    }

    private boolean deliver(String answer) {
        Gson gson = new Gson();
        if (GET_DEVICE_INFO.equals(mCmd)) {
            MachineDeviceInfo info = gson.fromJson(answer, MachineDeviceInfo.class);
            if (info == null || info.deviceInfo == null) {
                return false;
            }
            MachinePlayInfoManager.getInstance().publishAction(590151691, info, mSn, mFrom);
        } else if (FM_UPGRADE.equals(mCmd)) {
            MachinePlayInfoManager.getInstance().publishAction(590151693, gson.fromJson(answer, UpgradeReceipt.class), mSn, mFrom);
        }
        return true;
    }
}
