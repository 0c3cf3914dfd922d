/*
 * Wraps a news response; Gson maps the JSON key "object" into entity, the payload.
 */
package cn.com.lorvavex.mvp.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GsonNewsBean(
    val responseTime: Long?,
    val resultCode: Int?,
    val resultMsg: String,
    @SerializedName("object")
    val entity: Entity
) : Serializable {
    /**
     * Banners may be null, but articles is declared non-null.
     */
    data class Entity(
        var banners: ArrayList<NewsBean.BannerBean>?,
        var articles: ArrayList<NewsBean>
    ) : Serializable
}
