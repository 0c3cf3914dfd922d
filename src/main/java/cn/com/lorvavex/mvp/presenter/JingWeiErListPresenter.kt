/*
 * Loads pages of JingWeiErBean records, either by an integer type or by a user id string, and
 * reports the list or an error back to the contract view. Each request shows loading and
 * subscribes to the model's response string. That string is parsed as an envelope of resultCode,
 * resultMsg and object, and on code 200 the object array becomes a list for setData. Both
 * overloads handle the response the same way; only the model call differs.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.JingWeiErListContract
import cn.com.lorvavex.mvp.model.JingWeiErListModel
import cn.com.lorvavex.mvp.model.bean.JingWeiErBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class JingWeiErListPresenter: BasePresenter<JingWeiErListContract.View>(), JingWeiErListContract.Presenter {
    private val model: JingWeiErListModel by lazy { JingWeiErListModel() }

    override fun requestData(type: Int, pageNo: Int, pageSize: Int) {
        // Runs BasePresenter's view check before any view callback is made.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestJingWeiErList(type, pageNo, pageSize)
                .subscribe(
                        { t ->
                            mRootView?.apply {
                                dismissLoading()
                                val jsonParser = JSONObject(t)
                                // A missing or non-numeric resultCode yields 0, which falls to the
                                // error branch; e.g. {"resultMsg":"x"} shows "x".
                                val responseCode = jsonParser.optInt("resultCode", 0)
                                val responseMessage = jsonParser.optString("resultMsg", "")
                                when(responseCode){
                                    200 -> {//请求成功
                                        val list = GsonUtils.jsonToArrayList(
                                                jsonParser.optJSONArray("object").toString(), JingWeiErBean::class.java)
                                        mRootView?.setData(list)
                                    }
                                    else -> {//请求错误
                                        // Inside apply this resolves to the view's showError,
                                        // passing the server's resultMsg with ExceptionHandle's
                                        // errorCode.
                                        showError(responseMessage, ExceptionHandle.errorCode)
                                    }
                                }

                            }
                        },
                        { e ->
                            mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        }
                )
        // Hands the subscription to addSubscription; the null check guards the platform-typed
        // result of subscribe.
        if (disposable != null) {
            addSubscription(disposable)
        }
    }

    /**
     * Same pipeline as the type overload, but the model is queried by user id instead of type.
     */
    override fun requestData(userId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestJingWeiErList(userId, pageNo, pageSize)
                .subscribe(
                        { t ->
                            mRootView?.apply {
                                dismissLoading()
                                val jsonParser = JSONObject(t)
                                val responseCode = jsonParser.optInt("resultCode", 0)
                                val responseMessage = jsonParser.optString("resultMsg", "")
                                when(responseCode){
                                    200 -> {//请求成功
                                        val list = GsonUtils.jsonToArrayList(
                                                jsonParser.optJSONArray("object").toString(), JingWeiErBean::class.java)
                                        mRootView?.setData(list)
                                    }
                                    else -> {//请求错误
                                        showError(responseMessage, ExceptionHandle.errorCode)
                                    }
                                }

                            }
                        },
                        { e ->
                            mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        }
                )
        if (disposable != null) {
            addSubscription(disposable)
        }
    }

}
