/*
 * Requests a page of NewsBean items and passes the parsed list to the view. Unlike the other list
 * presenters here, a non-200 resultCode is reported with a fixed message instead of the server's
 * resultMsg. The success path follows an early return rather than a when branch.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.LivingMuseumListContract
import cn.com.lorvavex.mvp.model.LivingMuseumListModel
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class LivingMuseumListPresenter : BasePresenter<LivingMuseumListContract.View>(), LivingMuseumListContract.Presenter {
    private val livingMuseumListModel by lazy { LivingMuseumListModel() }

    override fun requestData(pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = livingMuseumListModel.requestLivingMuseumList(pageNo, pageSize)
                .subscribe(
                        {
                            mRootView?.apply {
                                dismissLoading()
                                val jsonParser = JSONObject(it)
                                val responseCode = jsonParser.optInt("resultCode", 0)
                                val responseMessage = jsonParser.optString("resultMsg", "")
                                // Any code other than 200 shows the fixed text, including the 0
                                // that optInt returns when resultCode is absent.
                                if (responseCode != 200) { // 请求失败
                                    showError("网络错误", ExceptionHandle.errorCode)
                                    // Exits only the onNext lambda, which skips list parsing; the
                                    // subscription itself is unaffected.
                                    return@subscribe
                                }
                                // Reached only for code 200; the object array is serialised back
                                // to text so GsonUtils can map each element to a NewsBean.
                                val list = GsonUtils.jsonToArrayList(
                                        jsonParser.optJSONArray("object").toString(), NewsBean::class.java)
                                mRootView?.setData(list)
                            }
                        },
                        {
                            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        }
                )
        if (disposable != null) {
            addSubscription(disposable)
        }
    }
}
