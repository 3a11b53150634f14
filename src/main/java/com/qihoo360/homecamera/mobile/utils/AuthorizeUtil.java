/*
 * Logs a user token into a backend login endpoint on a background thread and reports the outcome
 * through two abstract callbacks that subclasses implement. authorize starts an AsyncTask. Its
 * background step posts device info, phone and nickname, then parses the JSON reply into a Head
 * that carries an error code and message. When the code is 0 and a data object is present, it also
 * builds a CamUserInfo and stores its values in preferences and the user database. onPostExecute,
 * which AsyncTask runs on the main thread, turns the integer result into onAuthSuccess or
 * onAuthFailed with a message chosen by code.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.db.UserWrapper;
import com.qihoo360.homecamera.mobile.entity.CamUserInfo;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthorizeUtil {

    /**
     * Kept for the object's lifetime: getClientInfo uses it to reach the telephony service, and
     * onPostExecute uses it to load error strings and check the network type.
     */
    protected Context mContext;
    public AuthorizeUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns at once. Each call creates and runs a fresh task, and the result arrives later
     * through onAuthSuccess or onAuthFailed.
     */
    public void authorize(UserTokenInfo userToken) {
        
        new AuthorizeTask(userToken).execute();
    }

    /**
     * camUserInfo and mHead are written by doInBackground and read by onPostExecute. AsyncTask
     * publishes the background results to the main thread, so no extra locking is used.
     */
    class AuthorizeTask extends AsyncTask<Void, Void, Integer> {
        
        CamUserInfo camUserInfo;
        UserTokenInfo userToken;
        Head mHead;
        
        public AuthorizeTask(UserTokenInfo info) {

            userToken = info;
        }

        /**
         * Error code -1 marks failure until a parsed reply replaces it, so any exception before
         * parsing makes the login report -1.
         */
        private Head buildDefaultHead() {
            Head head = new Head();
            head.errorCode = -1;
            return head;
        }

        private Head doLoginRobot() {
            // 登陆
            Head head = buildDefaultHead();
            try {
                Map<String,String> param = new HashMap<>();
                param.put("clientInfo",getClientInfo()); //设备信息，手机型号,手机串号，商家信息
                // The phone field falls back to userToken.u when mSecPhoneNumber is null or empty.
                param.put("phone",TextUtils.isEmpty(userToken.mSecPhoneNumber) ? userToken.u : userToken.mSecPhoneNumber);
                param.put("nickName",TextUtils.isEmpty(userToken.mNickname) ? "360User" :  userToken.mNickname);
                param.put("version", "Android-1.3.123");
                CLog.d(userToken.toString());
                // execute() blocks the background thread until the reply arrives. The request is
                // tagged with this task so that cancelTag afterwards drops anything still
                // registered under it.
                String re = OkHttpUtils.post().params(param).headers(null).tag(this).url("/app/login").build().execute();
                OkHttpUtils.getInstance().cancelTag(this);
                CLog.json(re);
                Gson gson = new Gson();
                head = gson.fromJson(re, Head.class);
                // Success needs both error code 0 and a "data" object. A reply of {"errorCode":0}
                // with no data is turned into -1 at the else branch, so a success result always
                // comes with parsed user info.
                if (head.errorCode == 0){
                    JSONObject object = new JSONObject(re);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        camUserInfo = gson.fromJson(data.toString(), CamUserInfo.class);
                        camUserInfo.setUserInfo2Me(userToken);
                        
                        Preferences.setLoginSucccQidAndSessionId(camUserInfo.qidAndSessionId2Json());
                        //更新密码
                        if (camUserInfo != null ) {
                            // Persists the returned stream id, stream password and token for this
                            // qid in the writable app database.
                            UserWrapper.getInstance(Utils.getContext()).updateSteamInfo(GlobalManager.getInstance().config().db.getWritableDatabase(), userToken.qid ,camUserInfo.streamId,camUserInfo.streamPwd,camUserInfo.token);
                            CLog.i("test1","camUserInfo.streamPwd updated");
                        }
                        
                    } else {
                        head.errorCode = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return head;
        }

        /**
         * The login path doLogin takes. It matches doLoginRobot except that it posts through
         * machinePost to "/login/login". The order of puts has no effect because the map is a
         * HashMap.
         */
        private Head doLoginMachine() {
            // 登陆
            Head head = buildDefaultHead();
            try {
                Map<String,String> param = new HashMap<>();
                param.put("clientInfo",getClientInfo()); //设备信息，手机型号,手机串号，商家信息
                param.put("version", "Android-1.3.123");
                param.put("phone",TextUtils.isEmpty(userToken.mSecPhoneNumber) ? userToken.u : userToken.mSecPhoneNumber);
                param.put("nickName",TextUtils.isEmpty(userToken.mNickname) ? "360User" :  userToken.mNickname);
                CLog.d(userToken.toString());
                LinkedHashMap<String,String> value = new LinkedHashMap<>();
                String re = OkHttpUtils.machinePost().params(param).headers(null).tag(this).url("/login/login").build().execute();
                CLog.i("machine","故事机登录，返回字符串为" + re );

                OkHttpUtils.getInstance().cancelTag(this);
                CLog.json(re);
                Gson gson = new Gson();
                head = gson.fromJson(re, Head.class);
                if (head.errorCode == 0){
                    JSONObject object = new JSONObject(re);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        camUserInfo = gson.fromJson(data.toString(), CamUserInfo.class);
                        camUserInfo.setUserInfo2Me(userToken);
                        Preferences.setLoginSucccQidAndSessionId(camUserInfo.qidAndSessionId2Json());
                        //更新密码
                        if (camUserInfo != null ) {
                            UserWrapper.getInstance(Utils.getContext()).updateSteamInfo(GlobalManager.getInstance().config().db.getWritableDatabase(), userToken.qid ,camUserInfo.streamId,camUserInfo.streamPwd,camUserInfo.token);
                            CLog.i("test1","camUserInfo.streamPwd updated");
                        }
                    } else {
                        head.errorCode = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return head;
        }
        
        /**
         * camUserInfo is replaced with an empty instance before each login, so onPostExecute can
         * read its fields even when parsing never ran. The Head built by buildDefaultHead here is
         * discarded.
         */
        private Head doLogin() {
            camUserInfo = new CamUserInfo();

            CLog.i("machine","登录线程开始！");
            buildDefaultHead();
            CLog.i("machine","故事机开关已打开，登录！");

            Head headRobot = doLoginMachine();

            CLog.i("machine","登录结果 errorCode=" + headRobot.errorCode);

            return headRobot;
        }

        /**
         * Returns the Head's error code, or -1 when mHead is null, which happens when the reply
         * parses to null and the resulting exception is caught in doLoginMachine.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int res = -1;
            mHead = doLogin();
            if (mHead != null) {
                res = mHead.errorCode;
            }
            return res;
        }

        /**
         * Result 0 goes to onAuthSuccess, and -8 and -9 get fixed messages. Any other code uses
         * the server's errorMsg if it is non-empty. Otherwise the message depends on the network
         * type: a caught exception gives -1 with no message, which shows the WAP text on a WAP
         * network and the no-network text elsewhere.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0){
                onAuthSuccess(userToken,camUserInfo.sessionId,camUserInfo.pushKey,camUserInfo.streamId,camUserInfo.streamPwd,camUserInfo.token);
                
                
                
            } else if (result == -8) {
                onAuthFailed(result, mContext.getString(R.string.error_dialog_SSL_hands));
            } else if (result == -9) {
                onAuthFailed(result, mContext.getString(R.string.error_toast_net_wap));
            } else {
                
                if (mHead != null && mHead.errorMsg != null && !mHead.errorMsg.equals("")) {
                    onAuthFailed(result, mHead.errorMsg);
                } else {
                    if (Utils.isWapNetwork(mContext)) {
                        
                        onAuthFailed(result, mContext.getString(R.string.error_toast_net_wap));
                    } else {
                        
                        onAuthFailed(result, mContext.getString(R.string.error_toast_no_net));
                    }
                }
            }
        }
    }
    
    /**
     * Builds a JSON object with model, device id and brand. A JSONException leaves whatever fields
     * were already put. A SecurityException from getDeviceId is not caught here; it reaches the
     * login method's catch, and the login reports -1.
     */
    private String getClientInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);//手机型号
            json.put("imei",((TelephonyManager)(mContext.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId());//手机串号
            json.put("brand", Build.BRAND);//手机品牌
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        CLog.d("json:--------"+json.toString());
        return json.toString();
    }

    /**
     * Both callbacks are invoked from onPostExecute, on the main thread.
     */
    protected abstract void onAuthSuccess(UserTokenInfo userToken, String sessionId, String pushKey, String streamId, String streamPwd, String token);
    public abstract void onAuthFailed(int errorCode, String errorMsg);
}
