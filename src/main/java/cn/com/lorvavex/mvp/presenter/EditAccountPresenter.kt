/*
 * Drives the account-edit screen by sending requests through a lazily built EditAccountModel and
 * passing each reply to the view. getUserInfo, submitOldPhone and submitNewPhone each call
 * checkViewAttached, show loading and then read a JSON reply with resultCode, resultMsg and an
 * object holding a user. On a 200 reply the object becomes a UserBean and goes to the setter for
 * that step: initial, old phone or new phone. The two code requests only fire the call, and every
 * method hands its disposable to addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.EditAccountContract
import cn.com.lorvavex.mvp.model.EditAccountModel
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class EditAccountPresenter : BasePresenter<EditAccountContract.View>(), EditAccountContract.Presenter {
    /**
     * Created on first use, so a presenter that never makes a request never builds the model.
     */
    private val model: EditAccountModel by lazy { EditAccountModel() }

    override fun getUserInfo(ID: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
                model.getUserInfo(ID).subscribe(Consumer {
                    mRootView?.apply {
                        val json = JSONObject(it)
                        // A missing resultCode falls back to 0, so it fails like any non-200 code;
                        // e.g. {"resultCode":500,"resultMsg":"bad"} shows "bad" and stops here.
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        if (resultCode != 200) {
                            showError(resultMsg, ExceptionHandle.errorCode)
                            // return@apply leaves only this lambda, so no user data reaches the
                            // view after an error.
                            return@apply
                        }
                        // Only the nested object is parsed into the bean, and the status fields
                        // stay out of it.
                        val userObj = json.optJSONObject("object").toString()
                        val data = GsonUtils.getInstanceByJson(UserBean::class.java, userObj) as UserBean
                        mRootView?.setInitUserInfoData(data)
                    }
                }, Consumer {
                    // handleException runs before errorCode is read as the next argument, so the
                    // code passed is whatever is stored after that call.
                    mRootView?.apply { showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode) }
                })
        disposable?.let { addSubscription(it) }
    }

    override fun submitOldPhone(phone: String, code: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
                model.submitOldPhone(phone, code).subscribe(Consumer {
                    mRootView?.apply {
                        val json = JSONObject(it)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        if (resultCode != 200) {
                            showError(resultMsg, ExceptionHandle.errorCode)
                            return@apply
                        }
                        val userObj = json.optJSONObject("object").toString()
                        val data = GsonUtils.getInstanceByJson(UserBean::class.java, userObj) as UserBean
                        // This is the same parse as getUserInfo, but the bean goes to
                        // setOldUserInfoData to mark the old-phone step.
                        mRootView?.setOldUserInfoData(data)
                    }
                }, Consumer {
                    mRootView?.apply { showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode) }
                })
        disposable?.let { addSubscription(it) }
    }

    override fun getOldPhoneCode(phone: String) {
        checkViewAttached()
        // Only the request is sent; its result is ignored.
        val disposable =
                model.getOldPhoneCode(phone).subscribe(Consumer {
                    mRootView?.apply {
                    }
                }, Consumer {
                    mRootView?.apply {
                    }
                })
        disposable?.let { addSubscription(it) }
    }

    override fun submitNewPhone(userID: String, phone: String, code: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
                model.submitNewPhone(userID, phone, code).subscribe(Consumer {
                    mRootView?.apply {
                        val json = JSONObject(it)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        if (resultCode != 200) {
                            showError(resultMsg, ExceptionHandle.errorCode)
                            return@apply
                        }
                        val userObj = json.optJSONObject("object").toString()
                        val data = GsonUtils.getInstanceByJson(UserBean::class.java, userObj) as UserBean
                        mRootView?.setNewUserInfoData(data)
                    }
                }, Consumer {
                    mRootView?.apply { showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode) }
                })
        disposable?.let { addSubscription(it) }
    }

    override fun getNewPhoneCode(phone: String) {
        checkViewAttached()
        // Only the request is sent; its result is ignored.
        val disposable =
                model.getNewPhoneCode(phone).subscribe(Consumer {
                    mRootView?.apply {
                    }
                }, Consumer {
                    mRootView?.apply {
                    }
                })
        disposable?.let { addSubscription(it) }
    }
}
