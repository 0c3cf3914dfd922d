/*
 * Serializable record of one user's sign-up for an activity, the element type of
 * ActivityDetailBean.users.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * ID is the only non-null field, and people is the only var.
 */
data class ActivityUserSignBean(
        /**
         * ID
         */
        val ID: String,
        /**
         * 活动ID
         */
        val activityId: String?,

        val createTime: String?,
        /**
         * 用户手机号
         */
        val mobile: String?,
        /**
         * 用户姓名
         */
        val name: String?,
        /**
         * 排序ID
         */
        val sortID: Int?,
        /**
         * 真实参与数
         */
        var people: Int?,
        /**
         * 用户ID
         */
        val userId: String?
) : Serializable
