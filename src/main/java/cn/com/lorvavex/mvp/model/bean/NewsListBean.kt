package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * @description:	新闻列表
 */
data class NewsListBean(
        var banners: ArrayList<BannerBean>,
        var newsBeans: ArrayList<NewsBean>
) : Serializable
