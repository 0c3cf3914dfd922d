package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.SubjectBean

interface SubjectDetailContract {
    interface Presenter : IPresenter<View> {

        /**
         * Takes the subject id before the userId, the reverse of the order NewsDetailContract
         * uses.
         */
        fun requestData(id: String, userId: String)
        fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int)
        fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String)
    }

    interface View : IBaseView {

        fun setData(bean: SubjectBean)
        fun setCommentList(bean: ArrayList<CommentBean>)
        fun showError(msg: String, errorCode: Int)
        /**
         * Comment-list failures arrive here, apart from showError for the subject itself.
         */
        fun showCommentError(msg: String, errorCode: Int)
        fun showInsertComment(msg: String, errorCode: Int)
    }
}
