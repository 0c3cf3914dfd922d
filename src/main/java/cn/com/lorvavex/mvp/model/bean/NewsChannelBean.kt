/*
 * Holds one news channel's identifier and title, both non-null and serializable.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

data class NewsChannelBean(val ID: String
                          , val title: String
) : Serializable
