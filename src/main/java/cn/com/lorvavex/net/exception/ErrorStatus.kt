package cn.com.lorvavex.net.exception

/**
 * 请求失败的错误码
 */
object ErrorStatus {
  /** 未知错误 */
  const val UNKNOWN_ERROR = 1002
  /** 服务器内部错误 */
  const val SERVER_ERROR = 1003
  /** 网络连接超时 */
  const val NETWORK_ERROR = 1004
}
