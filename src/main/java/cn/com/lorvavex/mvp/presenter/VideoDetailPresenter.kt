/*
 * Connects the video detail screen to its model. Each request method checks that the view is
 * attached, starts a call on the model, and registers the returned disposable through
 * addSubscription so the base presenter holds it. Replies arrive as JSON strings. The presenter
 * reads resultCode and resultMsg and sends the outcome to a matching view callback, while
 * subscription errors are turned into a message and code by ExceptionHandle. Every callback goes
 * through the nullable mRootView, so a view detached before the reply receives nothing.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.MyApplication
import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.VideoDetailContract
import cn.com.lorvavex.mvp.model.VideoDetailModel
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.StarDetailBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import cn.com.lorvavex.utils.NetworkUtil

import io.reactivex.functions.Consumer

import org.json.JSONObject

class VideoDetailPresenter : BasePresenter<VideoDetailContract.View>(), VideoDetailContract.Presenter {

    /**
     * Built on first use, then reused for every request this presenter makes.
     */
    private val videoDetailModel:VideoDetailModel by lazy {
        VideoDetailModel()
    }

    /**
     * Sends a like for the given target and passes the server's resultMsg and resultCode to
     * showLikeError whatever the code is, so the view decides what each code means.
     */
    override fun like(userId: String, type: String, id: String) {
        checkViewAttached()

        val mDisposable = videoDetailModel.like(userId, type, id).subscribe (
                Consumer {
                    mRootView?.run {
                        val jsonObject = JSONObject(it)
                        // A reply without resultCode reads as 0, and one without resultMsg reads
                        // as an empty string.
                        val resultCode = jsonObject.optInt("resultCode", 0);
                        val resultMsg = jsonObject.optString("resultMsg", "");
                        showLikeError(resultMsg,resultCode)
                    }
                },Consumer{
                    // ExceptionHandle.errorCode is read after handleException has returned for
                    // this throwable.
                    mRootView?.showLikeError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                })
        addSubscription(mDisposable)
    }

    /**
     * Follows the same flow as like, but reports through showCollectError.
     */
    override fun collect(userId: String, type: String, id: String) {
        checkViewAttached()

        val mDisposable = videoDetailModel.collect(userId, type, id).subscribe(
                Consumer {
                    mRootView?.run {
                        val jsonObject = JSONObject(it)
                        val resultCode = jsonObject.optInt("resultCode", 0);
                        val resultMsg = jsonObject.optString("resultMsg", "");
                        showCollectError(resultMsg,resultCode)
                    }
                },Consumer {
                    mRootView?.showCollectError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                })
        addSubscription(mDisposable)
    }

    override fun loadVideoInfo(userId: String, id: String) {
        NetworkUtil.isWifi(MyApplication.context)

        checkViewAttached()
        // The loading indicator is dismissed inside the success callback, before the reply is
        // parsed.
        mRootView?.showLoading()
        val mDisposable = videoDetailModel.getStarDetail(userId, id).subscribe(
                Consumer {
                    mRootView?.run {
                        dismissLoading()
                        val jsonObject = JSONObject(it)
                        val resultCode = jsonObject.optInt("resultCode", 0);
                        val resultMsg = jsonObject.optString("resultMsg", "");
                        // Only exactly 200 counts as success. A reply with resultCode 500, or with
                        // no resultCode (read as 0), shows the fixed error text with
                        // ExceptionHandle.errorCode instead of the server's message.
                        if (resultCode != 200) {
                            showError("网络错误",ExceptionHandle.errorCode)
                        } else{
                           // The object field is turned back into a string so that GsonUtils can
                           // map it onto StarDetailBean.
                           val objectJson = jsonObject.optJSONObject("object").toString()
                            val starDetailBean = GsonUtils.getInstanceByJson(StarDetailBean::class.java, objectJson) as StarDetailBean
                            mRootView?.setVideoInfo(starDetailBean)
                        }
                    }
                },Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                }
                )
        addSubscription(mDisposable)
    }

    override fun requestRelatedVideo(id: String) {

    }

    /**
     * Fetches one page of comments for subjectId; pageNo and pageSize go to the model unchanged.
     */
    override fun requestCommentList(subjectId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val mDisposable = videoDetailModel.requestCommentList(subjectId, pageNo, pageSize).subscribe(
                Consumer {
                    mRootView?.run {
                        dismissLoading()
                        val jsonObject = JSONObject(it)
                        val resultCode = jsonObject.optInt("resultCode", 0);
                        val resultMsg = jsonObject.optString("resultMsg", "");
                        if (resultCode != 200) {
                            // Comment failures use showCommentError, so the comment area can show
                            // its own error apart from the main content.
                            showCommentError("网络错误",ExceptionHandle.errorCode)
                        } else{
                            // Here object holds an array, which is converted into a list of
                            // CommentBean and handed to the view as one page.
                            val objectJsonArray = jsonObject.optJSONArray("object")
                            val commentBeanList = GsonUtils.jsonToArrayList(objectJsonArray.toString(),CommentBean::class.java)
                            mRootView?.setCommentList(commentBeanList)
                        }
                    }
                },Consumer {
                    mRootView?.showCommentError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                }
        )
        addSubscription(mDisposable)
    }

    /**
     * Posts replyContent under parentId for subjectId. On success the view gets the server's
     * resultMsg with a fixed code of 1.
     */
    override fun insertComment(userId: String, subjectId: String, parentId: String, replyContent: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val mDisposable = videoDetailModel.insertComment(userId, subjectId, parentId,replyContent).subscribe(
                Consumer {
                    mRootView?.run {
                        dismissLoading()
                        val jsonObject = JSONObject(it)
                        val resultCode = jsonObject.optInt("resultCode", 0);
                        val resultMsg = jsonObject.optString("resultMsg", "");
                        if (resultCode != 200) {
                            // A failed insert reports through the general showError rather than
                            // the comment callback.
                            showError("网络错误",ExceptionHandle.errorCode)
                        } else{
                            val objectJsonArray = jsonObject.optJSONArray("object")

                            mRootView?.showInsertComment(resultMsg,1)
                        }
                    }
                },Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                }
        )
        addSubscription(mDisposable)
    }

}
