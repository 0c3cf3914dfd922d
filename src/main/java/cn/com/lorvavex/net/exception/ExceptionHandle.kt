/*
 * Maps a failed request's exception to a message for the user and records the matching code in
 * errorCode, which callers read after calling handleException.
 */
package cn.com.lorvavex.net.exception

import com.google.gson.JsonParseException

import org.json.JSONException

import retrofit2.HttpException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * 把请求中的异常转成提示文字，并记下对应的错误码
 */
object ExceptionHandle {

  /**
   * Shared by all calls, so it holds only the code from the most recently handled exception.
   */
  var errorCode = ErrorStatus.UNKNOWN_ERROR

  fun handleException(e: Throwable): String {
    val errorMsg: String
    when (e) {
      is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
        // Timeouts, refused connections and unknown hosts all count as network errors, which
        // screens can show as a no-network state.
        errorMsg = "网络连接异常"
        errorCode = ErrorStatus.NETWORK_ERROR
      }
      is JsonParseException, is JSONException, is ParseException -> {
        errorMsg = "数据解析异常"
        errorCode = ErrorStatus.SERVER_ERROR
      }
      is HttpException -> {
        errorMsg = "服务器异常"
        errorCode = ErrorStatus.SERVER_ERROR
      }
      else -> {
        errorMsg = "未知错误"
        errorCode = ErrorStatus.UNKNOWN_ERROR
      }
    }
    return errorMsg
  }
}
