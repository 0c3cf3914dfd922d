/*
 * Presenter for a subject's comment thread: it loads comments page by page and posts new ones
 * through StarCommentListModel, reporting to a CommentListContract view. Each call checks that the
 * view is attached, shows loading and registers its subscription with addSubscription. Both
 * handlers parse the JSON reply and treat only resultCode 200 as success. A business failure shows
 * a fixed message instead of the server's resultMsg, and stream errors go through ExceptionHandle.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.CommentListContract
import cn.com.lorvavex.mvp.model.StarCommentListModel
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

import org.json.JSONObject

class StarCommentListPresenter : BasePresenter<CommentListContract.View>(), CommentListContract.Presenter {

    /**
     * Built lazily on the first request and shared by both calls.
     */
    private val commentListModel by lazy {
        StarCommentListModel()
    }

    /**
     * subjectId chooses the thread. pageNo and pageSize pass through unchanged to the model.
     */
    override fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                commentListModel.requestCommentList(subjectId, pageNo, pageSize).subscribe(Consumer<String> { result ->
                    mRootView?.let {
                        it.dismissLoading()

                        val jsonObject = JSONObject(result)
                        val resultCode = jsonObject.optInt("resultCode", 0)//错误码
                        val resultMsg = jsonObject.optString("resultMsg", "")//错误信息
                        if (resultCode != 200) {
                            //错误的情况，业务错误
                            it.showError("网络错误", ExceptionHandle.errorCode)
                        } else {
                            //正确的情况，获取列表数据
                            val jsonString = jsonObject.optJSONArray("object").toString()
                            // Each element of "object" becomes a CommentBean, and the whole list
                            // goes to setData.
                            val commentListBean = GsonUtils.jsonToArrayList(jsonString, CommentBean::class.java)
                            mRootView?.setData(commentListBean)
                        }
                    }
                }, Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }

    /**
     * parentId goes to the model together with the comment. The view learns the outcome through
     * showInsertComment or showError.
     */
    override fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                commentListModel.insertComment(userId, subjectId, parentId, replyContent).subscribe(Consumer<String> { result ->
                    mRootView?.let {
                        it.dismissLoading()

                        val jsonObject = JSONObject(result)
                        val resultCode = jsonObject.optInt("resultCode", 0)//错误码
                        val resultMsg = jsonObject.optString("resultMsg", "")//错误信息
                        if (resultCode != 200) {
                            //错误的情况，业务错误
                            it.showError("网络错误", ExceptionHandle.errorCode)
                        } else {
                            //正确的情况
                            val jsonString = jsonObject.optJSONArray("object")
                            // On success the server's resultMsg is shown, with 1 as the second
                            // argument.
                            mRootView?.showInsertComment(resultMsg, 1)
                        }
                    }
                }, Consumer {
                    // A failed post reports through the same showError that comment loading uses.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }


}
