/*
 * Loads the help and feedback text. request calls checkViewAttached, shows loading and subscribes
 * to the model. On a 200 reply it passes the reply's object field to the view as a plain string;
 * otherwise, or when the request fails, it shows an error message.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.mvp.contract.HelpAndFeedbackContract
import cn.com.lorvavex.mvp.model.HelpAndFeedbackModel
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class HelpAndFeedbackPresenter : BasePresenter<HelpAndFeedbackContract.View>(), HelpAndFeedbackContract.Presenter {

    private val mModel: HelpAndFeedbackModel by lazy { HelpAndFeedbackModel() }

    override fun request() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
                mModel.request().subscribe(Consumer {
                    mRootView?.apply {
                        // Loading is dismissed before the status check, so it ends both on success
                        // and on a non-200 reply.
                        dismissLoading()
                        val json = JSONObject(it)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        if(resultCode != 200){
                            showError(resultMsg, ExceptionHandle.errorCode)
                            return@apply
                        }
                        // The object field is read as text and not parsed; with org.json a missing
                        // key yields an empty string.
                        val content = json.optString("object")
                        mRootView?.setData(content)
                    }
                }, Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        disposable?.let {
            addSubscription(it)
        }
    }
}
