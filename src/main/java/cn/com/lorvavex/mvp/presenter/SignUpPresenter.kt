/*
 * Registers a user through SignUpModel and can request a code for a phone number; signUp parses
 * the JSON reply like sign-in, showing resultMsg on any code other than 200 and passing a UserBean
 * to the view on success.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.SignUpContract
import cn.com.lorvavex.mvp.model.SignUpModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class SignUpPresenter : BasePresenter<SignUpContract.View>(), SignUpContract.Presenter {
    private val signUpMode: SignUpModel by lazy {
        SignUpModel()
    }

    override fun signUp(username: String, password: String, code: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The code parameter goes to the model; inside the callback a local code shadows it with
        // the resultCode, which defaults to 0 when absent.
        var disposable = signUpMode.signUp(username,password,code).subscribe({

            mRootView?.apply {
                dismissLoading()
                var objs = JSONObject(it)
                var code: Int = objs.optInt("resultCode", 0)
                var msg: String? = objs.optString("resultMsg", "")
                if (code != 200) {
                    showError(msg!!, ExceptionHandle.errorCode)
                } else {
                    var jsons: JSONObject = objs.optJSONObject("object")
                    var user = GsonUtils.getInstanceByJson(UserBean::class.java,jsons.toString()) as UserBean
                    mRootView?.setData(user)
                }
            }
        }, { t ->  mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode) })

        // Handed to addSubscription like the presenter's other requests.
        disposable?.let { addSubscription(it) }
    }

    override fun getCode(phone: String) {
        checkViewAttached()
        // Both callbacks leave the view untouched and no loading is shown; only the subscription
        // is registered.
        var disposable = signUpMode.getCode(phone).subscribe({
            mRootView?.apply {
            }
        }, {
            mRootView?.apply {
            }
        })

        disposable?.let { addSubscription(it) }
    }
}
