/*
 * Response wrapper that Gson fills, with a response time, result code and message around a payload
 * of test goods, ads and top goods.
 */
package cn.com.lorvavex.mvp.model.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class MallBean(
        val responseTime: Long,
        val resultCode: Int,
        val resultMsg: String,
        @SerializedName("object")
        val entity: Entity
) {
    data class Entity(
            val testgoods: ArrayList<TestGoodBean>,
            val adList: ArrayList<ADBean>,
            val topList: ArrayList<GoodBean>
    ):Serializable {
        data class ADBean(
                val ID: String,
                val picUrl: String,
                val url: String
        ):Serializable
    }
}
