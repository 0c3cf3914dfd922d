package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.CommentBean

interface CommentListContract {
    interface Presenter : IPresenter<View> {

        fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int)

        fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String)


    }

    interface View : IBaseView {

        fun setData(newsBeans: ArrayList<CommentBean>)

        fun showError(msg: String, errorCode: Int)

        /**
         * Reports the insertComment result with its own message and code, apart from showError.
         */
        fun showInsertComment(msg: String, errorCode: Int)

    }
}
