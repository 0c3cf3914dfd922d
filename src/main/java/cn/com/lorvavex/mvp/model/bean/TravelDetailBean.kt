/*
 * Carries one detail record with every field nullable; being Serializable lets Java serialization
 * write it, users list included.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * Only joinCount is a var, so it alone can change after construction.
 */
data class TravelDetailBean(
        val ID : String?,
        val address : String?,
        val content : String?,
        val createTime : String?,
        val endTime : String?,
        val free : Int?,
        var joinCount : Int?,
        val name : String?,
        val picUrl : String?,
        val sortID : Int?,
        val startTime : String?,
        val status : Int?,
        val tel : String?,
        val type : Int?,
        val users : ArrayList<ActivityUserSignBean>?
) : Serializable
