/*
 * Drives a subject detail screen: loading one subject, paging its comments and posting a comment
 * or reply. Each method checks the view, shows loading, subscribes to a SubjectDetailModel call,
 * parses the JSON reply and reports through the view. Each then registers its Disposable with
 * addSubscription. Comment-list failures go to showCommentError rather than showError, so the view
 * can handle them apart from detail and posting failures.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.SubjectDetailContract
import cn.com.lorvavex.mvp.model.SubjectDetailModel
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.SubjectBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * FullName: cn.com.lorvavex.mvp.presenter
 * Description: 专题详情
 */
class SubjectDetailPresenter : BasePresenter<SubjectDetailContract.View>(), SubjectDetailContract.Presenter {

    /**
     * Built lazily on the first request and then reused by all three methods.
     */
    private val model: SubjectDetailModel by lazy { SubjectDetailModel() }

    /**
     * 请求专题详情
     * @param ID 专题id
     * @param userId 用户id
     */
    override fun requestData(ID: String, userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.requestSubjectDetailt(ID, userId)
        .subscribe(Consumer { s ->
            mRootView?.apply {
                dismissLoading()
                val json = JSONObject(s)
                val resultCode = json.optInt("resultCode", 0)
                val resultMsg = json.optString("resultMsg", "")
                // On a non-200 code the server's own resultMsg is shown; optString falls back to
                // an empty string when the field is absent.
                if (resultCode != 200) {
                    showError(resultMsg, ExceptionHandle.errorCode)
                } else {
                    // Here "object" is read as a single JSON object, not an array, and the result
                    // of getInstanceByJson is cast to SubjectBean.
                    val bean = GsonUtils.getInstanceByJson(SubjectBean::class.java, json.optJSONObject("object").toString()) as SubjectBean
                    mRootView?.setData(bean)
                }
            }
        }, Consumer { t ->
            mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)

        })
        subscribe?.let {
            addSubscription(subscribe)
        }
    }

    /**
     * 请求评论列表
     */
    override fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = model.requestCommentList(subjectId, pageNo, pageSize)
                .subscribe(Consumer { s ->
                    mRootView?.apply {
                        dismissLoading()

                        val json = JSONObject(s)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        if (resultCode != 200) {
                            // Both failure paths in this method report through showCommentError,
                            // keeping comment-list errors off the main error channel.
                            showCommentError("网络错误", ExceptionHandle.errorCode)
                        } else {
                            val commentList = GsonUtils.jsonToArrayList(json.optJSONArray("object").toString(), CommentBean::class.java)
                            // No merging with earlier pages happens here; each call hands over
                            // only the page it fetched.
                            mRootView?.setCommentList(commentList)
                        }
                    }
                }, Consumer { throwable ->
                    mRootView?.showCommentError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                })
        subscribe?.let {
            addSubscription(subscribe)
        }
    }

    /**
     * 进行评论/回复
     */
    override fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // One request serves both a comment and a reply; this presenter forwards parentId
        // unchanged and does not branch on it.
        val subscribe = model.insertComment(userId, subjectId, parentId, replyContent)
                .subscribe(Consumer { s ->
                    mRootView?.apply {
                        dismissLoading()

                        val json = JSONObject(s)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        if (resultCode != 200) {
                            showError("网络错误", ExceptionHandle.errorCode)
                        } else {
                            json.optJSONArray("object")
                            // On success the view gets the server's resultMsg together with the
                            // literal 1.
                            mRootView?.showInsertComment(resultMsg, 1)
                        }
                    }
                }, Consumer { throwable ->
                    mRootView?.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                })

        // The Disposable is passed as it, the same value as subscribe, so the request is
        // registered like those of the other two methods.
        subscribe?.let {
            addSubscription(it)
        }
    }
}
