package com.qihoo360.homecamera.machine.push.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.homecamera.machine.entity.MachineDeviceInfo;
import com.qihoo360.homecamera.machine.entity.UpgradeReceipt;
import com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager;
import com.qihoo360.homecamera.mobile.utils.CLog;

import org.json.JSONObject;

/**
 * Handles what a story machine pushes on its own (a device command push, type 17, whose content has
 * no taskid): data.cmd names the report, data.senderInfo.sn the machine, data.content the report.
 * The reports go to the listeners of MachinePlayInfoManager.
 */
public class BusinessManager {

    private static final String TAG = "BusinessManager";

    /** A report no page asked for is shown by the story machine's main page. */
    private static final String FROM_MAIN_PAGE = "machine_main_page";

    private final Gson mGson = new Gson();

    public void handlePushContent(String push) {
        try {
            JSONObject data = new JSONObject(push).getJSONObject("data");
            String cmd = data.optString("cmd");
            JSONObject sender = data.optJSONObject("senderInfo");
            String sn = sender != null ? sender.optString("sn") : data.optString("sn");
            JSONObject content = data.getJSONObject("content");
            String from = content.optString("from", FROM_MAIN_PAGE);
            if (TextUtils.equals(cmd, "360StoryGetDeviceInfo")) {
                MachineDeviceInfo info = mGson.fromJson(content.toString(), MachineDeviceInfo.class);
                MachinePlayInfoManager.getInstance().publishAction(MachinePlayInfoManager.ACTION_DEVICE_INFO, info, sn, from);
            } else if (TextUtils.equals(cmd, "360StoryFMUpgrade")) {
                UpgradeReceipt receipt = mGson.fromJson(content.toString(), UpgradeReceipt.class);
                MachinePlayInfoManager.getInstance().publishAction(MachinePlayInfoManager.ACTION_UPGRADE_RECEIPT, receipt, sn, from);
            } else {
                CLog.e(TAG, "push content not handled, cmd:" + cmd);
            }
        } catch (Exception e) {
            CLog.e(TAG, "bad push content: " + e);
        }
    }
}
