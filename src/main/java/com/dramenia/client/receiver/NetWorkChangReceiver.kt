/*
 * Logs two kinds of system broadcast: Wi-Fi radio on/off state changes, and connectivity changes
 * for mobile data and Wi-Fi. Each branch checks the intent action independently, so one intent can
 * only match one branch. Nothing is stored or forwarded; every outcome is a log line.
 */
package com.dramenia.client.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.dramenia.client.util.errorLog

class NetWorkChangReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent) {
        //监听WIFI的打开与关闭，与WIFi的连接无关
        if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) {
            // A missing state extra reads as 0.
            val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            errorLog("wifiState:" + wifiState)
        }
        //监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val networkInfo = intent
                    .getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            if (networkInfo != null) {
                // Only a network that is both CONNECTED and available counts as up. Any other
                // state, for any network type, takes the else branch and logs a disconnect.
                if (NetworkInfo.State.CONNECTED == networkInfo.state && networkInfo.isAvailable) {
                    if (networkInfo.type == ConnectivityManager.TYPE_MOBILE
                            || networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        errorLog(getConnectionType(networkInfo.type) + "连上")
                    }
                } else {
                    errorLog(getConnectionType(networkInfo.type) + "断开")
                }
            }
        }
    }
//    网络类型的显示名称
    private fun getConnectionType(type: Int): String {
        // Any type other than mobile or Wi-Fi yields an empty label, so the log line holds only
        // the status word.
        var connType = ""
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据"
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络"
        }
        return connType
    }
}
