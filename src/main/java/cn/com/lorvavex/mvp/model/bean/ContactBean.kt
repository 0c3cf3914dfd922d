/*
 * Holds one contact entry as a Serializable data class, with generated equality, copy and
 * toString.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * Only type, status, position and check are var and can change after construction.
 */
data class ContactBean(
    val ID: String,     //主键标识
    val name: String?,      //区域名称
    val content: String?,       //区域全称
    val telephone: String?,     //联系方式
    var type: Int?,         // 0：区域  1：手机
    var status: Int?,
    var position: Int,
    var check: Boolean
):Serializable;
