/*
 * Presenter for the add-SMS screen: it asks AddSmsModel for the list of SMS types, or to submit a
 * new SMS, and reports back to the attached view. Each call checks that the view is attached,
 * shows loading, then hands the model's Rx subscription to addSubscription. The JSON reply's
 * resultCode and resultMsg decide what the view receives. Stream errors go through ExceptionHandle
 * instead.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.SmsAddContract
import cn.com.lorvavex.mvp.model.AddSmsModel
import cn.com.lorvavex.mvp.model.bean.SmsBean
import cn.com.lorvavex.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

import org.json.JSONObject

class SmsAddPresenter : BasePresenter<SmsAddContract.View>(), SmsAddContract.Presenter {
    /**
     * Created on first use, so a presenter that never issues a request never builds the model.
     */
    private val addSmsModel by lazy {
        AddSmsModel()
    }

    override fun getSmsType() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                addSmsModel.getSmsType().subscribe(Consumer<String> { result ->
                    mRootView?.let {
                        it.dismissLoading()

                        val jsonObject = JSONObject(result)
                        val resultCode = jsonObject.optInt("resultCode", 0)//错误码
                        val resultMsg = jsonObject.optString("resultMsg", "")//错误信息
                        // Only 200 counts as success. A reply without resultCode defaults to 0 and
                        // takes this error branch, e.g. {"resultMsg":"x"} shows "x", paired with
                        // ExceptionHandle.errorCode rather than the server's code.
                        if (resultCode != 200) {
                            //错误的情况，业务错误
                            it.showSmsTypeError(resultMsg, ExceptionHandle.errorCode)
                        } else {
                            //正确的情况，获取列表数据
                            val jsonString = jsonObject.optJSONArray("object").toString()
                            // Each element of the "object" array becomes a SmsTypeBean, and the
                            // whole list goes to setData.
                            val smsTypeBean = GsonUtils.jsonToArrayList(jsonString, SmsBean.SmsTypeBean::class.java)
                            mRootView?.setData(smsTypeBean)
                        }
                    }
                }, Consumer {
                    // Stream failures arrive here, and under RxJava 2 so do exceptions thrown
                    // while handling the reply, such as invalid JSON. handleException is evaluated
                    // before errorCode is read, since Kotlin evaluates arguments in order.
                    mRootView?.showSmsTypeError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }

    override fun addSms(userId: String, type: String, content: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                addSmsModel.addSms(userId, type, content).subscribe(Consumer<String> { result ->
                    mRootView?.let {
                        it.dismissLoading()
                        val jsonObject = JSONObject(result)
                        val resultCode = jsonObject.optInt("resultCode", 0)//错误码
                        val resultMsg = jsonObject.optString("resultMsg", "")//错误信息
                        // Unlike getSmsType there is no branch here: resultMsg and the server's
                        // own resultCode go straight to showSmsError, so the view must tell 200
                        // from failure.
                        it.showSmsError(resultMsg, resultCode)
                    }
                }, Consumer {
                    mRootView?.showSmsError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }


}
