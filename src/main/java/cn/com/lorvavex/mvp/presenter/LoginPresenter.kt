/*
 * Signs a user in and requests verification codes through LoginModel. login reads the response
 * envelope and branches on resultCode: 200 builds a UserBean for setData, and 201 passes the
 * openId from object to setWxNoBindPhone. Code 500 shows resultMsg, and any other code only
 * dismisses loading. getCode sends the code request and ignores its outcome.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.LoginContract
import cn.com.lorvavex.mvp.model.LoginModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {
    private val model by lazy { LoginModel() }

    override fun login(username: String, code: String, loginType: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.login(username, code, loginType)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        val jsonParser = JSONObject(it)
                        val responseCode = jsonParser.optInt("resultCode", 0)
                        val responseMessage = jsonParser.optString("resultMsg", "")
                        // Only 500 is treated as an error here; e.g. resultCode 400, or no code at
                        // all (optInt gives 0), ends in the empty else.
                        when(responseCode){
                            200 -> {//请求成功
                                val bean = GsonUtils.getInstanceByJson(
                                        UserBean::class.java,
                                        jsonParser.optJSONObject("object").toString()
                                ) as UserBean
                                mRootView?.setData(bean)
                            }
                            201 -> {//微信登录，未绑定手机号
                                // For 201 the object field carries openId rather than a user
                                // record.
                                val openId = jsonParser.optJSONObject("object").optString("openId")
                                mRootView?.setWxNoBindPhone(openId)
                            }
                            500 -> {//请求错误
                                showError(responseMessage, ExceptionHandle.errorCode)
                            }
                            else -> {

                            }
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        if (disposable != null) {
            addSubscription(disposable)
        }
    }

    override fun getCode(phone: String) {
        // No loading is shown for this request.
        checkViewAttached()
        // 发送验证码的结果不做处理
        val disposable = model.getCode(phone)
                .subscribe({
                }, {
                })
        if (disposable != null) {
            addSubscription(disposable)
        }
    }
}
