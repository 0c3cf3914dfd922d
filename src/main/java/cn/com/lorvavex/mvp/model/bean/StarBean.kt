/*
 * Holds one star record with optional banner and resource lists; count is its only mutable
 * property.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

data class StarBean(
        val ID: String,
        val createTime: String,
        var count: Int,
        val name: String,
        val description: String,
        val typeId: String,
        val type: Int,
        val time: String,
        val banners: ArrayList<BannerBean>?,
        val resources: ArrayList<String>?
) : Serializable {
    /**
     * Must stay Serializable, since serializing a StarBean with non-null banners also writes each
     * BannerBean.
     */
    data class BannerBean(
            val ID: String,
            val name: String?,
            val type: Int,
            val link: String,
            val createTime: String,
            val url: String
    ) : Serializable
}
