/*
 * Handles phone binding. bindPhone sends username, code, openId and loginType, and on resultCode
 * 200 parses the returned user into a UserBean for setData. getCode asks the model for a code for
 * a phone without touching the loading state. Both methods subscribe to one lazily created model
 * and register the disposable through addSubscription. Stream errors are converted by
 * ExceptionHandle.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.BindPhoneContract
import cn.com.lorvavex.mvp.model.BindPhoneModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class BindPhonePresenter : BasePresenter<BindPhoneContract.View>(), BindPhoneContract.Presenter {
    private val model by lazy { BindPhoneModel() }
    override fun bindPhone(username: String, code: String, openId: String, loginType: Int) {
        checkViewAttached()
        getMRootView()?.showLoading()
        val disposable = model.bindPhone(username, code, openId, loginType)
                .subscribe({ bean ->
                    getMRootView()?.apply {
                        dismissLoading()
                        val json = JSONObject(bean)
                        // A resultCode other than 200, or none at all (read as 0), shows
                        // resultMsg, with an empty string if that field is absent.
                        when (json.optInt("resultCode", 0)) {
                            200 -> {
                                val data = json.optJSONObject("object").toString()
                                val bean = GsonUtils.getInstanceByJson(UserBean::class.java, data) as UserBean
                                getMRootView()?.setData(bean)
                            }
                            else -> {
                                showError(json.optString("resultMsg", ""), ExceptionHandle.errorCode)
                            }
                        }
                    }
                }, { error ->
                    getMRootView()?.apply {
                        // errorCode is read after handleException runs, since arguments evaluate
                        // left to right.
                        showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
                    }
                })
        disposable?.apply { addSubscription(this) }
    }

    /**
     * Unlike bindPhone, this method makes no showLoading call, so neither path has a loading state
     * to dismiss.
     */
    override fun getCode(phone: String) {
        checkViewAttached()
        // A successful response of the code request is not shown to the user.
        val disposable = model.getCode(phone)
                .subscribe({ _ ->
                    getMRootView()?.apply {
                    }
                }, { error ->
                    getMRootView()?.apply {
                        showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
                    }
                })
        // The success callback is empty, so only a failure reaches the view. The subscription is
        // still registered.
        disposable?.apply { addSubscription(this) }
    }
}
