/*
 * Signs a user in through SignInModel and hands the parsed UserBean to the view on resultCode 200,
 * otherwise the server's resultMsg as the error text.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.SignInContract
import cn.com.lorvavex.mvp.model.SignInModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class SignInPresenter : BasePresenter<SignInContract.View>(), SignInContract.Presenter {
    private val signInMode: SignInModel by lazy {
        SignInModel()
    }

    override fun signIn(username: String, password: String, loginType: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Loading is dismissed before parsing, so both the success and server-error outcomes end
        // it; the throwable branch reports the handled exception instead.
        var disposable = signInMode.signIn(username, password, loginType).subscribe({
            mRootView?.apply {
                dismissLoading()
                var objs = JSONObject(it)
                var code: Int = objs.optInt("resultCode", 0)
                var msg: String? = objs.optString("resultMsg", "")
                if (code != 200) {
                    showError(msg!!, ExceptionHandle.errorCode)
                } else {
                    // The object field is turned back into a string for GsonUtils, which builds
                    // the UserBean from it.
                    var jsons: JSONObject = objs.optJSONObject("object")
                    var user = GsonUtils.getInstanceByJson(UserBean::class.java,jsons.toString()) as UserBean
                    mRootView?.setData(user)
                }
            }
        }, { t -> mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode) })

        // Handed to addSubscription along with the presenter's other requests.
        disposable?.let { addSubscription(it) }
    }
}
