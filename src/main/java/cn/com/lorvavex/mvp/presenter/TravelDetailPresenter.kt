/*
 * Drives a travel detail screen with two independent requests to one lazily created model: loading
 * the detail and signing a user up. Each shows its own spinner, parses the response body as JSON,
 * branches on resultCode and reports either data or the server's resultMsg to the view. Sign-up
 * uses separate loading and error callbacks, so its state is kept apart from the detail load.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.TravelDetailContract
import cn.com.lorvavex.mvp.model.TravelDetailModel
import cn.com.lorvavex.mvp.model.bean.TravelDetailBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class TravelDetailPresenter : BasePresenter<TravelDetailContract.View>(), TravelDetailContract.Presenter {
    private val model: TravelDetailModel by lazy {
        TravelDetailModel()
    }

    override fun requestData(ID: String, userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestTravelDetailt(ID, userId)?.subscribe(
                { response ->
                    mRootView?.let {
                        it.dismissLoading()
                        val json = JSONObject(response)
                        //解析获取一级key
                        val result = json.optInt("resultCode", 0)
                        val wrong = json.optString("resultMsg", "")

                        // resultCode defaults to 0 when absent, so such a body shows resultMsg,
                        // which itself defaults to an empty string.
                        if (result != 200) {
                            it.showError(wrong, ExceptionHandle.errorCode)
                        } else {
                            // The object field is turned back into a string and handed to
                            // GsonUtils with the target class, and the cast expects a
                            // TravelDetailBean back.
                            val detailBean = GsonUtils.getInstanceByJson(TravelDetailBean::class.java, json.optJSONObject("object").toString()) as TravelDetailBean
                            mRootView?.setData(detailBean)
                        }
                    }
                }, { t ->
            mRootView?.let {
                it.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        })
        disposable?.let { addSubscription(it) }
    }

    /**
     * 游学签到
     */
    override fun travelUserSign(travelId: String, userId: String, name: String, mobile: String, people: Int) {
        checkViewAttached()
        mRootView?.showSignLoading()
        val disposable = model.travelUserSign(travelId, userId, name, mobile, people)?.subscribe(
                { response ->
                    mRootView?.let {
                        it.dismissSignLoading()
                        val json = JSONObject(response)
                        //解析获取一级key
                        val result = json.optInt("resultCode", 0)
                        val wrong = json.optString("resultMsg", "")

                        // Only 200 and 500 are handled, so any other code leaves the spinner
                        // dismissed with no further view call.
                        when (result) {
                            200 -> {
                                mRootView?.setSign()
                            }
                            500 -> {
                                it.showSignError(wrong, ExceptionHandle.errorCode)
                            }
                        }
                    }
                }, { t ->
            mRootView?.let {
                // The spinner is dismissed here too, since the success lambda that would dismiss
                // it does not run on failure.
                it.dismissSignLoading()
                it.showSignError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        })
        disposable?.let { addSubscription(it) }
    }
}
