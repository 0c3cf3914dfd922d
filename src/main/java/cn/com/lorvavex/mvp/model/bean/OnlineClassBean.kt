/*
 * Holds an online class record in Serializable data classes; the three lists may be null, and
 * count is the only field that can change after construction.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

data class OnlineClassBean(
        val id:String,
        val title:String,
        val type:Int,
        val url:String,
        val createTime:Long,
        var count:Int,
        val banners:ArrayList<BannerBean>?,
        val headerMenus:ArrayList<HeaderMenuBean>?,
        val resources:ArrayList<String>?
) : Serializable{

    /**
     * Must stay Serializable so that serializing the outer class also writes its banners.
     */
    data class BannerBean(
            val id:String,
            val title:String?,
            val channelId:Int,
            val type:Int,
            val articleUrl:String,
            val createTime:Long,
            val url:String,
            val count:Int
    ) : Serializable


    data class HeaderMenuBean(
            val ID:String,
            val name:String,
            val title:String,
            val logo:String,
            val createTime:Long,
            val modifiedDate:Long
    ) : Serializable
}
