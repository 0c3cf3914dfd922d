/*
 * Presents user data to UserContract.View, using UserModel.getUserInfo for both of its requests.
 * getUserInfo parses the "object" payload into a UserBean for setData. sign sends the same model
 * request but shows the sign-specific loading state and passes on only the payload's "content"
 * string. Both methods report a resultCode other than 200, or a stream error, through showError,
 * and both register their disposable with the base presenter.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.UserContract
import cn.com.lorvavex.mvp.model.UserModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class UserPresenter: BasePresenter<UserContract.View>(),UserContract.Presenter {

    /**
     * Lazily created on the first call to either getUserInfo or sign.
     */
    private val mUserMode by lazy { UserModel()  }

    override fun getUserInfo(ID: String) {
        checkViewAttached()
        mRootView?.run { showLoading() }
        val disposable = mUserMode.getUserInfo(ID).subscribe( {
                    mRootView?.run {
                        dismissLoading()
                        val json = JSONObject(it)
                        // For example, a response with resultCode 401 and resultMsg "denied" shows
                        // "denied" through showError.
                        val code = json.optInt("resultCode",0)
                        val msg = json.optString("resultMsg","")
                        if(code!=200){
                            //显示错误信息
                            showError(msg,ExceptionHandle.errorCode)
                        }else{
                            //将json字符串转成用户信息
                            val userBean = GsonUtils.getInstanceByJson(UserBean::class.java,json.optJSONObject("object").toString()) as UserBean
                            setData(userBean)
                        }

                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        disposable?.let { addSubscription(disposable) }
    }

    override fun sign(ID: String) {
        checkViewAttached()
        mRootView?.run { showSignLoading() }
        // The same model call as getUserInfo is used here; only the handling of the response
        // differs.
        val disposable = mUserMode.getUserInfo(ID).subscribe( {
                    mRootView?.run {
                        dismissSignLoading()
                        val json = JSONObject(it)
                        val code = json.optInt("resultCode",0)
                        val msg = json.optString("resultMsg","")
                        if(code!=200){
                            //显示错误信息
                            showError(msg,ExceptionHandle.errorCode)
                        }else{
                            val data = json.optJSONObject("object")
                            // optString returns an empty string when "content" is absent, so
                            // setSignData gets "" rather than null.
                            setSignData(data.optString("content"))
                        }

                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        disposable?.let { addSubscription(disposable) }
    }
}
