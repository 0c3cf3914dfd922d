/*
 * Sends a WeChat binding request for a user through the lazily created settings model and reports
 * the outcome to the view. On resultCode 200 it parses the "object" payload into a UserBean and
 * passes it to setData. Otherwise it shows the server's message.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.SettingsContract
import cn.com.lorvavex.mvp.model.SettingsModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class SettingsPresenter : BasePresenter<SettingsContract.View>(), SettingsContract.Presenter {

    private val model: SettingsModel by lazy {
        SettingsModel()
    }

    override fun bindWechat(userId: String, openId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The subscription is registered through addSubscription. Its success and failure
        // consumers both act only while mRootView is non-null.
        addSubscription(model.bindWechat(userId,openId).subscribe(Consumer {
            mRootView?.apply {
                mRootView?.dismissLoading()

                val jsonObject = JSONObject(it)
                val resultCode = jsonObject.optInt("resultCode",0)
                val resultMsg = jsonObject.optString("resultMsg","")

                when(resultCode){
                    200 -> {
                        // The "object" field is read as a JSON object, converted back to a string,
                        // and handed to GsonUtils. The result is cast to UserBean.
                        val userObject = jsonObject.optJSONObject("object")
                        val userBean: UserBean = GsonUtils.getInstanceByJson(UserBean::class.java,userObject.toString()) as UserBean
                        mRootView?.apply {
                            setData(userBean)
                        }
                    }

                    else -> {
                        // Unlike the online-class presenters, a non-200 response shows the
                        // server's resultMsg, which is an empty string when that field is absent.
                        showError(resultMsg,ExceptionHandle.errorCode)
                    }
                }
            }
        },Consumer {
            mRootView?.apply {
                // A failed request is turned into a message by ExceptionHandle.handleException and
                // shown with ExceptionHandle.errorCode.
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
            }
        }))
    }

}
