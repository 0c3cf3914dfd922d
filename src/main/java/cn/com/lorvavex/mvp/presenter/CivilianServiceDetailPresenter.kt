/*
 * Fetches one civilian service detail by ID and shows it as a NewsDetailBean. After the attach
 * check and showLoading, a resultCode of 200 is accepted, its object field is re-serialized and
 * parsed by GsonUtils, and any other code shows resultMsg. Stream errors are converted by
 * ExceptionHandle, and the subscription is registered through addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.CivilianServiceDetailContract
import cn.com.lorvavex.mvp.model.CivilianServiceDetailModel
import cn.com.lorvavex.mvp.model.bean.NewsDetailBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class CivilianServiceDetailPresenter : BasePresenter<CivilianServiceDetailContract.View>(), CivilianServiceDetailContract.Presenter {

    private val mModel: CivilianServiceDetailModel by lazy { CivilianServiceDetailModel() }

    override fun requestData(ID: String) {
        checkViewAttached()
        getMRootView()?.showLoading()
        val d = mModel.requestDetail(ID).subscribe({ bean ->
            getMRootView()?.apply {
                dismissLoading()
                val json = JSONObject(bean)
                // A missing resultCode defaults to 0 and lands in the else branch, which shows an
                // empty message if resultMsg is also absent.
                when (json.optInt("resultCode", 0)) {
                    200 -> {
                        val data = json.optJSONObject("object").toString()
                        val bean = GsonUtils.getInstanceByJson(NewsDetailBean::class.java, data) as NewsDetailBean
                        getMRootView()?.setData(bean)
                    }
                    else -> {
                        showError(json.optString("resultMsg", ""), ExceptionHandle.errorCode)
                    }
                }
            }
        }, { error ->
            getMRootView()?.apply {
                showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
            }
        })
        d?.apply { addSubscription(this) }
    }
}
