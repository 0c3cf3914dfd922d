/*
 * Loads one page of travel entries by showing loading, subscribing to the lazily created model's
 * paged request, and on success parsing the JSON body to hand the view either a list of TravelBean
 * or the server's resultMsg. Thrown errors go through ExceptionHandle to the same showError call.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.TravelListContract
import cn.com.lorvavex.mvp.model.TravelListModel
import cn.com.lorvavex.mvp.model.bean.TravelBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class TravelListPresenter : BasePresenter<TravelListContract.View>(), TravelListContract.Presenter {
    private val travelListModel: TravelListModel by lazy {
        TravelListModel()
    }

    /**
     * 数据请求
     */
    override fun requestData(pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = travelListModel.requestTravelList(pageNo, pageSize)?.subscribe(
                { response ->
                    mRootView?.let {
                        it.dismissLoading()
                        val json = JSONObject(response)
                        //解析获取一级key
                        val result = json.optInt("resultCode", 0)
                        val wrong = json.optString("resultMsg", "")

                        if (result != 200) {
                            it.showError(wrong, ExceptionHandle.errorCode)
                        } else {
                            // The array is turned back into JSON text so GsonUtils can map each
                            // element onto TravelBean.
                            val p = json.optJSONArray("object")
                            val travelList = GsonUtils.jsonToArrayList<TravelBean>(p.toString(), TravelBean::class.java)
                            mRootView?.setData(travelList)
                        }
                    }
                }, { t ->
            mRootView?.let {
                it.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        })
        disposable?.let { addSubscription(it) }
    }

}
