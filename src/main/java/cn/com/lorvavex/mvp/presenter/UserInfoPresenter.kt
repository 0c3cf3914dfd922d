/*
 * Loads and updates a user's profile through UserInfoModel, then passes either a parsed UserBean
 * or an error message to the attached view. Both requests follow the same path: check that a view
 * is attached, show a loading state, subscribe to the model's stream and register the returned
 * disposable with the base class. Each response is a JSON string with resultCode, resultMsg and an
 * "object" payload, and resultCode 200 counts as success. Failures in the stream itself are turned
 * into a message by ExceptionHandle.handleException.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.UserInfoContract
import cn.com.lorvavex.mvp.model.UserInfoModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class UserInfoPresenter: BasePresenter<UserInfoContract.View>(),UserInfoContract.Presenter {

    /**
     * Built lazily, so the model is only created when the first request is made.
     */
    private val mUserInfoMode by lazy { UserInfoModel()  }

    override fun getUserInfo(ID: String) {
        checkViewAttached()
        mRootView?.run { showLoading() }
        // The success lambda gets the raw response string, which is parsed by hand here rather
        // than mapped to a bean up front.
        val disposable = mUserInfoMode.getUserInfo(ID).subscribe( {
                    mRootView?.run {
                        dismissLoading()
                        val json = JSONObject(it)
                        // If resultCode is missing it defaults to 0, so that response takes the
                        // error branch.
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
        // The subscription is handed to the base presenter through addSubscription instead of
        // being kept here.
        disposable?.let { addSubscription(disposable) }
    }

    /**
     * All eleven fields go to the model unchanged; no validation or trimming happens in this
     * presenter.
     */
    override fun updateUserInfo(
            ID: String,
            nickName: String,
            blood: String,
            sex: String,
            age: String,
            address: String,
            gmy: String,
            profile: String,
            history: String,
            contact: String,
            phone: String
    ) {
        checkViewAttached()
        mRootView?.run { showUpdateLoading() }
        val disposable = mUserInfoMode.updateUserInfo(ID, nickName, blood, sex, age, address, gmy, profile, history, contact, phone).subscribe({
                    mRootView?.run {
                        dismissUpdateLoading()
                        val json = JSONObject(it)
                        val code = json.optInt("resultCode",0)
                        val msg = json.optString("resultMsg","")
                        // For example, {"resultCode":200,"object":{...}} goes to setUpdateData,
                        // and {"resultCode":500,"resultMsg":"x"} shows "x" through
                        // showUpdateError.
                        when(code) {
                            200 -> {
                                val ob = json.optJSONObject("object")
                                // A 200 response with no "object" is reported as an update error,
                                // using resultMsg as the message.
                                if(ob!=null) {
                                    //将json字符串转成用户信息
                                    val userBean = GsonUtils.getInstanceByJson(UserBean::class.java, ob.toString()) as UserBean
                                    setUpdateData(userBean)
                                }else{
                                    //没有返回数据
                                    showUpdateError(msg, ExceptionHandle.errorCode)
                                }
                            }
                            500 -> showUpdateError(msg,ExceptionHandle.errorCode)
                        }

                    }
                }, {
                    mRootView?.showUpdateError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        disposable?.let { addSubscription(disposable) }
    }




}
