/*
 * Loads the online class channel list and hands it to the attached view. requestData shows the
 * loading state and subscribes to the model's request, which replies with a raw JSON string. A
 * reply whose resultCode is 200 has its "object" array mapped to OnlineClassChannelBean items for
 * setData. Any other code shows resultMsg as an error, and a stream failure shows
 * ExceptionHandle's message. The disposable is passed to addSubscription so BasePresenter keeps it
 * with its other subscriptions.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.OnlineClassChannelContract
import cn.com.lorvavex.mvp.model.OnlineClassChannelModel
import cn.com.lorvavex.mvp.model.bean.OnlineClassChannelBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class OnlineClassChannelPresenter : BasePresenter<OnlineClassChannelContract.View>(), OnlineClassChannelContract.Presenter {

    /**
     * Built on first use, so creating the presenter does not create the model.
     */
    private val onlineClassChannelModel by lazy {
        OnlineClassChannelModel()
    }

    override fun requestData() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = onlineClassChannelModel.requestOnlineClassChannel().subscribe(
                object : Consumer<String> {
                    override fun accept(t: String) {
                        // The view is read again when the reply arrives because it may have
                        // detached by then; if it has, the reply is dropped.
                        mRootView?.let {
                            it.dismissLoading()
                            val jsonObject = JSONObject(t)
                            // A reply without resultCode gets 0 here, which is not 200 and so
                            // takes the error branch.
                            val resultCode = jsonObject.optInt("resultCode", 0)
                            val resultMsg = jsonObject.optString("resultMsg", "")
                            if (resultCode != 200) {
                                it.showError(resultMsg, ExceptionHandle.errorCode)
                            } else {
                                val online_clips = jsonObject.optJSONArray("object")
                                // The array is turned back into text so GsonUtils can map each
                                // element to an OnlineClassChannelBean.
                                val data: ArrayList<OnlineClassChannelBean> = GsonUtils.jsonToArrayList(online_clips.toString(), OnlineClassChannelBean::class.java)
                                mRootView?.setData(data)
                            }
                        }
                    }

                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // handleException(t) is evaluated before errorCode is read, so both come
                        // from the same failure.
                        mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                    }
                }
        )
        disposable?.let {
            addSubscription(it)
        }
    }

}
