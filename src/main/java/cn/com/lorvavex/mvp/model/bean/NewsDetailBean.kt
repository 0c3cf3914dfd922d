package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * @description:	新闻详情
 */
data class NewsDetailBean(
        val ID: String?,
        val author: String?,
        val channelId: Int?,
        val content: String?,
        val createDate: String?,
        val isTip: Int?,
        val keyword: String?,
        val modifyDate: String?,
        val sortID: Int?,
        val source: String?,
        val srcId: String?,
        val status: Int?,
        val summary: String?,
        val title: String?,
        val viceTitle: String?,
        val articleUrl: String?,
        val contentUrl: String?,
        val collect: Int,
        val like: Int
) : Serializable
