/*
 * Drives the online class detail screen. requestData loads one article's detail, while like and
 * collect send a user action for a given type and id. Each method first checks that a view is
 * attached, then subscribes to the matching call on the lazily built model. It turns the JSON
 * string reply into calls on mRootView and hands the disposable to addSubscription. A detail reply
 * with resultCode 200 becomes an OnlineClassDetailBean for setData. like and collect pass every
 * reply's resultMsg and resultCode to showLikeError or showCollectError, so the view must tell
 * success from failure by the code. Stream failures reach the same view method with
 * ExceptionHandle's message and code.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.MyApplication
import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.OnlineClassDetailContract
import cn.com.lorvavex.mvp.model.OnlineClassDetailModel
import cn.com.lorvavex.mvp.model.bean.OnlineClassDetailBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import cn.com.lorvavex.utils.NetworkUtil
import io.reactivex.functions.Consumer
import org.json.JSONObject

class OnlineClassDetailPresenter : BasePresenter<OnlineClassDetailContract.View>(), OnlineClassDetailContract.Presenter {

    private val onlineClassDetailModel by lazy {
        OnlineClassDetailModel()
    }


    /**
     * userId, type and id are passed unchanged to the model's like call; no loading state is shown
     * for this action.
     */
    override fun like(userId: String, type: String, id: String) {
        checkViewAttached()
        val disposable = onlineClassDetailModel.like(userId, type, id).subscribe(
                object : Consumer<String> {
                    override fun accept(t: String) {
                        mRootView?.let {
                            val jsonObject = JSONObject(t)
                            val resultCode = jsonObject.optInt("resultCode", 0)
                            val resultMsg = jsonObject.optString("resultMsg", "")
                            // This runs for every reply, including resultCode 200, so
                            // showLikeError is also the success path; a missing code arrives as 0.
                            it.showLikeError(resultMsg, resultCode)
                        }
                    }

                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        mRootView?.showLikeError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                    }
                }
        )
        disposable?.let {
            addSubscription(it)
        }
    }

    /**
     * Follows the same flow as like, but uses the model's collect call and the view's
     * showCollectError.
     */
    override fun collect(userId: String, type: String, id: String) {
        checkViewAttached()
        val disposable = onlineClassDetailModel.collect(userId, type, id).subscribe(
                object : Consumer<String> {
                    override fun accept(t: String) {
                        mRootView?.let {
                            val jsonObject = JSONObject(t)
                            val resultCode = jsonObject.optInt("resultCode", 0)
                            val resultMsg = jsonObject.optString("resultMsg", "")
                            // As with like, success and failure both arrive here, and the view
                            // tells them apart only by resultCode.
                            it.showCollectError(resultMsg, resultCode)
                        }
                    }

                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        mRootView?.showCollectError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                    }
                }
        )
        disposable?.let {
            addSubscription(it)
        }
    }


    override fun requestData(userId: String, id: String) {
        NetworkUtil.isWifi(MyApplication.context)
        checkViewAttached()
        // The loading state is dismissed only in the reply handler, and only while a view is still
        // attached.
        mRootView?.showLoading()
        val disposable = onlineClassDetailModel.getOnlineClassArticleDetail(userId, id).subscribe(
                object : Consumer<String> {
                    override fun accept(t: String) {
                        mRootView?.let {
                            it.dismissLoading()
                            val jsonObject = JSONObject(t)
                            val resultCode = jsonObject.optInt("resultCode", 0)
                            val resultMsg = jsonObject.optString("resultMsg", "")
                            if (resultCode != 200) {
                                // Any code other than 200 shows this fixed message instead of
                                // resultMsg; the text from the server is not used here.
                                it.showError("网络错误", ExceptionHandle.errorCode)
                            } else {
                                val detailJSONObject = jsonObject.optJSONObject("object")
                                // The "object" field is serialized back to text and parsed into
                                // OnlineClassDetailBean, and the cast gives setData its concrete
                                // type.
                                val detailBean = GsonUtils.getInstanceByJson(OnlineClassDetailBean::class.java, detailJSONObject.toString()) as OnlineClassDetailBean
                                mRootView?.setData(detailBean)
                            }
                        }
                    }

                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                    }
                }
        )
        // Registering the disposable lets BasePresenter handle it together with the like and
        // collect subscriptions.
        disposable?.let {
            addSubscription(it)
        }
    }
}
