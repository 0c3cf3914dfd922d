/*
 * Models the home response: status fields plus an entity, read from JSON key "object", that
 * bundles banners, articles, activities and shop goods.
 */
package cn.com.lorvavex.mvp.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HomeBean(
    val responseTime: Long,
    val resultCode: Int,
    val resultMsg: String,
    @SerializedName("object")
    val entity: Entity
) {
    /**
     * Entity and its banners are Serializable, while the outer HomeBean is not.
     */
    data class Entity(
        val banners: ArrayList<BannerBean>,
        val articles: ArrayList<NewsBean>,
        val activitys: ArrayList<ActivityBean>,
        val shops: ArrayList<GoodBean>
    ) : Serializable {

        /**
         * Home banners use this nested type, not NewsBean.BannerBean as news responses do.
         */
        data class BannerBean(
            val ID: String,
            val name: String,
            val type: Int,
            val link: String,
            val createTime: String,
            val url: String
        ) : Serializable
    }
}
