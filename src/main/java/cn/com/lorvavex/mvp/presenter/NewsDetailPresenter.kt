/*
 * Drives a news detail view: requestData loads one item by user and ID, while like and collect
 * send an action for a user, type and id. Each call first checks that the view is attached,
 * subscribes to the matching NewsDetailModel request, parses the reply as JSON and reports to the
 * view. Every disposable goes to addSubscription. Only requestData shows and dismisses the loading
 * indicator.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.NewsDetailContract
import cn.com.lorvavex.mvp.model.NewsDetailModel
import cn.com.lorvavex.mvp.model.bean.NewsDetailBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class NewsDetailPresenter : BasePresenter<NewsDetailContract.View>(), NewsDetailContract.Presenter {

    /**
     * Built lazily on first use and shared by all three requests.
     */
    private val newsDetailModel : NewsDetailModel by lazy{
        NewsDetailModel()
    }


    override fun like(userId: String, type: String, id: String) {
        checkViewAttached()
        val disposable = newsDetailModel.like(userId,type,id)
                .subscribe(Consumer<String> {
                    mRootView?.run {
                        val dataJson = JSONObject(it)
                        val code = dataJson.optInt("resultCode", 0)
                        val msg = dataJson.optString("resultMsg", "")
                        // Every reply, including resultCode 200, goes to showLikeError with the
                        // server's code and message, so the view must decide from the code whether
                        // the like worked; a missing code arrives as 0.
                        showLikeError(msg,code)
                    }
                },
                Consumer<Throwable> {
                    mRootView?.showLikeError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                })
        disposable?.run {
            addSubscription(this)
        }
    }

    override fun collect(userId: String, type: String, id: String) {
        checkViewAttached()
        val disposable = newsDetailModel.collect(userId,type,id)
                .subscribe(Consumer<String> {
                    mRootView?.run {
                        val dataJson = JSONObject(it)
                        val code = dataJson.optInt("resultCode", 0)
                        val msg = dataJson.optString("resultMsg", "")
                        // As with like, success and failure both reach showCollectError and are
                        // told apart only by the code passed.
                        showCollectError(msg,code)
                    }
                },
                        Consumer<Throwable> {
                            mRootView?.showCollectError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                        })
        disposable?.run {
            addSubscription(this)
        }

    }

    override fun requestData(userId: String, ID: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = newsDetailModel.requestNewsDetail(userId,ID)
                .subscribe(Consumer<String> {
                    mRootView?.run {
                        dismissLoading()
                        val dataJson = JSONObject(it)
                        val code = dataJson.optInt("resultCode", 0)
                        val msg = dataJson.optString("resultMsg", "")
                        // Only 200 builds the NewsDetailBean from the object field; any other
                        // code, including a missing one read as 0, shows resultMsg with
                        // ExceptionHandle.errorCode rather than the server's code.
                        when(code){
                            200 -> {
                                val detailBean = GsonUtils.getInstanceByJson(NewsDetailBean::class.java, dataJson.optJSONObject("object").toString()) as NewsDetailBean

                                mRootView?.setData(detailBean)
                            }
                            else -> {
                                showError(msg,ExceptionHandle.errorCode)
                            }
                        }
                    }

                },
                        Consumer<Throwable> {
                            mRootView?.showError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                        })
        disposable?.run {
            addSubscription(this)
        }
    }

}
