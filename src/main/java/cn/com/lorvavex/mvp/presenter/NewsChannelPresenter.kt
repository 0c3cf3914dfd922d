/*
 * Loads the news channel list for a view: requestData shows loading, subscribes to the model's
 * channel request, parses the reply string as JSON, and either passes the channel beans to setData
 * or shows an error. The subscription is handed to the base presenter through addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.NewsChannelContract
import cn.com.lorvavex.mvp.model.NewsChannelModel
import cn.com.lorvavex.mvp.model.bean.NewsChannelBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class NewsChannelPresenter : BasePresenter<NewsChannelContract.View>(), NewsChannelContract.Presenter {

    /**
     * Created on first use, so the model is only built once requestData runs.
     */
    private val newsChannelModel : NewsChannelModel by lazy{
        NewsChannelModel()
    }


    override fun requestData() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = newsChannelModel.requestNewsChannel()
                .subscribe(Consumer<String> {
                    mRootView?.run {
                        dismissLoading()
                        val dataJson = JSONObject(it)
                        val code = dataJson.optInt("resultCode", 0)
                        val msg = dataJson.optString("resultMsg", "")
                        // A missing resultCode reads as 0 and, like any code other than 200, ends
                        // in showError with resultMsg; for example, resultCode 500 shows that
                        // reply's own message.
                        when(code){
                            200 -> {
                                val data = GsonUtils.jsonToArrayList(dataJson.optJSONArray("object").toString(),NewsChannelBean::class.java)
                                mRootView?.setData(data)
                            }
                            else -> {
                                showError(msg,ExceptionHandle.errorCode)
                            }
                        }
                    }

                },
                Consumer<Throwable> {
                    mRootView?.run {
                        // Arguments are evaluated left to right, so errorCode is read after
                        // handleException(it) has run.
                        showError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                    }
                })
        disposable?.run {
            addSubscription(this)
        }
    }
}
