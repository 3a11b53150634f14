package com.qihoo360.homecamera.mobile.core.net;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;

/**
 * Calls of the story machine server. They block: run them off the main thread.
 */
public class MachineApi {

    /**
     * Sends a message to the family group of the story machine sn: type "1" text
     * ({"message"}), "2" expression ({"pkId","emojiId"}), "3" voice ({"duration","downUrl"}).
     * Null when the server answers no JSON.
     */
    public static Head chatSendMsg(String sn, String type, String content) {
        try {
            String json = OkHttpUtils.machinePost().url("/chat/sendMsg")
                    .addParams("sn", sn)
                    .addParams("type", type)
                    .addParams("content", content)
                    .build().execute();
            return new Gson().fromJson(json, Head.class);
        } catch (Exception e) {
            CLog.e("MachineApi", "chatSendMsg: " + e);
            return null;
        }
    }
}
