// Stand-in for the 360 account SDK (sign-in service, not available here): the in-memory account store that every request of the process shares.
package com.qihoo360.accounts.api.auth;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts are made by SMS registration (DownSmsRegister: the code is written to the log under
 * the tag "QihooAccounts") and signed in with Login by phone number or user name. Each sign-in
 * opens a session named by a Q/T pair, which RefreshUser, ModifyUserHeadShot and the
 * "CommonAccount.*" methods take. After three wrong passwords in a row an account's logins need
 * an image captcha (Captcha; its code is logged too).
 */
public final class AccountStore {

    static final String TAG = "QihooAccounts";

    /**
     * Error type of every failure the service reports.
     */
    static final int ERROR_TYPE = 10002;

    static final int ERR_NO_ACCOUNT = 219;
    static final int ERR_PWD_CHECK = 220;
    static final int ERR_UNKNOWN_METHOD = 1000;
    static final int ERR_NOT_LOGGED_IN = 1051;
    static final int ERR_NO_PHONE = 1105;
    static final int ERR_PHONE_TAKEN = 1106;
    static final int ERR_SMS_CODE = 1351;
    static final int ERR_NO_SMS = 1352;
    static final int ERR_EMPTY_PWD = 5002;
    static final int ERR_WRONG_PWD = 5009;
    static final int ERR_IO = 20000;
    /**
     * Not sent to listeners: Login turns these into onRegNeedCaptcha / onRegWrongCaptcha.
     */
    static final int NEED_CAPTCHA = -1;
    static final int WRONG_CAPTCHA = -2;

    private static final int CAPTCHA_AFTER_FAILURES = 3;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final String[][] COUNTRIES = {
            {"中国", "China", "+86", "\\s*[0-9]{11}"},
            {"中国香港", "Hong Kong, China", "+852", "\\s*[0-9]{8}"},
            {"中国澳门", "Macao, China", "+853", "\\s*[0-9]{8}"},
            {"新加坡", "Singapore", "+65", "\\s*[0-9]{8}"},
            {"美国", "United States", "+1", "\\s*[0-9]{10}"},
            {"日本", "Japan", "+81", "\\s*[0-9]{10,11}"},
            {"英国", "United Kingdom", "+44", "\\s*[0-9]{10,11}"},
    };

    private static final SecureRandom sRandom = new SecureRandom();
    private static final List<Account> sAccounts = new ArrayList<Account>();
    /** "q\nt" of each open session to its account. */
    private static final Map<String, Account> sSessions = new HashMap<String, Account>();
    /** Captcha id (sc) to its code. */
    private static final Map<String, String> sCaptchas = new HashMap<String, String>();
    /** Phone to {SMS code, password MD5} of a registration under way. */
    private static final Map<String, String[]> sSmsCodes = new HashMap<String, String[]>();
    private static long sNextQid = 100000001L;

    private static final class Account {
        String qid;
        String phone;
        String username;
        String pwdMd5;
        String nickname;
        String avatarUrl;
        int failures;
    }

    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static synchronized UserTokenInfo login(String name, String password, String sc, String cc)
            throws Failure {
        Account a = find(name);
        if (a == null) {
            throw new Failure(ERR_NO_ACCOUNT, "帐号不存在");
        }
        if (a.failures >= CAPTCHA_AFTER_FAILURES) {
            if (TextUtils.isEmpty(sc)) {
                throw new Failure(NEED_CAPTCHA, "请输入验证码");
            }
            String code = sCaptchas.remove(sc);
            if (code == null || cc == null || !code.equalsIgnoreCase(cc.trim())) {
                throw new Failure(WRONG_CAPTCHA, "验证码错误");
            }
        }
        if (TextUtils.isEmpty(password)) {
            throw new Failure(ERR_EMPTY_PWD, "请输入密码");
        }
        if (!a.pwdMd5.equals(md5(password))) {
            a.failures++;
            throw new Failure(ERR_WRONG_PWD, "登录密码错误，请重新输入");
        }
        a.failures = 0;
        return openSession(a, name);
    }

    /**
     * @return {sc, code}
     */
    static synchronized String[] newCaptcha() {
        String sc = randomHex();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(sRandom.nextInt(CAPTCHA_CHARS.length())));
        }
        sCaptchas.put(sc, code.toString());
        Log.i(TAG, "captcha " + sc + ": " + code);
        return new String[]{sc, code.toString()};
    }

    /**
     * "Sends" a registration code for the phone: writes it to the log.
     *
     * @return the phone as stored
     */
    static synchronized String requestSmsCode(String phoneNumber, String password) throws Failure {
        String phone = phone(phoneNumber);
        if (phone.length() == 0) {
            throw new Failure(ERR_NO_PHONE, "请输入手机号");
        }
        if (find(phone) != null) {
            throw new Failure(ERR_PHONE_TAKEN, "该手机号已注册，请直接登录");
        }
        if (TextUtils.isEmpty(password)) {
            throw new Failure(ERR_EMPTY_PWD, "请输入密码");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(sRandom.nextInt(10));
        }
        sSmsCodes.put(phone, new String[]{code.toString(), md5(password)});
        Log.i(TAG, "SMS code for " + phone + ": " + code);
        return phone;
    }

    /**
     * Creates the account once the code sent for the phone comes back, and signs it in.
     */
    static synchronized UserTokenInfo commitSmsCode(String phone, String code) throws Failure {
        String[] pending = sSmsCodes.get(phone);
        if (pending == null) {
            throw new Failure(ERR_NO_SMS, "请先获取短信验证码");
        }
        if (code == null || !pending[0].equals(code.trim())) {
            throw new Failure(ERR_SMS_CODE, "短信验证码错误");
        }
        if (find(phone) != null) {
            throw new Failure(ERR_PHONE_TAKEN, "该手机号已注册，请直接登录");
        }
        sSmsCodes.remove(phone);
        Account a = new Account();
        a.qid = String.valueOf(sNextQid++);
        a.phone = phone;
        a.username = "360U" + a.qid;
        a.nickname = a.username;
        a.pwdMd5 = pending[1];
        sAccounts.add(a);
        return openSession(a, phone);
    }

    /**
     * The account of an open session, as a token carrying the same Q/T.
     */
    static synchronized UserTokenInfo refresh(String u, String q, String t) throws Failure {
        return token(session(q, t), u, q, t);
    }

    static synchronized String qid(String q, String t) throws Failure {
        return session(q, t).qid;
    }

    static synchronized void setAvatar(String q, String t, String url) throws Failure {
        session(q, t).avatarUrl = url;
    }

    /**
     * Answers a "CommonAccount.*" method: {"errno":0,"errmsg":"","data":...}.
     */
    public static synchronized JSONObject rpc(String method, Map<String, String> params, String q,
            String t) {
        int errno = 0;
        String errmsg = "";
        Object data = null;
        try {
            if ("CommonAccount.getStateList".equals(method)) {
                data = stateList(params.get("language"));
            } else if ("CommonAccount.checkAccountPwd".equals(method)) {
                Account a = session(q, t);
                String pwd = params.get("password");
                if (TextUtils.isEmpty(pwd)) {
                    throw new Failure(ERR_EMPTY_PWD, "请输入密码");
                }
                if (!a.pwdMd5.equalsIgnoreCase(pwd)) {
                    throw new Failure(ERR_PWD_CHECK, "密码错误");
                }
            } else {
                throw new Failure(ERR_UNKNOWN_METHOD, "不支持的请求：" + method);
            }
        } catch (Failure f) {
            errno = f.code;
            errmsg = f.getMessage();
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("errno", errno);
            answer.put("errmsg", errmsg);
            answer.putOpt("data", data);
        } catch (JSONException e) {
            // Keys and values here are always valid.
        }
        return answer;
    }

    private static JSONArray stateList(String language) {
        boolean english = language != null && language.toLowerCase().startsWith("en");
        JSONArray list = new JSONArray();
        for (String[] c : COUNTRIES) {
            Map<String, String> country = new LinkedHashMap<String, String>();
            country.put("state", english ? c[1] : c[0]);
            country.put("zone", c[2]);
            country.put("pattern", c[3]);
            list.put(new JSONObject(country));
        }
        return list;
    }

    /**
     * A phone number as stored: blanks dropped, and the mainland code (+86, 0086, 86 before 11
     * digits) left off; other country codes stay in front, e.g. "+85291234567".
     */
    static String phone(String number) {
        String s = number == null ? "" : number.replaceAll("\\s", "");
        if (s.startsWith("+86")) {
            s = s.substring(3);
        } else if (s.startsWith("0086")) {
            s = s.substring(4);
        } else if (s.startsWith("86") && s.length() == 13 && TextUtils.isDigitsOnly(s)) {
            s = s.substring(2);
        }
        return s;
    }

    private static Account find(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String phone = phone(name);
        for (Account a : sAccounts) {
            if (a.phone.equals(phone) || a.username.equals(name.trim())) {
                return a;
            }
        }
        return null;
    }

    private static Account session(String q, String t) throws Failure {
        Account a = sSessions.get(q + "\n" + t);
        if (a == null) {
            throw new Failure(ERR_NOT_LOGGED_IN, "登录状态已失效，请重新登录");
        }
        return a;
    }

    private static UserTokenInfo openSession(Account a, String u) {
        String q = randomHex();
        String t = randomHex();
        sSessions.put(q + "\n" + t, a);
        return token(a, u, q, t);
    }

    private static UserTokenInfo token(Account a, String u, String q, String t) {
        UserTokenInfo info = new UserTokenInfo();
        info.qid = a.qid;
        info.u = TextUtils.isEmpty(u) ? a.phone : u;
        info.q = q;
        info.t = t;
        info.mUsername = a.username;
        info.mNickname = a.nickname;
        info.mSecPhoneNumber = a.phone;
        info.mAvatorUrl = a.avatarUrl;
        info.orgInfo = new JSONObject(Collections.singletonMap("head_pic", a.avatarUrl));
        return info;
    }

    private static String randomHex() {
        byte[] b = new byte[16];
        sRandom.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
