package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * 用户信息，由服务器返回的 "object" 解析而来
 */
data class UserBean(
    @JvmField val ID: String,// 用户 ID
    val username: String?,// 手机号
    val nickName: String?,// 昵称
    val loginType: Int,// 登录方式：0 手机号，2 微信
    val wxId: String?,// 绑定的微信 openId
    val userInfo: UserInfo?
) : Serializable {

  fun getID(): String = ID

  data class UserInfo(
      val photo: String?,// 头像
      val age: Int?,
      val blood: String?,// 血型
      val address: String?,// 住址
      val gmy: String?,// 国民原
      val history: String?,// 病史
      val profile: String?,// 个人简介
      val contact: String?,// 紧急联系人
      val phone: String?// 紧急联系人电话
  ) : Serializable
}
