package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * Only ID is non-null; joinCount and status can change after construction.
 */
data class TravelBean(
        val ID: String,//游记ID
        val name: String?,//游记名称
        val startTime: String?,//游记开始时间
        val endTime: String?,//游记结束时间
        val picUrl: String?,//游记背景图片
        var joinCount:Int?,//参与数量
        var status: Int?// 是否参与
        ) : Serializable
