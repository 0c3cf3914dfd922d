package cn.com.lorvavex.api

/**
 * APP接口地址
 */

object UriConstant {
  val BASE_HTTP_IP = "http://203.0.113.10"
  val BASE_URL = "https://203.0.113.10:8443/meepo_salt/"
}
