/*
 * Loads mall home data from a URL and passes it to the view. requestData shows loading, subscribes
 * to the model's stream and parses each emitted string as JSON. A 200 result is mapped to a
 * MallBean, and every other code or failure goes to the view's showError. The disposable is kept
 * through addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.MallContract
import cn.com.lorvavex.mvp.model.MallModel
import cn.com.lorvavex.mvp.model.bean.MallBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class MallPresenter : BasePresenter<MallContract.View>(), MallContract.Presenter {

    private val mallModel by lazy { MallModel() }

    override fun requestData(url:String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mallModel.requestData(url).subscribe({
            // If mRootView is null the whole block is skipped, including dismissLoading.
            mRootView?.apply {
                dismissLoading()
                val json = JSONObject(it)
                val resultCode = json.optInt("resultCode", 0)
                val resultMsg = json.optString("resultMsg", "")
                // resultCode defaults to 0 when absent, so such a reply takes the else branch,
                // with an empty message if resultMsg is also absent.
                when (resultCode) {
                    200 -> {
                        val data = GsonUtils.getInstanceByJson(MallBean::class.java, json.toString()) as MallBean
                        mRootView?.setHomeData(data)
                    }
                    else -> showError(resultMsg, ExceptionHandle.errorCode)
                }
            }
        }, {
            mRootView?.run {
                // Arguments evaluate left to right, so errorCode is read after handleException(it)
                // has run.
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
            }
        })
        disposable?.let { addSubscription(it) }
    }

}
