package cn.com.lorvavex

/**
 * SharedPreferences 与 Intent 传值用到的键
 */
object Constants {
  /** 登录用户的 ID */
  const val SP_USER_ID = "sp_user_id"
  /** 登录方式：0 手机号，2 微信 */
  const val SP_USER_LOGIN_TYPE = "sp_user_login_type"
  /** 民星详情的 ID */
  const val BUNDLE_STAR_ID = "bundle_star_id"
}
