/*
 * Reacts to connectivity broadcasts by checking the active network. When a network exists, the
 * session id is non-empty and the login flag is set, it starts MessageService. A missing
 * connectivity service or no active network sets the state to 2, which skips the start.
 * getGatewaySSID reads the current Wi-Fi name with its surrounding quotes removed.
 */
package com.qihoo360.homecamera.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;

public class NetStatueReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // 1 means a network is available and 2 means none. Only 1 leads to the service start.
        int netWorkState = 1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null) {
                // 是WIFI就获取ssid
                if (info.getType() == 1) {
                    String gatewaySSID = getGatewaySSID(context);
                    String logerInfo = "gatewaySSID：" + gatewaySSID;
                } else if (info.getSubtype() == 0) {
                }
                
                CLog.e("networkInfo.getTypeName() =" + info.getTypeName());
                
                if (info.getType() == 0){//手机网络
                }
                
            } else {
                netWorkState = 2;
            }
        } else {
            netWorkState = 2;
        }
        
        if (1 == netWorkState) {// 已有网络连接
            
            CLog.d("NetStatueReceiver startService");
        }
        
        if(1 ==netWorkState){
            
            // Both a stored session id and the login flag are required. Starting a service that is
            // already running just delivers the intent to it again.
            if (!TextUtils.isEmpty(AccUtil.getInstance().getSessionId()) && Constants.IS_LOGIN)
            {
                context.startService(new Intent(context, MessageService.class));
            }
        }
    }
    
    /**
     * 获取WIFI的SSID
     */
    public static String getGatewaySSID(Context paramContext) {
        // Stays empty when Wi-Fi is not connected or when any step throws, such as on a null
        // service or network info.
        String str = "";
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) paramContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) paramContext
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager
                        .getConnectionInfo();
                String BSSID = wifiInfo.getSSID();
                str = BSSID;
                // The platform reports a UTF-8 name inside double quotes, so "Home" becomes Home.
                // Unquoted values are returned as they are.
                if (str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"') {
                    str = str.substring(1, str.length() - 1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
