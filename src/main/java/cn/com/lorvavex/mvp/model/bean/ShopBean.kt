/*
 * Holds a shop entry with its attachments and banners; the nested classes are Serializable because
 * serializing a ShopBean also writes every element of its lists.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only banners is var, so it can be replaced after construction.
 */
data class ShopBean(val ID: String?,
                    val title: String?,
                    val channelTitle: String?, val createTime: String?, val modifyDate: String?, val source: String?,
                    val commentCount: Int?,
                    val attachments: ArrayList<AttachmentBean>?,
                    var banners: ArrayList<BannerBean>?)
    : Serializable {
    data class AttachmentBean(val ID: String?, val error: String?, val ext: String?,
                              val filename: String?,
                              val path: String?,
                              val sortID: Int?,
                              val srcId: String?,
                              val type: Int?) : Serializable

    /**
     * Unlike AttachmentBean, all fields except name are non-null here.
     */
    data class BannerBean(val ID: String, val name: String?, val type: Int, val link: String, val createTime: String, val url: String) : Serializable

}
