/*
 * Holds an SMS record and an id-name pair for SMS types, both Serializable.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * ID, content and userId are fixed; the other fields are var and can change after construction.
 */
data class SmsBean(val ID: String,
                   val content: String?,
                   var operation: Int?,
                   var type: String,
                   val userId: String?,
                   var position: Int,
                   var check: Boolean) : Serializable {

    data class SmsTypeBean(val id: String, val name: String) : Serializable
}
