/*
 * Serializable banner entry in which every field is non-null.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * publishTime is a Long, unlike the String times in the activity beans.
 */
data class BannerBean(
        val ID: String,
        val publishTime: Long,
        /**
         * 1、安排 2、直播 3、视频  4、链接
         */
        val type: Int,
        /**
         * 链接地址，优先级最高
         */
        val link: String,
        val title: String,
        val imgUrl: String
): Serializable
