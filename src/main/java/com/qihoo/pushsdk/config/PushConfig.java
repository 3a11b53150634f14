/*
 * Holds one server address with the network it was found on and the heartbeat timeout for that
 * network. ConfigDispatcher fills it from the dispatch reply, and its dispatcher key leads back to
 * the DispatchConfig entry the address came from.
 */
package com.qihoo.pushsdk.config;

import com.qihoo.pushsdk.utils.TextUtils;

/**
 * PushConfig 保存了有效的ip，端口，网络
 */
public class PushConfig {

	private String serverIp;
	private int serverPort;
	private String networkType;
	private long heartBeatTimeOut;
	/**
	 * 当前的ssid
	 */
	private String ssid;
	
	/**
	 * 保存服务器ip字符串
	 * @return
	 */
	public String getServerIp()
	{
		return serverIp;
	}
	
	public void setServerIp(String ip)
	{
		serverIp = ip;
	}
	/**
	 * 保存服务器端口  
	 * @return
	 */
	public int getServerPort()
	{
		
		return serverPort;
	}
	
	public void setServerPort(int port)
	{
		serverPort = port;
	}
	
	/**
	 * 网络类型：wifi，wap或other
	 * @return
	 */
	public String getNetworkType ()
	{
		return networkType;
	}
	
	public void setNetworkType (String type)
	{
		// An empty type is ignored, leaving type and timeout unchanged; wifi and wap each get
		// their own timeout from StackConfig, and any other type gets the other timeout.
		if (!TextUtils.isEmpty(type)) {
			networkType = type;
			if (networkType.equals(ConfigDispatcher.NET_TYPE_WIFI)) {
				setHeartBeatTimeOut(StackConfig.getInstance().getWifiRemoteCheckTimeOut());
			}else if(networkType.equals(ConfigDispatcher.NET_TYPE_WAP)){
				setHeartBeatTimeOut(StackConfig.getInstance().getWapRemoteCheckTimeOut());
			}else{
				setHeartBeatTimeOut(StackConfig.getInstance().getOtherRemoteCheckTimeOut());
			}
		}
	}
	
	/**
	 * 保存心跳包的超时时间
	 * @return
	 */
	public long getHeartBeatTimeOut ()
	{
		return heartBeatTimeOut;
	}
	
	private void setHeartBeatTimeOut(long time)
	{
		heartBeatTimeOut = time;
	}
	
	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}
	
	public String getDispatcherKey ()
	{
		String result;
		// Must match ConfigDispatcher.getDispatcherKey or connect and disconnect updates miss
		// their entry; e.g. wifi with SSID "home" gives "wifi:home".
		if (networkType.equals(ConfigDispatcher.NET_TYPE_WIFI)) {
			if (!TextUtils.isEmpty(ssid)) {
				result = networkType + ":" + ssid; 
			}else
				result = networkType;
			
		}else {
			result = networkType;
		}
		return result;
	}
	
	@Override
	public String toString() {
		String  fmt  =  "[PushConfig " + "networkType:%s,serverIp:%s,serverPort:%d,HeartBeatTimeOut:%d" + "]";
		return String.format(fmt, networkType,serverIp,serverPort,heartBeatTimeOut);
	}
}
