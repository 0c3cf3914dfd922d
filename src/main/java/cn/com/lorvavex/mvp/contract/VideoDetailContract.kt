/*
 * Describes a video detail screen that loads item info, related items and a paged comment list,
 * and lets the user like, collect and post comments. Like, collect, comment loading and comment
 * posting each have their own error callback on the view, so one failed action can be shown
 * without replacing the main error state.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.StarDetailBean

interface VideoDetailContract {

    interface View: IBaseView {

        fun setBackground(url: String)

        fun setVideoInfo(itemInfo: StarDetailBean)

        /**
         * Receives the items returned for requestRelatedVideo.
         */
        fun setRecentRelatedVideo(itemList: java.util.ArrayList<StarDetailBean>)

        fun showError(errorMsg: String, errorCode: Int)
        fun showLikeError(errorMsg: String, errorCode: Int)
        fun showCollectError(errorMsg: String, errorCode: Int)
        //评论列表
        fun setCommentList(bean: java.util.ArrayList<CommentBean>)
        /**
         * Reports a failed requestCommentList separately from showError.
         */
        fun showCommentError(msg: String, errorCode: Int)
        //插入评论
        fun showInsertComment(msg: String, errorCode: Int)
    }
    interface Presenter: IPresenter<View> {

        fun loadVideoInfo(userId: String, id: String)

        fun requestRelatedVideo(id: String)
        fun like(userId: String, type: String, id: String)
        fun collect(userId: String, type: String, id: String)
        //请求评论
        fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int)
        //添加评论
        fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String)
    }
}
