/*
 * Serializable data class describing one subject, with mostly nullable text fields.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * joinCount is the only mutable field and may be null.
 */
data class SubjectBean(val ID: String,
                       val name: String?,
                       val description: String?,
                       val startTime: String?,
                       val endTime: String?,
                       val picUrl: String?,//图片路径
                       var joinCount: Int?) : Serializable   //参与总数
