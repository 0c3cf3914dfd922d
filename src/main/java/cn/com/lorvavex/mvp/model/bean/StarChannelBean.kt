/*
 * Serializable holder for a star channel's ID, name and two sort values.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

data class StarChannelBean(
                val ID: String,
                val name: String,
                val sortID: Int,
                val sortId: Int
) : Serializable
