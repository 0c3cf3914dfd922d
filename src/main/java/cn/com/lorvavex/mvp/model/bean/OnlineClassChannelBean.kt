/*
 * A Serializable channel record whose two dates are stored as Int.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

data class OnlineClassChannelBean(
        val ID:String,
        val name:String,
        val title:String,
        val createDate:Int,
        val modifiedDate:Int
) : Serializable
