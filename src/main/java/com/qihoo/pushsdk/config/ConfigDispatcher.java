/*
 * Finds the push server to use on the current network, keeping one server list per network key and
 * fetching lists over HTTP when needed. loadPushConfigure answers at once from a fresh cached
 * list; otherwise it queues a Volley request whose reply parserResponse splits into PushConfig
 * entries and files under the key, after which the listener is answered from memory. onConnnected
 * and onDisconnted keep a per-key retry count that decides when the cached list is dropped and
 * when the request carries retry=1. One shared instance comes from getInstance, and its map is
 * guarded by the instance lock.
 */
package com.qihoo.pushsdk.config;

import android.content.Context;
import android.os.SystemClock;

import com.qihoo.pushsdk.BuildConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.TextUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigDispatcher
{
	public final static int REASON_SUCCESS = 0;
	public final static int REASON_NETWORK_CONNECTE_ERROR = 1;
	public final static int REASON_GET_DISPATCHER_ERROR = 2;
	public final static int REASON_GET_UNKONW_ERROR = 3;
	/**
	 * Chosen once at class load by build type; every dispatch URL starts with it.
	 */
	private  static String DISPATCHE_URL;

	static  {  
		if(BuildConfig.isDebug)
			DISPATCHE_URL = com.qihoo360.homecamera.mobile.SysConfig.getServerUrl() + "/list/get";
		else 
			DISPATCHE_URL = "http://dispatch.example/list/get";
	}  
	
	private static final String TAG = "ConfigDispatcher";
	public interface PushConfigLoadListener
	{
		/**
		 * 获取到pushconfig后的接口回调
		 * @param config
		 * @param success
		 */
		void onConfigLoad(DispatchConfig dispatchConfig,  PushConfig config , boolean success,int reason,boolean isForceDisconnect);
	}
	
	private interface PushConfigListHttpListener
	{
		void onConfigListHttpLoadFinished(boolean isSuccess);
	}
	
	/**
	 * 网络类型：wifi 
	 */
	public static final String NET_TYPE_WIFI  = "wifi";

	/**
	 * 网络类型：wap 
	 */
	public static final String NET_TYPE_WAP  = "wap";
	
	/**
	 * 网络类型：其它 
	 */
	public static final String NET_TYPE_OTHER  = "other";
	/**
	 * Static and set from the Context passed by the first getInstance call; later callers'
	 * contexts are ignored.
	 */
	private static Context mContext;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private StackConfig mStackConfig;
	
	/**
	 * 最近一次加载配置的时间 
	 */
	public long lastLoadTime;
	
	private Map<String, DispatchConfig> mDispatchConfigMap = new HashMap<String, DispatchConfig>();
	/**
	 * Volatile so the double-checked lock in getInstance cannot hand out a half-built instance.
	 */
	private static volatile ConfigDispatcher instance;
	/**
	 * 初始化request队列
	 */
	private ConfigDispatcher(Context context)
	{
		//初始化request queue
			mContext = context;
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(mContext);
				mQueue.start();
			}
		this.mStackConfig = StackConfig.getInstance();
	}
	public static  ConfigDispatcher getInstance(Context context)
	{
		if (instance == null) {
			synchronized (ConfigDispatcher.class) {
				if (instance == null) {
					instance = new ConfigDispatcher(context);
				}
			}
		}
		return instance;
	}
	/**
	 * 中止request队列
	 */
	public void stopRequestQueue ()
	{
		// Stops the queue and clears the field; the next HTTP fetch builds and starts a new one,
		// so stopping does not end loading for good.
		LogUtils.d(TAG, "stopRequestQueue");
		RequestQueue queue = mQueue;
		if (queue == null) {
			return;
		}
		synchronized (queue) {
			if (mQueue != null) {
				mQueue.stop();
				mQueue = null;
			}
		}
	}
	
	/**
	 * http请求appserver，获取推送服务配置列表。默认version=1，source与product相同
	 * @param product 
	 * @param user    用户
	 * @param retry	     第一次请求为"",以后请求为"1"
	 */
	private void getPushConfigListByHttp(
			String product, 
			String user,
			String retry,
			PushConfigListHttpListener localPushConfigListHttpListener)
	{
		// Version is fixed at "1" and source takes the product value.
		getPushConfigListByHttp(product, "1",product, user,retry, localPushConfigListHttpListener);
	}
	
	
	private static String getCurrentNetType (Context context)
	{
		LogUtils.d(TAG,String.format("getCurrentNetType"));
		String netType = NET_TYPE_OTHER;
		// Wi-Fi wins over the reported type; otherwise a type ending in "wap", case ignored,
		// counts as wap, and anything else, including an empty type, is other.
		boolean isCurrentNetWifi = NetUtils.isWiFi(context);
		String networkType = NetUtils.getNetworkType(context);
		if(isCurrentNetWifi)
		{
			LogUtils.d(TAG,String.format("getCurrentNetType now state is wifi"));
			netType = NET_TYPE_WIFI;
		}
		else 
		{	
			LogUtils.d(TAG,String.format("getCurrentNetType networkType:%s",networkType));
			if (!TextUtils.isEmpty(networkType)
					&& networkType.toLowerCase().endsWith("wap")) {
				netType = NET_TYPE_WAP;
			} 
			else
				netType = NET_TYPE_OTHER;
		}
		return netType;
	}
	
	/**
	 * 获取当前网络字符串，接口
	 * 1.wifi:[ssid]  
	 * 2.wap
	 * 3.other
	 * @param context
	 * @return
	 */
	private static String getDispatcherKey (Context context)
	{
		// Keys are "wifi:<ssid>", plain "wifi" when no SSID is read, "wap" or "other";
		// PushConfig.getDispatcherKey builds the same shape so the connect and disconnect hooks
		// find the entry stored here.
		String networkType = getCurrentNetType(context);
		String result = networkType ;
		if(networkType.equals(NET_TYPE_WIFI))
		{
			String ssid = NetUtils.getSSID(context);
			if (!TextUtils.isEmpty(ssid)) {
				result = networkType+":"+ssid;
			}
		}
		LogUtils.d(TAG, "getDispatcherKey : "+result);
		return result;
	}
	
	/**
	 * 通过http请求appserver，获取具体的push服务配置列表 
	 * @param product 
	 * @param version      版本
	 * @param source  渠道
	 * @param user     用户
	 * @param retry	    第一次请求为"",以后请求为"1"
	 * @param localPushConfigListHttpListener 
	 */
	private  void getPushConfigListByHttp(
			String product, 
			String version,
			String source,
			String user,
			String retry,
			final PushConfigListHttpListener localPushConfigListHttpListener)
	{
		//拼接url 
		final String url = getDispatchURL(product, version, source,user,retry);
		LogUtils.d(TAG, "getPushConfigListByHttp url:"+url +" version:"+ version);
		
		// The listener is only called from the request callbacks, so when no request is queued it
		// gets no answer.
		if (!TextUtils.isEmpty(url)) {
			 stringRequest = new StringRequest (url, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					LogUtils.d(TAG, "getPushConfigListByHttp response:"+response);
					// Parsing must finish before the listener runs, because the listener reads the
					// result back from the map.
					parserResponse (response);
					localPushConfigListHttpListener.onConfigListHttpLoadFinished(true);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.d(TAG, "getPushConfigListByHttp error:"+error.toString());
					localPushConfigListHttpListener.onConfigListHttpLoadFinished(false);
				}
			});
			// Tagged with its own URL and kept out of Volley's cache, so each fetch reaches the
			// server.
			stringRequest.setTag(url);
			stringRequest.setShouldCache(false);
			// Rebuilds the queue if stopRequestQueue cleared it.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(mContext);
				mQueue.start();
			}
			mQueue.add(stringRequest);
			
			
		}
	}

	/**
	 * 解析http请求返回的网络字符串，最终转化为config，保存到内存
	 * @param response
	 */
	synchronized private void parserResponse(String response)
	{
			/*ip:port
			ip2:port2
			ip3:port3*/
			LogUtils.d(TAG,String.format("parserResponse:%s",response));
			if (!TextUtils.isEmpty(response)) {
				// Network type and key are read again here, so the list is filed under the network
				// in use when the reply arrives.
				String currentNetType = getCurrentNetType(mContext);
				DispatchConfig dispathcConfig = mDispatchConfigMap.get(getDispatcherKey(mContext));
				if (dispathcConfig ==  null) {
					dispathcConfig = new DispatchConfig();
				}
				// The list is rebuilt from scratch each time: servers from an earlier reply are
				// replaced, not merged.
				List<PushConfig> pushCongfigList = new ArrayList <PushConfig>();
				if (dispathcConfig.isConfigListEmptyOrNull()) {
					pushCongfigList = new ArrayList<PushConfig>();
				}
				// One server per line, as ip or ip:port; blank lines are skipped.
				String[] configItems = response.trim().split("\n");
				for (int i = 0; i < configItems.length; i++) {
					String configItem = configItems[i];
					LogUtils.d(TAG,String.format("parserResponse configItems[%d]:[%s]}",i,configItem));
					if (TextUtils.isEmpty(configItem)) {
						LogUtils.d(TAG,"parserResponse response is empty and response:" + response);
						continue;
					}
					PushConfig  pushConfig = new PushConfig ();
					pushConfig.setNetworkType(currentNetType);
					if (currentNetType.equals(NET_TYPE_WIFI)) {
						pushConfig.setSSID(NetUtils.getSSID(mContext));
					} 
					String[] subItems = configItem.split(":");
					if(subItems.length > 0 && subItems.length < 2)
					{
						String ip = subItems[0].toString().trim();
						LogUtils.d(TAG, String.format("parserResponse ip : [%s]",ip));
						if(!NetUtils.validate(ip))
						{
							LogUtils.d(TAG, String.format("ip address is invalidate:%s",ip));
							continue;
						}
						
						pushConfig.setServerIp(ip);
						pushConfig.setServerPort(80);
						
					}
					else if (subItems.length >= 2) {
						try {
							String ip = subItems[0].toString().trim();
							LogUtils.d(TAG, String.format("parserResponse ip : [%s]",ip));
							if(!NetUtils.validate(ip))
							{
								LogUtils.d(TAG, String.format("ip address is invalidate:%s",ip));
								continue;
							}
							pushConfig.setServerIp(ip);
							int port = Integer.parseInt(subItems[1].trim());
							pushConfig.setServerPort(port);
						} catch (Exception e) {
							LogUtils.d(TAG, String.format("port is invalidate:%s",subItems[1]));
							continue;
						}
						
					}else {
						LogUtils.d(TAG, "parser response error ============ >");
					}
					LogUtils.d(TAG, String.format("[add config ip:%s,port:%d]",pushConfig.getServerIp(),pushConfig.getServerPort()));
					pushCongfigList.add(pushConfig);
					
				}
				// Only a non-empty result replaces the stored entry, so a reply with no usable
				// lines leaves the old list, stamp and retry count as they were.
				if (pushCongfigList != null && !pushCongfigList.isEmpty()) {
					// Stamped with elapsedRealtime, the clock DispatchConfig.isExpries compares
					// against; the retry count starts again at zero for the fresh list.
					dispathcConfig.setUpdateTimeStamp(SystemClock.elapsedRealtime());
					//设置重试次数
					
					dispathcConfig.setRetryCount(0);
					String dispatcherKey = getDispatcherKey(mContext);
					LogUtils.d(TAG, "parserResponse put dispatcherKey:"+dispatcherKey);
					mDispatchConfigMap.put(dispatcherKey,dispathcConfig);
					dispathcConfig.setPushConfigList(pushCongfigList);
				}else{
					LogUtils.d(TAG, "parserResponse pushConfigList is isEmpty");
				}
			}
	}

	/**
	 * 通过product，version，source，user，retry拼接出url
	 * @param product
	 * @param version
	 * @param source
	 * @param user
	 * @param retry
	 * @return
	 */
	private static String getDispatchURL (String product,String version,String source,  String user, String retry)
	{
		// Gives DISPATCHE_URL?product=..&source=..&user=..&version=..&retry=.., leaving out each
		// of the last four when empty; values are appended without URL encoding.
		StringBuilder sb = new StringBuilder();
		sb.append(DISPATCHE_URL);
		LogUtils.d(TAG, "DISPATCHE_URL"+DISPATCHE_URL);
		sb.append("?product=").append(product);
		if (!TextUtils.isEmpty(source)) {
			sb.append("&source=").append(source);
		}
		if (!TextUtils.isEmpty(user)) {
			//userId
			sb.append("&user=").append(user);
		}
		if(!TextUtils.isEmpty(version))
			sb.append("&version=").append(version);
		if(!TextUtils.isEmpty(retry))
			sb.append("&retry=").append(retry);
		final String url = sb.toString();
		LogUtils.d(TAG,String.format("DispatchURL:%s",url));
		return url;
	}
	
	/**
	 * 从内存获取ip服务器列表
	 * 若内存中该网络下的列表未过期且不为空，则随机返回其中一个
	 * @return  可直接使用的配置 ; null:需要重新从服务器获取
	 */
	synchronized private  PushConfig getPushConfigFromMemory (String dispatcherKey)
	{
		// Returns null when the key has no entry, when the retry count exceeds the max retry (the
		// list is then cleared), or when the list is expired or empty, since isExpries clears it
		// on expiry. Otherwise returns a random entry from index 0 to size-1.
		PushConfig result = null;
		LogUtils.d(TAG, String.format("getPushConfigFromMemory dispatcherKey:%s",dispatcherKey));
		DispatchConfig dispathConfig = mDispatchConfigMap.get(dispatcherKey);
		if (dispathConfig ==  null) {
			LogUtils.d(TAG, "getPushConfigFromMemory can't found pushconfig,dispatcherKey:"+dispatcherKey);
		}else {
			int retry  = dispathConfig.getRetryCount();
			if (retry >  mStackConfig.getDispatcherIPMaxRetry()) {
				dispathConfig.pushConfigList.clear();
			}
			if (dispathConfig.isExpries() || dispathConfig.isConfigListEmptyOrNull()) {
			}else{
				int index = AndroidUtils.randInt(0, (dispathConfig.pushConfigList.size()-1));
				result = dispathConfig.pushConfigList.get(index);
				LogUtils.d(TAG, String.format("getPushConfigFromMemory find %s,dispatcherKey:%s",result.toString(),dispatcherKey));
			}
		}
		return result;	
	}
 	
 	synchronized public void loadPushConfigure (final PushConfigLoadListener loadListener,final boolean isForceDisconnect)
 	{
 		// Wall-clock time of the call, recorded even when the listener is null or the network is
 		// down.
 		lastLoadTime = System.currentTimeMillis();
 		LogUtils.d(TAG, "loadPushConfigure");
 		if (loadListener == null) {
 			//空判断 
 			LogUtils.e(TAG, "loadPushConfigure == null");
		}else 
		{
			if (!NetUtils.networkIsConnected(mContext)) {
				LogUtils.d(TAG, "loadPushConfigure network is disconnected");
				loadListener.onConfigLoad(null,null, false,REASON_NETWORK_CONNECTE_ERROR,isForceDisconnect);
				return;
			}
			final String dispatcherKey = getDispatcherKey(mContext);
			DispatchConfig dispathConfig = mDispatchConfigMap.get(dispatcherKey);
			String retry = "";
			// When the retry count is a positive multiple of the max retry, memory is skipped and
			// the URL gets retry=1. With a max of 3: counts 1 and 2 use the cache, 3 and 6 force a
			// retry fetch, and 4 or 5 find the list cleared by getPushConfigFromMemory and fetch
			// without the flag.
			if ((dispathConfig != null )
					&& (dispathConfig.getRetryCount() > 0)
					&& ((dispathConfig.getRetryCount() % mStackConfig.getDispatcherIPMaxRetry() == 0))) {
				LogUtils.d(TAG, "need append \"retry\" to dispatcher url");
				retry = "1";
				
			} else {
				PushConfig pushConfig = getPushConfigFromMemory(dispatcherKey);
				if (pushConfig != null) {
						loadListener.onConfigLoad(dispathConfig,pushConfig, true,REASON_SUCCESS,isForceDisconnect);
						return;
				}
			}
			// The listener is answered later from the Volley callback, after this method's lock
			// has been released.
			getPushConfigListByHttp(mStackConfig.getProductName(),
					mStackConfig.getDispatcherUser(), 
					retry, 
					new PushConfigListHttpListener()
					{
						@Override
						public void onConfigListHttpLoadFinished(boolean isSuccess) 
						{
							// Success only means the HTTP call returned; the answer still comes
							// from memory, so a reply with no usable servers ends as
							// REASON_GET_UNKONW_ERROR.
							if (isSuccess) {
								PushConfig pushConfig = getPushConfigFromMemory(dispatcherKey) ;
								if (pushConfig != null) {
									LogUtils.d(TAG,"onConfigListHttpLoadFinished success");
									DispatchConfig dispathConfig = mDispatchConfigMap.get(dispatcherKey);
									loadListener.onConfigLoad( dispathConfig ,pushConfig,true,REASON_SUCCESS,isForceDisconnect);
									
								}else {
									LogUtils.e(TAG,"onConfigListHttpLoadFinished isSuccess ,but pushConfig == null");
									loadListener.onConfigLoad(null,null, false,REASON_GET_UNKONW_ERROR,isForceDisconnect);
								}
							}
							else {
								LogUtils.d(TAG,"onConfigListHttpLoadFinished failed");
								loadListener.onConfigLoad(null,null, false,REASON_GET_DISPATCHER_ERROR,isForceDisconnect);
							}
						
						}
				});
		}
 	}	

	
 	synchronized public void onConnnected (PushConfig pushConfig)
 	{
 		LogUtils.d(TAG,"connected");
 		if (pushConfig == null) {
 			LogUtils.e(TAG,"onConnnected pushConfig is null");
		}
 		else{
 			
 			// Looked up by the config's own key; if that key has no entry, nothing changes.
 			DispatchConfig dispathConfig = mDispatchConfigMap.get(pushConfig.getDispatcherKey());
 			if (dispathConfig !=  null && pushConfig != null ) {
 				// A working connection clears the count, so the cached list is served again.
 				dispathConfig.setRetryCount(0);
 				LogUtils.d(TAG, "current the retryCount : "+dispathConfig.getRetryCount());
 			}
 		}
 	}
 	
 	synchronized public void onDisconnted (PushConfig pushConfig)
 	{
 		LogUtils.d(TAG,"disconnected");
 		if (pushConfig == null) {
 			LogUtils.e(TAG,"onConnnected pushConfig is null");
		}
 		else
 		{
 			DispatchConfig dispatchConfig = mDispatchConfigMap.get(pushConfig.getDispatcherKey());
 			if ((dispatchConfig != null) && (pushConfig != null)) {
 				// Each failed connection raises the count that loadPushConfigure and
 				// getPushConfigFromMemory test against the max retry.
 				int retrtyCount = dispatchConfig.getRetryCount();
 				retrtyCount ++;
 				dispatchConfig.setRetryCount(retrtyCount);
 				LogUtils.d(TAG,String.format("retry count increased count:%d",dispatchConfig.getRetryCount())); 
 			}else if (dispatchConfig == null) {
 				LogUtils.d(TAG,"onDisconnted dispatchConfig == null");
 			} else if (pushConfig == null) {
 				LogUtils.d(TAG,"pushConfig == null");
			}
 			if (pushConfig != null) {
 				LogUtils.d(TAG,"PushConfig:"+pushConfig.toString());
 				LogUtils.d(TAG,"pushConfig.getDispatcherKey():"+pushConfig.getDispatcherKey());
			}
 		}
 	}
}
