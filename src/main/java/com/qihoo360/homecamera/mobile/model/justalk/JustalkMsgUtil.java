/*
 * Checks whether a call broadcast belongs to the active call by parsing the intent's "extra_info"
 * JSON and comparing its "MtcCallIdKey" integer with the given id.
 */
package com.qihoo360.homecamera.mobile.model.justalk;

import android.content.Intent;

import com.qihoo360.homecamera.mobile.utils.CLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JustalkMsgUtil {
    /**
     * Returns false when the callId does not match the current call; parse failures are
     * swallowed and return true.
     */
    public static boolean judgeNeedProcess(Intent msgIntent, int callId) {
        // Starts as true, so a missing extra, bad JSON or an absent key leaves the message
        // accepted.
        boolean bResult = true;

        try {
            String json = msgIntent.getStringExtra("extra_info");
            CLog.json("phone_call", json);

            // 判断是否包含callId
            JSONTokener jsonParser = new JSONTokener(json);
            // If the top-level value is not an object, this cast throws ClassCastException, which
            // the Throwable clause catches.
            JSONObject juOpenMcStatus = (JSONObject)jsonParser.nextValue();
            int iTmpCallId = juOpenMcStatus.getInt("MtcCallIdKey");

            // For example, a payload id of 5 checked against a callId of 7 gives false.
            if (iTmpCallId != callId) {
                // 非当前通话的消息，日志记录下
                CLog.justalkFile("judgeNeedProcess，callId不符舍弃消息" + iTmpCallId + "：" + callId);
                bResult = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return bResult;
    }
}
