package com.qihoo360.homecamera.mobile.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.entity.CommandMessage;
import com.qihoo360.homecamera.mobile.entity.CommandReceipt;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.MessageInfoEntity;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.request.RequestCall;
import com.qihoo360.homecamera.mobile.interfaces.CommandMessageInterface;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The command chat with the selected robot: commands go to the server, which hands them to the
 * robot; the robot's receipt comes back as a push, which MessageService hands to
 * RequestCall.pushArrived and that to processPushMessage by the taskid. Messages are kept per
 * device on the server, newest page first, older pages on refresh.
 *
 * The listener hears, on the main thread: 66846721 the list changed (getCurrentMessageList),
 * 66846727 a command failed (args[0]: 1 the robot did not take it, 2 the network failed),
 * -99 init is needed again, -100 the device changed.
 */
public class CommandMessageProxy {

    private static final String TAG = "CommandMessageProxy";

    public static final int MSG_LIST_CHANGED = 66846721;
    public static final int MSG_SEND_FAILED = 66846727;
    public static final int MSG_NEED_INIT = -99;
    public static final int MSG_DEVICE_CHANGED = -100;

    public static final int FAIL_ROBOT = 1;
    public static final int FAIL_NETWORK = 2;

    public static final int STATE_SENDING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_SENT = 2;

    /** The robot's receipt must come within this time, or the command counts as failed. */
    public static final long RECEIPT_TIMEOUT_MS = 30000;
    private static final int PAGE_SIZE = 20;
    /** A time line goes before a message sent this long after the one above it. */
    private static final long TIME_LINE_GAP_MS = 5 * 60 * 1000;

    private static CommandMessageProxy sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ActionPublisherWithThreadPoolBase.ThreadPool mPool = new ActionPublisherWithThreadPoolBase.ThreadPool();
    private final Map<String, Runnable> mReceiptTimeouts = new HashMap<String, Runnable>();
    /** Oldest first; touched on the main thread only. */
    private final ArrayList<CommandMessage> mMessages = new ArrayList<CommandMessage>();

    private String mSn;
    private String mQid;
    private CommandMessageInterface mListener;
    /** 1 the chat page shows live video, 2 plain chat. */
    private int mChatMode = 2;

    static class ListAnswer extends Head {
        List<CommandMessage> data;
    }

    static class SendAnswer extends Head {
        CommandMessage data;
    }

    public static synchronized CommandMessageProxy getInstance() {
        if (sInstance == null) {
            sInstance = new CommandMessageProxy();
        }
        return sInstance;
    }

    private CommandMessageProxy() {
    }

    /**
     * Selects the device whose chat is shown (on the main thread). Another device or user starts
     * an empty list and loads the newest page; the same one shows what is held and picks up
     * newer messages. False when sn or qid is empty.
     */
    public boolean init(String sn, String qid, CommandMessageInterface listener) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(qid)) {
            return false;
        }
        mListener = listener;
        boolean deviceChanged = mSn != null && !mSn.equals(sn);
        if (!sn.equals(mSn) || !qid.equals(mQid)) {
            mSn = sn;
            mQid = qid;
            for (Runnable timeout : mReceiptTimeouts.values()) {
                mMainHandler.removeCallbacks(timeout);
            }
            mReceiptTimeouts.clear();
            for (CommandMessage m : mMessages) {
                RequestCall.cancelWaitPush(m.taskId);
            }
            mMessages.clear();
        }
        notifyListener(MSG_LIST_CHANGED);
        if (deviceChanged) {
            notifyListener(MSG_DEVICE_CHANGED);
        }
        loadPage(0);
        return true;
    }

    /** The messages to show, oldest first, with time lines (messageType -1) between them. */
    public ArrayList<CommandMessage> getCurrentMessageList() {
        ArrayList<CommandMessage> list = new ArrayList<CommandMessage>();
        long last = 0;
        for (CommandMessage m : mMessages) {
            if (m.time > 0 && m.time - last > TIME_LINE_GAP_MS) {
                CommandMessage line = new CommandMessage();
                line.messageType = -1;
                line.content = formatTime(m.time);
                line.sendState = STATE_SENT;
                list.add(line);
            }
            if (m.time > 0) {
                last = m.time;
            }
            list.add(m);
        }
        return list;
    }

    /** Loads the page of messages older than the oldest one shown (the newest page if none is). */
    public void refresh() {
        if (mSn == null) {
            notifyListener(MSG_NEED_INIT);
            return;
        }
        long before = 0;
        for (CommandMessage m : mMessages) {
            if (m.time > 0 && (before == 0 || m.time < before)) {
                before = m.time;
            }
        }
        loadPage(before);
    }

    /**
     * Sends a command to the robot: 1 text, 8 lock the screen for lockTime seconds, 9 unlock,
     * ... The message shows at once as being sent. False when no device is selected.
     */
    public boolean sendCmd(int messageType, String content, String imagUrl, long lockTime) {
        if (mSn == null) {
            return false;
        }
        CommandMessage m = new CommandMessage();
        m.sendOrReceive = 1;
        m.messageType = messageType;
        m.content = content;
        m.imagUrl = imagUrl;
        m.lockTime = lockTime;
        m.taskId = UUID.randomUUID().toString().replace("-", "");
        send(m);
        return true;
    }

    /** Sends a failed command again, as the newest message. */
    public void sendAgain(String taskId) {
        if (mSn == null) {
            notifyListener(MSG_NEED_INIT);
            return;
        }
        CommandMessage m = find(taskId);
        if (m != null && m.sendState == STATE_FAILED) {
            mMessages.remove(m);
            send(m);
        }
    }

    /** The robot's receipt for a command: marks it sent. Any thread. */
    public void processPushMessage(final CommandReceipt receipt) {
        if (receipt == null || receipt.taskid == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                CommandMessage m = find(receipt.taskid);
                if (m == null || m.sendState == STATE_SENT) {
                    return;
                }
                m.sendState = STATE_SENT;
                cancelReceiptTimeout(m.taskId);
                QdasProcess(m.messageType, true, 0);
                notifyListener(MSG_LIST_CHANGED);
            }
        });
    }

    /** 1 the chat page shows live video, 2 plain chat; sent along with the commands. */
    public void setChatMode(int chatMode) {
        mChatMode = chatMode;
    }

    /** Reports a command's outcome: reason 0 sent, 1 the robot did not take it, 2 network, 5 robot too old. */
    public void QdasProcess(int messageType, boolean success, int reason) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(messageType));
        params.put("result", success ? "succ" : "fail");
        params.put("reason", String.valueOf(reason));
        params.put("mode", String.valueOf(mChatMode));
        QHStatAgentHelper.commitCommonEventHash("robotCommand", params);
    }

    private void send(final CommandMessage m) {
        m.sendState = STATE_SENDING;
        m.time = System.currentTimeMillis();
        mMessages.add(m);
        notifyListener(MSG_LIST_CHANGED);
        // The receipt may come before the server's answer.
        RequestCall.waitPush(m.taskId, new RequestCall.PushListener() {
            @Override
            public void onPush(String push) {
                MessageInfoEntity message = new Gson().fromJson(push, MessageInfoEntity.class);
                processPushMessage(message.data.content);
            }
        });
        final String sn = mSn;
        final int chatMode = mChatMode;
        mPool.submit(TAG, new Runnable() {
            @Override
            public void run() {
                int fail = 0;
                CommandMessage stored = null;
                try {
                    String text = OkHttpUtils.post().url("/app/command/send")
                            .addParams("sn", sn)
                            .addParams("taskId", m.taskId)
                            .addParams("messageType", String.valueOf(m.messageType))
                            .addParams("content", m.content == null ? "" : m.content)
                            .addParams("imagUrl", m.imagUrl == null ? "" : m.imagUrl)
                            .addParams("lockTime", String.valueOf(m.lockTime))
                            .addParams("chatMode", String.valueOf(chatMode))
                            .build().execute();
                    SendAnswer answer = new Gson().fromJson(text, SendAnswer.class);
                    if (answer == null || answer.errorCode != 0) {
                        CLog.e(TAG, "command refused: " + text);
                        fail = FAIL_ROBOT;
                    } else {
                        stored = answer.data;
                    }
                } catch (Exception e) {
                    CLog.e(TAG, "command not sent: " + e);
                    fail = FAIL_NETWORK;
                }
                final int reason = fail;
                final CommandMessage answer = stored;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!mMessages.contains(m) || m.sendState != STATE_SENDING) {
                            return;
                        }
                        if (reason != 0) {
                            fail(m, reason);
                            return;
                        }
                        if (answer != null && answer.time > 0) {
                            m.time = answer.time;
                        }
                        startReceiptTimeout(m);
                    }
                });
            }
        });
    }

    private void fail(CommandMessage m, int reason) {
        cancelReceiptTimeout(m.taskId);
        RequestCall.cancelWaitPush(m.taskId);
        m.sendState = STATE_FAILED;
        QdasProcess(m.messageType, false, reason);
        notifyListener(MSG_LIST_CHANGED);
        notifyListener(MSG_SEND_FAILED, reason);
    }

    private void startReceiptTimeout(final CommandMessage m) {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                mReceiptTimeouts.remove(m.taskId);
                if (mMessages.contains(m) && m.sendState == STATE_SENDING) {
                    fail(m, FAIL_ROBOT);
                }
            }
        };
        cancelReceiptTimeout(m.taskId);
        mReceiptTimeouts.put(m.taskId, timeout);
        mMainHandler.postDelayed(timeout, RECEIPT_TIMEOUT_MS);
    }

    private void cancelReceiptTimeout(String taskId) {
        Runnable timeout = mReceiptTimeouts.remove(taskId);
        if (timeout != null) {
            mMainHandler.removeCallbacks(timeout);
        }
    }

    /** Fetches PAGE_SIZE messages sent before the time given (0: the newest) and merges them in. */
    private void loadPage(final long before) {
        final String sn = mSn;
        final String qid = mQid;
        mPool.submit(TAG, new Runnable() {
            @Override
            public void run() {
                List<CommandMessage> page = null;
                try {
                    String text = OkHttpUtils.get().url("/app/command/list")
                            .addParams("sn", sn)
                            .addParams("before", String.valueOf(before))
                            .addParams("count", String.valueOf(PAGE_SIZE))
                            .build().execute();
                    ListAnswer answer = new Gson().fromJson(text, ListAnswer.class);
                    if (answer != null && answer.errorCode == 0) {
                        page = answer.data;
                    } else {
                        CLog.e(TAG, "no command list: " + text);
                    }
                } catch (Exception e) {
                    CLog.e(TAG, "no command list: " + e);
                }
                final List<CommandMessage> result = page;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!sn.equals(mSn) || !qid.equals(mQid)) {
                            return;
                        }
                        if (result != null) {
                            if (before == 0 && result.size() >= PAGE_SIZE) {
                                dropGap(result);
                            }
                            merge(result);
                        }
                        // Also when nothing came, so the page stops its refresh spinner.
                        notifyListener(MSG_LIST_CHANGED);
                    }
                });
            }
        });
    }

    /**
     * The newest page shares no message with those held: more than a page came since, so the
     * sent ones held are older than a gap and go (refresh loads them again, in order).
     */
    private void dropGap(List<CommandMessage> newest) {
        long oldest = Long.MAX_VALUE;
        for (CommandMessage m : newest) {
            if (m != null && m.taskId != null) {
                if (find(m.taskId) != null) {
                    return;
                }
                oldest = Math.min(oldest, m.time);
            }
        }
        for (Iterator<CommandMessage> it = mMessages.iterator(); it.hasNext(); ) {
            CommandMessage m = it.next();
            if (m.sendState == STATE_SENT && m.time < oldest) {
                it.remove();
            }
        }
    }

    private void merge(List<CommandMessage> page) {
        for (CommandMessage m : page) {
            if (m != null && m.taskId != null && find(m.taskId) == null) {
                mMessages.add(m);
            }
        }
        Collections.sort(mMessages, new Comparator<CommandMessage>() {
            @Override
            public int compare(CommandMessage a, CommandMessage b) {
                return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
            }
        });
    }

    private CommandMessage find(String taskId) {
        for (CommandMessage m : mMessages) {
            if (m.taskId != null && m.taskId.equals(taskId)) {
                return m;
            }
        }
        return null;
    }

    private void notifyListener(int what, Object... args) {
        if (mListener != null) {
            mListener.onMessage(what, args);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    /** "14:05" today, "03-08 14:05" this year, else "2016-03-08 14:05". */
    private static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = "yyyy-MM-dd HH:mm";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
