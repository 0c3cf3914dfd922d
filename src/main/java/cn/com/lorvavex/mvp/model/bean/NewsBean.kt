/*
 * Carries one news item's fields plus its banner and attachment lists as data classes; all three
 * implement Serializable, so an item with its nested lists can be serialized whole.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

data class NewsBean(val ID: String?
                    , val title: String?
                    , val channelTitle: String?
                    , val createTime: String?
                    , val createDate: String?
                    , val modifyDate: String?
                    , val source: String?
                    , val commentCount: Int?
                    , val picUrl: String?
                    , val attachments: ArrayList<AttachmentBean>?
                    , var banners: ArrayList<BannerBean>?
) : Serializable{

    /**
     * Unlike the outer fields, only name may be null here; the other fields reject null.
     */
    data class BannerBean(val ID: String
                          , val name: String?
                          , val type: Int
                          , val link: String
                          , val createTime: String
                          , val url: String
    ) : Serializable

    data class AttachmentBean(val ID: String?
                              , val error: String?
                              , val ext: String?
                              , val filename: String?
                              , val path: String?
                              , val sortID: Int?
                              , val srcId: String?
                              , val type: Int?
    ) : Serializable


}
