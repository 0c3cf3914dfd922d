/*
 * Drives a comment screen with two server calls, one paging a subject's comments and one posting a
 * reply, both through a lazily built CommentListModel. Each call shows loading and subscribes.
 * When a response arrives while a view is present, it closes loading and checks the envelope's
 * resultCode. A list result goes to setData, and a successful post goes to showInsertComment with
 * the server's message. Transport failures in either call go through ExceptionHandle to showError.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.CommentListContract
import cn.com.lorvavex.mvp.model.CommentListModel
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class CommentListPresenter : BasePresenter<CommentListContract.View>() , CommentListContract.Presenter{

    private val commentListModel by lazy {
        CommentListModel()
    }

    override fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = commentListModel.requestCommentList(subjectId, pageNo, pageSize).subscribe({
            response ->
            mRootView?.let {
                it.dismissLoading()
                val root = JSONObject(response)
                val resultCode = root.optInt("resultCode", 0)
                val resultMsg = root.optString("resultMsg","")
                if(resultCode != 200){
                    it.showError("网络错误", ExceptionHandle.errorCode)
                }else {
                    val data = root?.optJSONArray("object")
                    // GsonUtils converts the text of the "object" array into CommentBean items;
                    // optJSONArray returns null when that key is absent or is not an array.
                    val list: ArrayList<CommentBean> = GsonUtils.jsonToArrayList(data.toString(), CommentBean::class.java)
                    mRootView?.setData(list)
                }
            }
        }, {
            t ->
            mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        })
        disposable?.let {
            addSubscription(disposable)
        }
    }

    override fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = commentListModel.insertComment(userId, subjectId, parentId, replyContent).subscribe({
            response ->
            mRootView?.let {
                it.dismissLoading()
                val root = JSONObject(response)
                val resultCode = root.optInt("resultCode", 0)
                val resultMsg = root.optString("resultMsg","")
                if(resultCode != 200){
                    it.showError("网络错误", ExceptionHandle.errorCode)
                }else {
                    val data = root?.optJSONArray("object")
                    // On success the server's resultMsg is passed to the view rather than any data
                    // from the response.
                    mRootView?.showInsertComment(resultMsg, 1)
                }
            }
        }, {
            t ->
            mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        })
        disposable?.let {
            addSubscription(disposable)
        }
    }
}
