/*
 * Holds the server list fetched for one network key, with its retry count and the elapsedRealtime
 * stamp of its last update. The list methods share the instance lock; the retry count and
 * timestamp accessors do not. Expiry and retry delays are read from StackConfig each time.
 */
package com.qihoo.pushsdk.config;

import android.os.SystemClock;

import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DispatchConfig表示当前网络类型下的各个push服务器地址
 *
 */

public class DispatchConfig {

	private static final String TAG = "DispatchConfig";
	/**
	 * 网络类型：wifi，wap或other
	 */
	private String netType;
	/**
	 * 若为wifi，则表示当前wifi的ssid
	 */
	private String ssid;
	/**
	 * 请求重试次数
	 */
	private int retryCount = 0;
	/**
	 * 更新时间的标记点
	 */
	private long updateTimeStamp = 0;
	/**
	 * push服务器列表
	 */
	public List<PushConfig> pushConfigList = new ArrayList<PushConfig>();
	
	
	synchronized public void addPushConfig (PushConfig  pushConfig)
	{
		pushConfigList.add(pushConfig);
	}
	
	
	synchronized public void removePushConfig (PushConfig  pushConfig)
	{
		pushConfigList.remove(pushConfig);
	}
	
	synchronized public void setPushConfigList (List<PushConfig>  list)
	{
		// Keeps the caller's list object itself, so later changes the caller makes to it show up
		// here.
		pushConfigList = list;
	}
	
	synchronized public boolean isConfigListEmptyOrNull ()
	{
		return  pushConfigList == null || pushConfigList.isEmpty();
	}
	
	/**
	 * 获取指定位置的push服务器配置
	 * @param index
	 * @return
	 */
	synchronized public PushConfig getPushConfig (int index)
	{
		// Returns null for a null or empty list, or for an index at or past the size.
		if (!isConfigListEmptyOrNull()) {
			if (index < pushConfigList.size()) {
				PushConfig  pushConfig = pushConfigList.get(index);
				return pushConfig;
			}
		}
		return null;
	}
	
	public String getNetType ()
	{
		return netType;
	}
	
	public void setNetType (String netType)
	{
		this.netType = netType;
	}
	
	synchronized public long getNextRetryPending ()
	{
		LogUtils.d(TAG, "getNextRetryPending");
		long retPending; 
		// Counts 0 and 1 get the first delay, 2 the second, and 3 or more the longer one.
		if ( retryCount == 2  )
		{
			retPending =  StackConfig.getInstance().getSecondRetryPendingTime();
		}else if (retryCount > 2) {
			retPending =  StackConfig.getInstance().getMoreRetryPendingTime();
		}else
		{
			retPending =  StackConfig.getInstance().getFirsttRetryPendingTime();
		}  
		return retPending ;
	}
	
	public int getRetryCount(){
		return retryCount;
	}
	
	public void setRetryCount (int retryCount)
	{
		this.retryCount = retryCount;
	}
	
	public long getUpdateTimeStamp()
	{
		return updateTimeStamp;
	}
	
	public void setUpdateTimeStamp (long updateTimeStamp)
	{
		this.updateTimeStamp = updateTimeStamp;
	}
	
	/**
	 * 是否已过期
	 * @return
	 */
	synchronized public boolean isExpries()
	{
		// elapsedRealtime keeps counting through sleep and ignores clock changes. Checking clears
		// the list once expired, so isConfigListEmptyOrNull then reports empty; a stamp still at 0
		// counts as expired once uptime passes the timeout.
		long elapsedTime = SystemClock.elapsedRealtime();
		long delta = elapsedTime - updateTimeStamp;
		if (delta > StackConfig.getInstance().getDispatcherConfigTimeOut()) {
			//距离上次更新的时间超过配置的超时时间
			LogUtils.d(TAG, "isExpries is true,and clear the pushconfig list");
			pushConfigList.clear();
			return true;
		}
		return false;
	}
	
	
	public String getKey ()
	{
		// Same shape as ConfigDispatcher.getDispatcherKey: "wifi:<ssid>", or the bare type.
		String result = netType ;
		if(netType.equals(ConfigDispatcher.NET_TYPE_WIFI))
		{
			if (!TextUtils.isEmpty(ssid)) {
				result = netType + ":" +ssid;
			}
		}
		return result;
	}
	
	/**
	 * 设置为wifi的时候，设置ssid 
	 * @param ssid
	 */
	public void setSSID(String ssid)
	{
		this.ssid = ssid;
	}
	
	
}
