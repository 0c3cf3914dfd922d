/*
 * Reports whether the active network is WiFi; when there is no active network info the answer is
 * false.
 */
package cn.com.lorvavex.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络状态
 */
object NetworkUtil {

  /** 当前是否连着 WiFi */
  fun isWifi(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = manager.activeNetworkInfo
    return info != null && info.type == ConnectivityManager.TYPE_WIFI
  }
}
