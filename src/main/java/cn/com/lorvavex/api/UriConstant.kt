/*
 * Server addresses, each read from a system property and falling back to the given default.
 */
package cn.com.lorvavex.api

/**
 * APP接口地址
 */

object UriConstant {
  // 系统属性可改写服务器地址（如指向本机的替身服务器）
  val BASE_HTTP_IP = System.getProperty("lorvavex.http_ip", "http://203.0.113.10")
  val BASE_URL = System.getProperty("lorvavex.base_url", "https://203.0.113.10:8443/meepo_salt/")
  val WX_API_HOST = System.getProperty("lorvavex.wx_api_host", "https://api.weixin.qq.com")
}
