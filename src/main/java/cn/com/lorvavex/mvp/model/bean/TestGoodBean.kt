/*
 * Holds one goods record: text fields, counts, dates, a picture URL, plus attachment and banner
 * lists, declared Serializable for Java object serialization.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * banners is the only var, so it can be replaced after construction; count is the only
 * non-nullable field.
 */
data class TestGoodBean(
        val ID: String?,
        val title: String?,
        val content: String?,
        val count: Int,
        val summary: String?,
        val createDate: String?,
        val modifyDate: String?,
        val source: String?,
        val commentCount: Int?,
        val picUrl: String?,
        val attachments: ArrayList<AttachmentBean>?,
        var banners:ArrayList<BannerBean>?) : Serializable {

    /**
     * Attachments are Serializable too, since Java serialization of the outer bean writes each
     * attachments list element.
     */
    data class AttachmentBean(
            val ID: String?,
            val error: String?,
            val ext: String?,
            val filename: String?,
            val path: String?,
            val sortID: Int?,
            val srcId: String?,
            val type: Int?) : Serializable
}
