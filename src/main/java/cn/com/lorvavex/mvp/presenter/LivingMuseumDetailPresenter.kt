/*
 * Fetches one detail record by id and hands it to the view as a NewsDetailBean. The model's
 * response string is parsed as a JSON envelope: resultCode 200 converts the object field with
 * GsonUtils, and any other code shows resultMsg. A failed stream shows the message that
 * ExceptionHandle derives from the throwable.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.LivingMuseumDetailContract
import cn.com.lorvavex.mvp.model.LivingMuseumDetailModel
import cn.com.lorvavex.mvp.model.bean.NewsDetailBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class LivingMuseumDetailPresenter : BasePresenter<LivingMuseumDetailContract.View>(), LivingMuseumDetailContract.Presenter {
    private val mModel by lazy { LivingMuseumDetailModel() }

    override fun requestData(ID: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mModel.requestDetail(ID)
                .subscribe(
                        {
                            mRootView?.apply {
                                // Dismissed before parsing, so loading closes whichever branch
                                // follows.
                                dismissLoading()
                                val jsonParser = JSONObject(it)
                                val responseCode = jsonParser.optInt("resultCode", 0)
                                val responseMessage = jsonParser.optString("resultMsg", "")
                                when(responseCode){
                                    200 -> {//请求成功
                                        // getInstanceByJson takes the class first and the JSON
                                        // text second, the reverse order of jsonToArrayList, and
                                        // its result is cast to NewsDetailBean.
                                        val bean = GsonUtils.getInstanceByJson(
                                                NewsDetailBean::class.java,
                                                jsonParser.optJSONObject("object").toString()
                                        ) as NewsDetailBean
                                        mRootView?.setData(bean)
                                    }
                                    else -> {//请求错误
                                        showError(responseMessage, ExceptionHandle.errorCode)
                                    }
                                }
                            }
                        },
                        {
                            // Stream failures bypass the envelope parsing; ExceptionHandle turns
                            // the throwable into the text shown.
                            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        }
                )
        // Registers the disposable with BasePresenter alongside the presenter's other
        // subscriptions.
        if (disposable != null) {
            addSubscription(disposable)
        }
    }
}
