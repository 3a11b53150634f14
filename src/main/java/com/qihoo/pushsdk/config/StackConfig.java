/*
 * Keeps the push stack's timeouts, retry delays and dispatcher settings in one process-wide
 * StackConfig object, every field starting at a built-in default in milliseconds. getInstance
 * creates that object lazily, and setValues replaces it with a new copy built from another
 * instance's getters. The class is Parcelable, so a configuration can be sent between processes:
 * writeToParcel writes the fields in a fixed order and CREATOR reads them back in that same order.
 * toString prints every field on its own line for logging.
 */
package com.qihoo.pushsdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 栈的配置项的代理类，用于缓存 栈配置项 的类
 * 包括：
 * 长连接长时间建立超时值，
 * 绑定Ack 的超时值
 * pong超时值
 * 短时间内多次连接失败时的pending时间
 */
public class StackConfig implements Parcelable {


    /**
     * Each field starts from the static defaults declared below. They are compile-time constants,
     * so using them before their declaration is legal, and every new StackConfig (including those
     * built in setValues and CREATOR) begins with these values.
     */
    private long connectingTimeOut = DEFAULT_CONNECTING_TIME_OUT_VALUE;
    private long pongTimeOut = DEFAULT_PONG_TIME_OUT_VALUE;
    private long bindAckTimeOut = DEFAULT_BINGACK_TIME_OUT_VALUE;
    private long unBindAckTimeOut = DEFAULT_UNBINGACK_TIME_OUT_VALUE;


    /**
     * The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. The product stays
     * below Integer.MAX_VALUE, so computing it in int arithmetic does not overflow.
     */
    private long dispatcherConfigTimeOut = DEFAULT_DISPATCHER_TIME_OUT;
    private String productName = DEFAULT_PRODUCT_NAME;
    private String dispatcherUser = DEFAULT_DISPATCHER_USER;
    /**
     * This is the only int-valued setting, which is why it is written with writeInt and read with
     * readInt, while the other numeric fields use long.
     */
    private int dispatcherIPMaxRetry = DEFAULT_DISPATCHER_IP_LIST_MAX_RETRY;

    /**
     * Three separate check periods, one per network kind, each defaulting to 30 * 1000 = 30,000
     * ms; the code here only stores them and never chooses between them.
     */
    private long wifiRemoteCheckTimeOut = DEFAULT_WIFI_REMOTE_CHECK_PERIOD;
    private long wapRemoteCheckTimeOut = DEFAULT_WAP_REMOTE_CHECK_PERIOD;
    private long otherRemoteCheckTimeOut = DEFAULT_OTEHR_RMOTE_CHECK_PERIOD;


    /** 第一次Retry的间隔时间 */
    private long firstRetryPendingTime = DEFAULT_FIRST_RETRY_PENDING_TIME;
    /** 第二次Retry的间隔时间 */
    private long secondRetryPendingTime = DEFAULT_SECOND_RETRY_PENDING_TIME;
    /** 后续Retry的间隔时间 */
    private long moreRetryPendingTime = DEFAULT_BIGGER_SECOND_RETRY_PENDING_TIME;
    /** 从dispatcher拉取ip列表失败之后尝试获取的时间 */
    private long mDispatcherFailedNextPending = DEFAULT_GET_DISPACTER_LIST_FAILED_NEXT_PENDING;


    /** 长连接建立、pong及绑定/解绑Ack的默认超时时间*/
    private static final long DEFAULT_CONNECTING_TIME_OUT_VALUE = 15 * 1000;
    /**
     * 15 * 1000 gives 15,000 ms, so connecting, pong, bind Ack and unbind Ack all default to 15
     * seconds.
     */
    private static final long DEFAULT_PONG_TIME_OUT_VALUE = 15 * 1000;
    private static final long DEFAULT_BINGACK_TIME_OUT_VALUE = 15 * 1000;
    private static final long DEFAULT_UNBINGACK_TIME_OUT_VALUE = 15 * 1000;
    /** 获取Dispatcher配置信息时的间隔时间*/
    private static final long DEFAULT_DISPATCHER_TIME_OUT = 24 * 60 * 60 * 1000;
    /** 默认产品名字 */
    private static final String DEFAULT_PRODUCT_NAME = "60004";
    /** 默认 Dispatcher 拉取配置时的用户信息 */
    private static final String DEFAULT_DISPATCHER_USER = "";
    /** Dispatcher中每个ip尝试的最大次数 */
    private static final int DEFAULT_DISPATCHER_IP_LIST_MAX_RETRY = 3;
    /** 远程配置没有时候的默认检测周期*/
    private static final long DEFAULT_WIFI_REMOTE_CHECK_PERIOD = 30 * 1000;
    private static final long DEFAULT_WAP_REMOTE_CHECK_PERIOD = 30 * 1000;
    private static final long DEFAULT_OTEHR_RMOTE_CHECK_PERIOD = 30 * 1000;
    /** 默认第一次Retry的间隔时间 */
    private static final long DEFAULT_FIRST_RETRY_PENDING_TIME = 2 * 1000;
    /** 默认第二次Retry的间隔时间 */
    private static final long DEFAULT_SECOND_RETRY_PENDING_TIME = 10 * 1000;
    /** 后续的间隔时间都一样 */
    private static final long DEFAULT_BIGGER_SECOND_RETRY_PENDING_TIME = 15 * 1000;
    /** 从dispatcher拉取ip列表失败之后尝试获取的时间 */
    private static final long DEFAULT_GET_DISPACTER_LIST_FAILED_NEXT_PENDING = 5 * 1000;


    /**
     * 获取栈中各个配置项 配置项
     * (单例模式)
     *
     * @return the configurations of the stack. If can't find currently, intialized the stack's configurations with default value
     */
    private static volatile StackConfig instance = null;

    /**
     * Double-checked locking: the unlocked null test keeps later calls cheap, and because the
     * field is volatile a thread that sees a non-null reference also sees a fully constructed
     * object.
     */
    public static StackConfig getInstance() {
        if (null == instance) {
            synchronized (StackConfig.class) {
                // The second test is needed because another thread may have created the instance
                // while this one waited for the lock; without it two objects could be built and
                // one would be lost.
                if (null == instance) {
                    // The lock is StackConfig.class, the same monitor the static synchronized
                    // setValues uses, so creation here and replacement there never overlap.
                    instance = new StackConfig();
                }
            }
        }

        // Callers get whichever object is current now. A later setValues publishes a different
        // object, so any reference kept from an earlier call goes on reading the old values.
        return instance;
    }


    /**
     * A null argument is silently ignored and the current instance stays as it was.
     */
    public static synchronized void setValues(StackConfig values) {
        if (null != values) {
            // The local variable deliberately shadows the static field, so that a half-filled copy
            // is never visible through getInstance.
            StackConfig instance = new StackConfig();

            // Values are copied field by field, so later changes made through setters on the
            // argument do not reach the shared instance; the two String fields still share their
            // references with the argument.
            instance.connectingTimeOut = values.getConnectingTimeOut();
            instance.pongTimeOut = values.getPongTimeOut();

            instance.bindAckTimeOut = values.getBindAckTimeOut();
            instance.unBindAckTimeOut = values.getUnBindAckTimeOut();

            instance.dispatcherConfigTimeOut = values.getDispatcherConfigTimeOut();
            instance.productName = values.getProductName();
            instance.dispatcherUser = values.getDispatcherUser();
            instance.dispatcherIPMaxRetry = values.getDispatcherIPMaxRetry();

            instance.wifiRemoteCheckTimeOut = values.getWifiRemoteCheckTimeOut();
            instance.wapRemoteCheckTimeOut = values.getWapRemoteCheckTimeOut();
            instance.otherRemoteCheckTimeOut = values.getOtherRemoteCheckTimeOut();

            instance.firstRetryPendingTime = values.getFirsttRetryPendingTime();
            instance.secondRetryPendingTime = values.getSecondRetryPendingTime();
            instance.moreRetryPendingTime = values.getMoreRetryPendingTime();

            instance.mDispatcherFailedNextPending = values.getmDispatcherFailedNextPending();
            // Publishing happens as the last step, through a single volatile write: readers see
            // either the old object or the new one with all fields set.
            StackConfig.instance = instance;
        }
    }


    /**
     * The constructor is private, so objects come only from getInstance, setValues and CREATOR.
     */
    private StackConfig() {

    }


    /**
     * 获取长时间连接的超时值
     *
     * @return long
     */
    public long getConnectingTimeOut() {
        return connectingTimeOut;
    }

    /**
     * The setters in this class change only the object they are called on and check nothing, so
     * zero or negative times are stored as given. Calling them on the result of getInstance
     * changes the shared configuration until the next setValues.
     */
    public void setConnectingTimeOut(long connectingTimeOut) {
        this.connectingTimeOut = connectingTimeOut;
    }

    public long getPongTimeOut() {
        return pongTimeOut;
    }

    public void setPongTimeOut(long pongTimeOut) {
        this.pongTimeOut = pongTimeOut;
    }


    /**
     * 获取绑定Ack的超时值
     *
     * @return bindAckTimeOut
     */
    public long getBindAckTimeOut() {
        return bindAckTimeOut;
    }

    public void setBindAckTimeOut(long bindAckTimeOut) {
        this.bindAckTimeOut = bindAckTimeOut;
    }

    public long getUnBindAckTimeOut() {
        return unBindAckTimeOut;
    }

    public void setUnBindAckTimeOut(long unBindAckTimeOut) {
        this.unBindAckTimeOut = unBindAckTimeOut;
    }

    /**
     * 获取Dispatcher的超时值，即拉取远程配置的定时器时间
     *
     * @return the dispatcher config time out
     */
    public long getDispatcherConfigTimeOut() {
        return dispatcherConfigTimeOut;
    }

    public void setDispatcherConfigTimeOut(long dispatcherConfigTimeOut) {
        this.dispatcherConfigTimeOut = dispatcherConfigTimeOut;
    }

    /**
     * 获取产品名字
     *
     * @return the product name
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 获取Dispatcher中，各个短链的ip尝试的最大次数。
     *
     * @return the max retry times of one ip, at the pulling ip list from dispatcher
     */
    public int getDispatcherIPMaxRetry() {
        return dispatcherIPMaxRetry;
    }

    /**
     * Any int is accepted as the retry count, including zero or a negative value.
     */
    public void setDispatcherIPMaxRetry(int maxRetry) {
        this.dispatcherIPMaxRetry = maxRetry;
    }

    public long getWifiRemoteCheckTimeOut() {
        return wifiRemoteCheckTimeOut;
    }

    public void setWifiRemoteCheckTimeOut(long wifiRemoteCheckTimeOut) {
        this.wifiRemoteCheckTimeOut = wifiRemoteCheckTimeOut;
    }

    public long getWapRemoteCheckTimeOut() {
        return wapRemoteCheckTimeOut;
    }

    public void setWapRemoteCheckTimeOut(long wapRemoteCheckTimeOut) {
        this.wapRemoteCheckTimeOut = wapRemoteCheckTimeOut;
    }

    public long getOtherRemoteCheckTimeOut() {
        return otherRemoteCheckTimeOut;
    }

    public void setOtherRemoteCheckTimeOut(long otherRemoteCheckTimeOut) {
        this.otherRemoteCheckTimeOut = otherRemoteCheckTimeOut;
    }


    /**
     * 获取第一次Retry的pending时间
     *
     * @return long
     */
    public long getFirsttRetryPendingTime() {
        return firstRetryPendingTime;
    }

    /**
     * Each of the three retry delays is stored separately; with the defaults, a first retry waits
     * 2,000 ms, a second waits 10,000 ms and every later one waits 15,000 ms.
     */
    public void setFirsttRetryPendingTime(long value) {
        firstRetryPendingTime = value;
    }

    /**
     * 获取第二次Retry的pending时间
     *
     * @return long
     */
    public long getSecondRetryPendingTime() {
        return secondRetryPendingTime;
    }

    public void setSecondRetryPendingTime(long value) {
        secondRetryPendingTime = value;
    }


    /**
     * 获取更多的retry的pending时间
     *
     * @return long
     */
    public long getMoreRetryPendingTime() {
        return moreRetryPendingTime;
    }

    public void setMoreRetryPendingTime(long value) {
        moreRetryPendingTime = value;
    }

    /**
     * 获取Dispatcher从全部ip尝试失败后，下次ip尝试的时间
     *
     * @return long
     */
    public long getmDispatcherFailedNextPending() {
        return mDispatcherFailedNextPending;
    }

    /**
     * The default of 5 * 1000 = 5,000 ms is the wait before asking the dispatcher again after a
     * failed fetch.
     */
    public void setmDispatcherFailedNextPending(long value) {
        mDispatcherFailedNextPending = value;
    }


    public String getDispatcherUser() {
        return dispatcherUser;
    }

    public void setDispatcherUser(String dispatcherUser) {
        this.dispatcherUser = dispatcherUser;
    }

    @Override
    public String toString() {


        // Each entry has the form "name:value\n". With default values, for example, the pong line
        // reads "pongTimeOut:15000".
        String strEnter = "\n";

        String connectingTimeOutStr = "connectingTimeOut:" + connectingTimeOut + strEnter;
        String pongTimeOutStr = "pongTimeOut:" + pongTimeOut + strEnter;
        String bindAckTimeOutStr = "bindAckTimeOut:" + bindAckTimeOut + strEnter;
        String unBindTimeOutStr = "unBindAckTimeOut:"+ unBindAckTimeOut+ strEnter;
        String dispatcherConfigTimeOutStr = "dispatcherConfigTimeOut:" + dispatcherConfigTimeOut + strEnter;
        String productNameStr = "productName:" + productName + strEnter;
        String dispatcherUserStr = "dispatcherUser:" + dispatcherUser + strEnter;
        String dispatcherIPMaxRetryStr = "dispatcherIPMaxRetry:" + dispatcherIPMaxRetry + strEnter;
        String wifiRemoteCheckTimeOutStr = "wifiRemoteCheckTimeOut:" + wifiRemoteCheckTimeOut + strEnter;
        String wapRemoteCheckTimeOutStr = "wapRemoteCheckTimeOut:" + wapRemoteCheckTimeOut + strEnter;
        String otherRemoteCheckTimeOutStr = "otherRemoteCheckTimeOut:" +otherRemoteCheckTimeOut + strEnter;
        String firstRetryPendingTimeStr = "firsttRetryPendingTime:" + firstRetryPendingTime + strEnter;
        String secondRetryPendingTimeStr = "secondRetryPendingTime:" + secondRetryPendingTime + strEnter;
        String moreRetryPendingTimeStr = "moreRetryPendingTime:" + moreRetryPendingTime + strEnter;
        String mDispatcherFailedNextPendingStr = "mDispatcherFailedNextPending:" + mDispatcherFailedNextPending + strEnter;



        String strTitle = "[====== Push StackConfig print begin ======]" + strEnter;
        String strTail = "[====== Push StackConfig print end ======]" + strEnter;


        // The result starts with an empty line, then the begin banner, then the fields in the same
        // order as the parcel layout, then the end banner; a null productName or dispatcherUser is
        // printed as "null".
        String result = strEnter
                + strTitle
                + connectingTimeOutStr + pongTimeOutStr
                + bindAckTimeOutStr + unBindTimeOutStr + dispatcherConfigTimeOutStr + productNameStr + dispatcherUserStr + dispatcherIPMaxRetryStr
                + wifiRemoteCheckTimeOutStr + wapRemoteCheckTimeOutStr + otherRemoteCheckTimeOutStr
                + firstRetryPendingTimeStr + secondRetryPendingTimeStr + moreRetryPendingTimeStr
                + mDispatcherFailedNextPendingStr
                + strTail;
        return result;
    }

    /**
     * Rebuilds a StackConfig from a parcel and does not touch the shared instance. A received
     * configuration takes effect only if it is passed to setValues.
     */
    public static final Creator<StackConfig> CREATOR = new Creator<StackConfig>() {
        @Override
        public StackConfig createFromParcel(Parcel source) {
            // Starting from the private constructor gives default values, but the reads below
            // overwrite all fifteen fields.
            StackConfig config = new StackConfig();
            // The read order must match writeToParcel exactly (twelve longs, two Strings and one
            // int in this sequence). Moving or adding a field on one side only would shift every
            // later value into the wrong field.
            config.connectingTimeOut = source.readLong();
            config.pongTimeOut = source.readLong();


            config.bindAckTimeOut = source.readLong();
            config.unBindAckTimeOut = source.readLong();
            config.dispatcherConfigTimeOut = source.readLong();

            // A null written with writeString comes back as null, so these fields can be null
            // after the round trip even though their defaults are not.
            config.productName = source.readString();
            config.dispatcherUser = source.readString();
            config.dispatcherIPMaxRetry = source.readInt();

            config.wifiRemoteCheckTimeOut = source.readLong();
            config.wapRemoteCheckTimeOut = source.readLong();
            config.otherRemoteCheckTimeOut = source.readLong();

            config.firstRetryPendingTime = source.readLong();
            config.secondRetryPendingTime = source.readLong();
            config.moreRetryPendingTime = source.readLong();
            config.mDispatcherFailedNextPending = source.readLong();

            return config;
        }

        @Override
        public StackConfig[] newArray(int size) {
            // The array is filled with nulls, as the Parcelable.Creator contract expects.
            return new StackConfig[size];
        }
    };


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only primitives and Strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence sets the parcel layout that createFromParcel reads. The position of
        // each field is part of the format between the two processes, so keep both methods in step
        // when changing a field.
        dest.writeLong(connectingTimeOut);
        dest.writeLong(pongTimeOut);


        dest.writeLong(bindAckTimeOut);
        dest.writeLong(unBindAckTimeOut);
        dest.writeLong(dispatcherConfigTimeOut);

        dest.writeString(productName);
        dest.writeString(dispatcherUser);
        dest.writeInt(dispatcherIPMaxRetry);


        dest.writeLong(wifiRemoteCheckTimeOut);
        dest.writeLong(wapRemoteCheckTimeOut);
        dest.writeLong(otherRemoteCheckTimeOut);

        dest.writeLong(firstRetryPendingTime);
        dest.writeLong(secondRetryPendingTime);
        dest.writeLong(moreRetryPendingTime);
        dest.writeLong(mDispatcherFailedNextPending);
    }
}
