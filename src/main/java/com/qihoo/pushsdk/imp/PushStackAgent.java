/*
 * Keeps one long-lived socket connection to a push server per process and runs bind, unbind,
 * heartbeat and message delivery over it. Control starts at ConfigDispatcher.loadPushConfigure,
 * whose onConfigLoad callback either stores the PushConfig and schedules startConnect, or counts
 * the failure and schedules a retry through reconncet. The connection callbacks then take over:
 * onConnected records the channel, ack and pong handlers clear pending timeouts and schedule the
 * next ping, and onRecvMessage hands data to the observer and acks it. Every send, connect attempt
 * and delayed reload is queued on one shared scheduled executor, and most requests register a
 * ResponseTimeOutEvent whose expiry forces a reconnect.
 */
package com.qihoo.pushsdk.imp;

import android.content.Context;

import com.qihoo.pushsdk.common.ExceptionEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.DispatchConfig;
import com.qihoo.pushsdk.config.PushConfig;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageBuilder;
import com.qihoo.pushsdk.net.NetConnection;
import com.qihoo.pushsdk.stack.PushMessageObserver;
import com.qihoo.pushsdk.stack.PushStack;
import com.qihoo.pushsdk.term.OnTermsStateChange;
import com.qihoo.pushsdk.term.PushTerm;
import com.qihoo.pushsdk.term.PushTermManager;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PushStackAgent implements PushStack<Message>, OnTermsStateChange, ConfigDispatcher.PushConfigLoadListener {
    private final static String TAG = "PushStackAgent";

    private NetConnection mConnection;
    private StackConfig mStackConfig;
    private Context mContext;
    private ResponseTimeOutEventManager mResponseTimeOutEventManager;
    private PushMessageObserver pushMessageObserver;
    /**
     * Reset to 0 by a successful config load and incremented by each failed one.
     */
    private volatile int mGetDispachListFailedCount = 0;//获取configure失败次数记录，加大下一次配置获取重试间隔

    private ConfigDispatcher mConfigDispatcher;
    /**
     * While this connect attempt is still pending, startConnect ignores new requests.
     */
    private ScheduledFuture<?> mConnectRemoteFuture;
    /**
     * While this delayed reload is still pending, reconncet ignores new requests.
     */
    private ScheduledFuture<?> mReconnectingFuture;
    /**
     * Set in onConnected and nulled by disconnect; bind, unbind and unbind-on-remove check it
     * before sending.
     */
    private SocketChannel mSocketChannel;
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully published instance.
     */
    private static volatile PushStackAgent mInstance = null;
    /**
     * Static and created with one thread, so sends, connect attempts and delayed reloads from any
     * instance run one after another.
     */
    private static final ScheduledExecutorService mSchudelExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Set only by a successful config load and nulled on a failed load or destroy; heartbeat
     * delays and isConnected read it.
     */
    private PushConfig mUsedPushConfig;
    private PushTermManager mTermManager;

    //最后一次读取到到时间戳,用于判断心跳超时
    private long lastRecvTimestamp;

    /**
     * Double-checked locking: the context and stack config matter only on the first call, later
     * calls return the existing instance and ignore both, yet a null context still throws.
     */
    public static PushStackAgent getInstance(Context context, StackConfig stackConfig) {
        if (context == null) {
            throw new RuntimeException(" getInstance content can't be null ");
        }
        if (mInstance == null) {
            synchronized (PushStackAgent.class) {
                if (mInstance == null) {
                    mInstance = new PushStackAgent(context, stackConfig);
                }
            }
        }
        return mInstance;
    }

    private PushStackAgent(Context context, StackConfig stackConfig) {
        LogUtils.d(TAG, "[PushStackAgent construct!!!]");
        initStack(context, stackConfig);
    }


    /**
     * 初始化Push协议栈，每个应用有且也只有一个实例
     *
     * @param context
     */
    private synchronized void initStack(Context context, StackConfig stackConfig) {
        LogUtils.d(TAG, "[initStack begin]");
        this.mContext = context;
        mStackConfig = stackConfig;
        // The processor is given this agent, which implements the PushStack callbacks it reports
        // to.
        mConnection = NetConnection.getInstance(new StackProccessor(this), new PushStackParserImp());
        mConfigDispatcher = ConfigDispatcher.getInstance(context);
        // The term manager and its listener registration are set up only when none exists.
        if (mTermManager == null) {
            mTermManager = PushTermManager.getInstance(context);
            mTermManager.setTermChangeListener(this);
        }
        //设置检测发送请求是否超时
        if (mConnection != null) {
            // The connection object also serves as the timeout manager, so timeout events live
            // alongside the socket they guard.
            setResponseTimeOutEventManager(mConnection);
        }
        LogUtils.d(TAG, "initStack:" + mStackConfig.toString());
    }

    public void setPushMessageObserver(PushMessageObserver pushMessageObserver) {
        this.pushMessageObserver = pushMessageObserver;
    }

    private void setResponseTimeOutEventManager(ResponseTimeOutEventManager timeOutEventManager) {
        if (timeOutEventManager != null) {
            this.mResponseTimeOutEventManager = timeOutEventManager;
        }
    }


    /**
     * 销毁协议栈，停止所有、释放所有资源
     */
    private synchronized void destoryStack() {
        // mInstance is not cleared here, so getInstance keeps returning this same object after
        // destroy.
        LogUtils.d(TAG, "[destoryStack]");
        disconnect();
        if (mTermManager != null) {
            mTermManager.stopCheckTerms();
            mTermManager = null;
        }

        if (mUsedPushConfig != null) {
            mUsedPushConfig = null;
        }
    }


    public static void destory(PushStackAgent pushStackAgent) {
        LogUtils.d(TAG, "[destory push stack]");
        pushStackAgent.destoryStack();
    }


    /**
     * 与服务器断开连接
     */
    private synchronized void disconnect() {
        LogUtils.d(TAG, "[disconnect]");
        // Stops the connection before closing the channel; a close error is only logged, and the
        // field is nulled either way, so later connected checks fail.
        if (mConnection != null) {
            mConnection.stop();
        }
        if (mSocketChannel != null) {
            try {
                LogUtils.d(TAG, "mSocketChannel!=null,try to close");
                mSocketChannel.close();
            } catch (Exception e) {
                LogUtils.d(TAG, e.getLocalizedMessage(), e);
            }
            mSocketChannel = null;
        }
    }

    /**
     * 重连服务器
     *
     * @param isForceDisconnect 强制重新连接
     * @param pendingTime       重连间隔
     */
    private synchronized void reconncet(final boolean isForceDisconnect, long pendingTime) {
        LogUtils.d(TAG, "[======= reconncet =======]");
        // Three cases: a live channel without force is left alone; a pending reload is not
        // duplicated; otherwise the dispatcher is told the current config dropped and a reload
        // runs after pendingTime. The force flag travels to onConfigLoad, which then disconnects
        // before reconnecting.
        if (mSocketChannel != null && mSocketChannel.isConnected() && !isForceDisconnect) {
            LogUtils.d(TAG, String.format("reconncet now connected and isForceDisconnect:%b", isForceDisconnect));
        } else if (mReconnectingFuture != null && !mReconnectingFuture.isDone()) {
            LogUtils.d(TAG, String.format("mReconnectingFuture reconnect is exist task,ignore this action"));
        } else {
            //XXX 每次重新load配置都只有一个进行
            mConfigDispatcher.onDisconnted(mUsedPushConfig);
            mReconnectingFuture = mSchudelExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread, so the config load and its onConfigLoad
                    // callback happen there too.
                    mConfigDispatcher.loadPushConfigure(PushStackAgent.this, isForceDisconnect);
                }
            }, pendingTime, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onConnected(SocketChannel socketChannel) {
        LogUtils.d(TAG, "onConnected ");
        if (socketChannel != null) {
            // A null channel is ignored entirely, leaving the connect timeout armed.
            this.mSocketChannel = socketChannel;
            if (mTermManager == null) {
                // Re-fetches a term manager if destoryStack dropped it.
                mTermManager = PushTermManager.getInstance(mContext);
            }
            // Same id that startConnect registers, so this removes the pending connect timeout.
            String timeOutEventId = "" + ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT;
            mResponseTimeOutEventManager.removeResponseTimeOutEvent(timeOutEventId);
            mTermManager.onConnected();
            mConfigDispatcher.onConnnected(mUsedPushConfig);
        }
    }


    @Override
    public void onDisconnected() {
        LogUtils.d(TAG, "onDisconnected ");
        // Reloads config with force at once, without the delay or the pending-task guard in
        // reconncet.
        mTermManager.onDisconnected();
        mConfigDispatcher.onDisconnted(mUsedPushConfig);
        mConfigDispatcher.loadPushConfigure(this, true);
        // Drops every pending timeout, so earlier ping, bind or unbind timeouts cannot trigger
        // reconnects for the old link.
        mResponseTimeOutEventManager.removeAllTimeOutEvent();
    }

    @Override
    public void onRecvPong(Message message) {
        LogUtils.v(TAG, "onRecvPong");
        LogUtils.v(TAG, "HeartBeatTimeOut:" + mUsedPushConfig.getHeartBeatTimeOut());
        this.lastRecvTimestamp = System.currentTimeMillis();
        try {
            // The pong settles the ping sent before it; then the next ping is scheduled, keeping
            // one heartbeat cycle in flight.
            mResponseTimeOutEventManager.removeResponseTimeOutEvent(message);
            // 5秒提前量
            final Message pingMessage = MessageBuilder.buildPingMessage();
            // Example: a heartbeat timeout of 60000 ms sends the next ping after 55000 ms; the
            // pong timeout is registered only once that send completes, and on expiry forces a
            // reconnect with no delay.
            sendMessage(pingMessage, mUsedPushConfig.getHeartBeatTimeOut() - 5000, new ResponseTimeOutEvent(pingMessage, mStackConfig.getPongTimeOut(), new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
                @Override
                public void onEvent(String EventId, boolean isTimeOut) {
                    LogUtils.d(TAG, "pong timeout eventId:" + EventId);
                    reconncet(true, 0);
                }
            }), null);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onRecvBindAck(Message message) {
        LogUtils.d(TAG, "onRecvBindAck " + message.toString());
        this.lastRecvTimestamp = System.currentTimeMillis();
        if (mTermManager != null) {
            // Marks the bound term, then starts the heartbeat cycle exactly as onRecvPong does.
            mTermManager.updateBindState(message, true);
        }
        try {
            mResponseTimeOutEventManager.removeResponseTimeOutEvent(message);
            final Message pingMessage = MessageBuilder.buildPingMessage();
            sendMessage(pingMessage, mUsedPushConfig.getHeartBeatTimeOut() - 5000, new ResponseTimeOutEvent(pingMessage, mStackConfig.getPongTimeOut(), new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
                @Override
                public void onEvent(String EventId, boolean isTimeOut) {
                    LogUtils.d(TAG, "pong timeout eventId:" + EventId);
                    reconncet(true, 0);
                }
            }), null);
        } catch (Exception e) {
            LogUtils.e(TAG, "onRecvBindAck exception ", e);
        }
    }

    @Override
    public void onRecvUnbindAck(Message message) {
        LogUtils.d(TAG, "onRecvUnbindAck " + message.toString());
        if (mTermManager != null) {
            mTermManager.updateBindState(message, false);
        }
        // Only settles the unbind timeout; unlike bind ack it starts no ping and leaves
        // lastRecvTimestamp alone.
        mResponseTimeOutEventManager.removeResponseTimeOutEvent(message);
    }

    @Override
    public void onRecvMessage(Message message) {
        LogUtils.d(TAG, "onRecvMessage message:" + message.toString());
        this.lastRecvTimestamp = System.currentTimeMillis();
        final String ack = message.getPropery("ack");
        boolean isSendMessageToApp = false;
        // Without an observer nothing is delivered, so no ack is sent either.
        if (pushMessageObserver != null) {
            isSendMessageToApp = pushMessageObserver.onReceivePushMessage(message);
        }
        // The server is acked only when the message carries an ack value and the observer reported
        // delivery.
        if (!TextUtils.isEmpty(ack) && isSendMessageToApp) {
            final Message messageAck = MessageBuilder.buildPushMessageACK(ack);
            try {
                //XXX 这里对发送ACK不做异常回调及响应超时处理
                sendMessage(messageAck, 0, null, null);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        } else {
            // Logged for either cause: a missing ack value or a failed delivery.
            LogUtils.e(TAG, String.format("the ack is null and isSendMessageToApp:%b,please check", isSendMessageToApp));
        }
    }

    @Override
    public void onSendPing(Message message, boolean isSuccess) {
        LogUtils.v(TAG, "onSendPing " + message.toString());
    }

    @Override
    public void onSendBind(Message message, boolean isSuccess) {
        LogUtils.d(TAG, String.format("onSendBind isSuccess:%b,message:%s", isSuccess, message.toString()));
    }

    @Override
    public void onSendUnBind(Message message, boolean isSuccess) {
        LogUtils.d(TAG, String.format("onSendUnBind isSuccess:%b,message:%s", isSuccess, message.toString()));
    }

    @Override
    public void onSenddMsgAck(Message message, boolean isSuccess) {
        LogUtils.d(TAG, "onSenddMsgAck " + message.toString());
    }


    /**
     * 一次完整的发送消息包括，发送消息，添加超时检测，设置超时检测的回调方法
     */
    @Override
    public void sendMessage(final Message message,
                            final long pendingTime,
                            final ResponseTimeOutEvent responseTimeOutEvent,
                            final ExceptionEvent exceptionEvent) throws IOException {
        // The body only schedules the task and throws no IOException itself; send failures surface
        // on the executor thread through exceptionEvent. The channel is read when the task runs,
        // so it may differ from the one current at scheduling.
        mSchudelExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.v(TAG, "sendMessage " + message.toString());
                    mConnection.send(mSocketChannel, message);
                    //根据消息发送结果来作为需不需要添加回复响应的超时检测
                    if (responseTimeOutEvent != null) {
                        LogUtils.d(TAG, "=== >mResponseTimeOutEventManager.addResponseTimeOutEvent ==== >");
                        // Registered only after send returns normally, so a failed send leaves no
                        // timeout behind.
                        mResponseTimeOutEventManager.addResponseTimeOutEvent(responseTimeOutEvent);
                    } else {
                        LogUtils.d(TAG, String.format("sendMessage responseTimeOutEvent == null message:%s", message.toString()));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage(), e);
                    if (exceptionEvent != null) {
                        exceptionEvent.onException(e);
                    }
                }

            }
        }, pendingTime, TimeUnit.MILLISECONDS);

    }

    //TODO 完成整个连接过程超时检测
    private void startConnect(PushConfig pushConfig, long pendingTime) {
        LogUtils.d(TAG, String.format("[startConnect ip:%s,port:%s]", pushConfig.getServerIp(), pushConfig.getServerPort()));
        // A still-pending attempt swallows this request, including its config.
        if (mConnectRemoteFuture != null && !mConnectRemoteFuture.isDone()) {
            //等待尝试建立连接的线程没干完活前，忽略新的任务请求
            LogUtils.d(TAG, "mConnectRemoteFuture previous retry task don' work,ignore this time!!!");
        } else {
            // Built on the caller's thread, where the host name is resolved.
            final InetSocketAddress address = new InetSocketAddress(pushConfig.getServerIp(), pushConfig.getServerPort());
            mConnectRemoteFuture = mSchudelExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.d(TAG, "[PushStackAgent try connecting remote]");
                        mConnection.start(address);
                        //连接超时检测
                        mResponseTimeOutEventManager.addResponseTimeOutEvent(new ResponseTimeOutEvent("" + ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT, mStackConfig.getConnectingTimeOut(), new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
                            @Override
                            public void onEvent(String EventId, boolean isTimeOut) {
                                // Acts only on a real expiry, not on removal.
                                if (isTimeOut) {
                                    LogUtils.d(TAG, "onEvent connecting timeout");
                                    reconncet(false, getNextLoadConfigPending());
                                }
                            }
                        }));
                    } catch (IOException e) {
                        LogUtils.d(TAG, e.toString(), e);
                    }
                }
            }, pendingTime, TimeUnit.MILLISECONDS);
        }

    }


    @Override
    public synchronized void onTermNeedRemove(Map<String, PushTerm> mInvalidatePushTermMap) {
        // Unbind is sent only over a live channel; with none the term is left as is.
        Iterator<Map.Entry<String, PushTerm>> iterator = mInvalidatePushTermMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PushTerm> entry = iterator.next();
            LogUtils.d(TAG, String.format("onTermNeedRemove appId:%s", entry.getValue().getAppId()));
            Message unbindMsg = MessageBuilder.buildUnBindMessage(entry.getValue());
            int oldState = entry.getValue().getTermState();
            try {
                LogUtils.d(TAG, String.format("send unbind message appid:%s,registerId:%s", entry.getValue().getAppId(), entry.getValue().getRegisterId()));
                if (mSocketChannel != null && mSocketChannel.isConnected()) {
                    LogUtils.d(TAG, "onTermNeedUnBind mSocketChannel != null ");
                    // An unbind ack timeout forces an immediate reconnect.
                    sendMessage(unbindMsg, 0, new ResponseTimeOutEvent(unbindMsg, mStackConfig.getUnBindAckTimeOut(), new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
                        @Override
                        public void onEvent(String EventId, boolean isTimeOut) {
                            LogUtils.d(TAG, "unbind ack timeout eventId:" + EventId);
                            reconncet(true, 0);
                        }
                    }), null);
                }
                LogUtils.d(TAG, String.format("remove term from  mInvalidatePushTermMap appid:%s,registerId:%s", entry.getValue().getAppId(), entry.getValue().getRegisterId()));
            } catch (ClosedSelectorException e1) {
                LogUtils.d(TAG, e1.getLocalizedMessage(), e1);
                entry.getValue().setTermState(oldState);
            } catch (Exception e) {
                LogUtils.d(TAG, e.getLocalizedMessage(), e);
                entry.getValue().setTermState(oldState);
            }
        }
    }

    /**
     * 当前连接是否OK
     */
    public boolean isConnected() {
        // Also requires recent traffic: with a 60000 ms heartbeat, data received 65000 ms ago
        // passes (65000 < 70000) and 75000 ms ago fails; a null config always fails.
        boolean isconnectd = (mSocketChannel != null) && mSocketChannel.isConnected() && (mUsedPushConfig != null) && (System.currentTimeMillis() - lastRecvTimestamp < (mUsedPushConfig.getHeartBeatTimeOut() + 10000));
        LogUtils.d(TAG, "isConnected:" + isconnectd);
        return isconnectd;
    }

    /**
     * 当前是否正在重连
     */
    private boolean isConnecting() {
        // Treats a config load started in the last 10000 ms as a reconnect in progress.
        boolean isConnecting = (System.currentTimeMillis() - mConfigDispatcher.lastLoadTime) < 10000;
        LogUtils.d(TAG, "isConnecting:" + isConnecting);
        return isConnecting;
    }

    /**
     * 检测长连接情况
     */
    @Override
    public void checkAndRebind(PushTerm pushTerm) {
        if ((isConnected() || isConnecting())) {
            LogUtils.d(TAG, "checkAndRebind: push is working!");
        } else {
            // The term returns to the initial state before a forced reload rebuilds the
            // connection.
            pushTerm.setTermState(PushTerm.TERM_STATE_INIT);
            LogUtils.d(TAG, "checkAndRebind: push is not working!");
            mConfigDispatcher.loadPushConfigure(PushStackAgent.this, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onTermNeedBind(PushTerm pushTerm) {

        LogUtils.d(TAG, String.format("onTermNeedBind send bind message appid:%s,registerId:%s", pushTerm.getAppId(), pushTerm.getRegisterId()));
        // Built from the config in use at this moment, before checking the channel.
        final Message bindMessage = MessageBuilder.buildBindMessage(pushTerm, mUsedPushConfig);
        //TODO 不可缺少相应校验
        if (mSocketChannel != null && mSocketChannel.isConnected()) {
            try {
                // A bind ack timeout forces an immediate reconnect.
                sendMessage(bindMessage, 0, new ResponseTimeOutEvent(bindMessage, mStackConfig.getBindAckTimeOut(), new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
                    @Override
                    public void onEvent(String EventId, boolean isTimeOut) {
                        LogUtils.d(TAG, "bind ack timeout eventId:" + EventId);
                        reconncet(true, 0);
                    }
                }), null);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        } else {
            LogUtils.d(TAG, "onTermNeedBind mSocketChannel is not connected,so need to connect to server");
            // Instead of binding now, forces a config reload, which leads to startConnect.
            mConfigDispatcher.loadPushConfigure(PushStackAgent.this, true);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTermNeedUnBind(final PushTerm pushTerm) {
        LogUtils.d(TAG, String.format("onTermNeedUnBind send unbind message appid:%s,registerId:%s", pushTerm.getAppId(), pushTerm.getRegisterId()));
        final Message unbindMessage = MessageBuilder.buildUnBindMessage(pushTerm);

        // Without a live channel the term is marked unbound locally at once, since no server round
        // trip is possible.
        if (mSocketChannel == null || !mSocketChannel.isConnected()) {
            LogUtils.d(TAG, "onTermNeedUnBind mSocketChannel == null don't do anything");
            mTermManager.updateBindState(pushTerm.getAppId(), false);
        } else {
            try {
                // An ack timeout forces a reconnect, while a send failure only marks the term
                // unbound.
                sendMessage(unbindMessage, 0, new ResponseTimeOutEvent(unbindMessage, mStackConfig.getUnBindAckTimeOut(), new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
                    @Override
                    public void onEvent(String EventId, boolean isTimeOut) {
                        LogUtils.d(TAG, "unbind ack timeout eventId:" + EventId);
                        reconncet(true, 0);
                    }
                }), new ExceptionEvent() {
                    @Override
                    public void onException(Exception exception) {
                        LogUtils.e(TAG, String.format("onTermNeedUnBind send unbindMessage onException"), exception);
                        mTermManager.updateBindState(pushTerm.getAppId(), false);
                    }
                });
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        }

    }


    /**
     * Failure counts 0 to 2 wait the configured base delay. A count of 3 waits 10000 ms, and
     * higher counts wait 60000 ms.
     */
    private long getNextLoadConfigPending() {
        //获取重试间隔
        long pendingTime = mGetDispachListFailedCount * mStackConfig.getmDispatcherFailedNextPending();
        // The product on the line above is always replaced, because these three branches cover
        // every int value; the base delay does not grow with the count.
        if (mGetDispachListFailedCount <= 2) {
            pendingTime = mStackConfig.getmDispatcherFailedNextPending();
        } else if (mGetDispachListFailedCount == 3) {
            pendingTime = 10 * 1000;
        } else if (mGetDispachListFailedCount > 3) {
            pendingTime = 60 * 1000;
        }
        LogUtils.d(TAG, String.format("getNextLoadConfigPending, mGetDispachListFailedCount:%s,pendingTime:%d", mGetDispachListFailedCount, pendingTime));
        return pendingTime;
    }

    @Override
    public void onConfigLoad(DispatchConfig dispatchConfig, PushConfig config, boolean isSuccess, int reason, boolean isForceDisconnect) {
        // Success needs the flag plus both configs; anything else goes to the failure branch.
        if (isSuccess && config != null && dispatchConfig != null) {
            LogUtils.d(TAG, String.format("onConfigLoad config:%s", config));
            mUsedPushConfig = config;
            LogUtils.d(TAG, String.format("[onConfigLoad finished ip:%s,port:%d,heartbeatRate:%d]",
                    mUsedPushConfig.getServerIp(),
                    mUsedPushConfig.getServerPort(),
                    mUsedPushConfig.getHeartBeatTimeOut()));
            // The dispatch config decides how long to wait before connecting.
            long pendtime = dispatchConfig.getNextRetryPending();
            mGetDispachListFailedCount = 0;
            LogUtils.d(TAG, String.format("onConfigLoad success pendingTime:%d to start connection", pendtime));
            if (isForceDisconnect) {
                LogUtils.d(TAG, String.format("onConfigLoad isForceDisconnect:%b", isForceDisconnect));
                // A forced load first tears down the old channel so the new connection replaces
                // it.
                disconnect();
            }
            // Ignored if an earlier connect attempt is still pending.
            startConnect(mUsedPushConfig, pendtime);
        } else {
            LogUtils.d(TAG, "onConfigLoad failed ,try again reason:" + reason);
            // Counted before the delay is computed: the first two failures wait the base delay,
            // the third 10000 ms, later ones 60000 ms.
            mGetDispachListFailedCount++;
            // Nulling the config makes isConnected false until a load succeeds.
            mUsedPushConfig = null;
            // Reason 1, logged as no network, schedules nothing here; any other reason schedules a
            // non-forced reload with backoff.
            if (reason != 1) {
                LogUtils.d(TAG, "onConfigLoad failed!!!");
                reconncet(false, getNextLoadConfigPending());
            } else {
                LogUtils.d(TAG, "onConfigLoad failed!!! network is not connected!!!,don't try to reconnect");
            }

        }
    }
}
