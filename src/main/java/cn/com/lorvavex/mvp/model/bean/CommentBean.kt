package cn.com.lorvavex.mvp.model.bean

import java.io.Serializable

/**
 * Every nested type is Serializable too; a field whose type is not would make Java serialization
 * of a comment throw NotSerializableException.
 */
data class CommentBean(
        val ID: String,// 主键标识
        val subjectID: String,// 栏目 id
        val szUser: SZUser?,// 评论人
        val replyContent: String?,// 评论内容
        val parentID: String,// 是否二级评论,不为空 说明是二级评论
        val rzUser: RZUser?,
        val createDate: String?,// 创建时间
        var status: Int?// 是否正面评价 不为空 正面评价
):Serializable{
    /**
     * 评论人    String = ID
     * 评论人昵称    String = nickName
     * 评论人图像    String = userInfo.photo
     */
    data class SZUser(
        var ID: String,
        var nickName: String,
        var userInfo: UserInfo?
    ):Serializable{
      data class UserInfo(
              var ID: String,
              var photo: String
      ):Serializable
    }
    /**
     * 被评论人    String = ID
     * 被评论人昵称    String = nickName
     * 被评论人图像    String = userInfo.photo
     */
    data class RZUser(
            var ID: String,
            var nickName: String,
            var userInfo: UserInfo?
    ):Serializable{
        /**
         * This UserInfo is a separate type from SZUser.UserInfo despite identical fields, so
         * neither can be assigned to the other.
         */
        data class UserInfo(
                var ID: String,
                var photo: String
        ):Serializable
    }
}
