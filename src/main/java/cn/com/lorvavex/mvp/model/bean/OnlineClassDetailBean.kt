/*
 * Immutable, Java-serializable record of one detail entry, carrying a nested list of media
 * entries.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Equality and hashCode compare all seventeen properties, including the contents of medias.
 */
data class OnlineClassDetailBean(
    val ID: String,
    val articleUrl: String,
    val banner: Int,
    val channelId: Int,
    val count: Int,
    val createTime: String,
    val remoteId: Int,
    val sortID: Int,
    val status: Int,
    val title: String,
    val type: Int,
    val url: String,
    val summary: String,
    val viceTitle: String,
    val medias: ArrayList<Media>,
    val collect: Int,
    val like: Int
) : Serializable {
    /**
     * Media must also be Serializable, since serializing the outer object writes every element of
     * medias and would otherwise throw NotSerializableException.
     */
    data class Media(
        val ID: String,
        val name: String,
        val roomId: String,
        val url: String
    ) : Serializable
}
