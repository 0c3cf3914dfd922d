/*
 * Serializable full record of one activity, holding its signed-up users as a list of
 * ActivityUserSignBean; every field is nullable.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Adds address, content, free flag, phone, type and users to the fields of ActivityBean. joinCount
 * is the only var here, and status is val, unlike in ActivityBean.
 */
data class ActivityDetailBean(
        val ID: String?,
        /**
         * 活动地址
         */
        val address: String?,
        /**
         * 活动内容
         */
        val content: String?,
        val createTime: String?,
        /**
         * 结束时间
         */
        val endTime: String?,
        /**
         * 是否免费
         */
        val free: Int?,
        /**
         * 参与人数
         */
        var joinCount: Int?,
        /**
         * 活动名称
         */
        val name: String?,
        /**
         * 活动配图
         */
        val picUrl: String?,
        val sortID: Int?,
        /**
         * 活动开始时间
         */
        val startTime: String?,
        /**
         * 活动状态(0:未开始 1:已开始 2:已结束 9:被推荐)
         */
        val status: Int?,
        /**
         * 咨询电话
         */
        val tel: String?,
        /**
         * 活动类型(1:直播 2:活动 3:推荐)
         */
        val type: Int?,
        /**
         * 参与用户信息
         */
        val users: ArrayList<ActivityUserSignBean>?
): Serializable
