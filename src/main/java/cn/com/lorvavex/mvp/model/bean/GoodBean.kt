/*
 * Carries one shop item; all fields but ID and name are declared nullable.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

data class GoodBean(
    val ID: String,
    val name: String,
    val description: String?,
    val price: Float?,
    val createTime: String?,
    val picUrl: String?,
    val url: String?
) : Serializable
