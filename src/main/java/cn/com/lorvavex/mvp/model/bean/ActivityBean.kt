/*
 * Serializable summary of one activity; only joinCount and status are var, so only they can
 * change.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

data class ActivityBean(
        val ID: String,
        val name: String?,
        val startTime: String?,
        val endTime: String?,
        val picUrl: String?,
        var joinCount: Int?,
        var status: Int?
): Serializable
