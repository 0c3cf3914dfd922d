/*
 * Carries one detail record with an optional list of attached resource entries; both classes are
 * Serializable, so a record and its resources serialize together.
 */
package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only count is a var, so it alone can change after construction; because it takes part in the
 * generated equals and hashCode, changing it changes comparisons.
 */
data class StarDetailBean(val ID: String,
                          val audioUrl: String,
                          val author: String,
                          val banner: Int?,
                          val content: String,
                          var count: Int,
                          val createTime: String,
                          val description: String,
                          val name: String,
                          val sortID: Int,//显示排序
                          val time: String,
                          val type: Int,
                          val typeId: String?,
                          val userId: String?,
                          val resources: ArrayList<Resources>?,
                          val collect: Int,
                          val like: Int) : Serializable {
    /**
     * This must be Serializable as well, or serializing a record with a non-null resources list
     * fails.
     */
    data class Resources(val ID: String,
                         val createTime: String?,
                         val ext: String?, //文件类型
                         val path: String?,
                         val showId: String?) : Serializable
}
