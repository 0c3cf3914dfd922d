/*
 * Serializable data holder in which only ID is required; the other fields may be null, and content
 * and status can change after construction.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

data class JingWeiErBean(
        val ID: String,
        val title: String?,
        val createDate: String?,
        val picUrl: String?,
        var content:String?,
        var status:Int?
):Serializable
