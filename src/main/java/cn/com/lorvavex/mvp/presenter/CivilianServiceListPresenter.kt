/*
 * Loads one page of news for a view: it shows loading, subscribes to the model's request, parses
 * the JSON envelope, and either passes a NewsBean list to setData or reports an error. Each
 * subscription is registered with the base presenter through addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.CivilianServiceListContract
import cn.com.lorvavex.mvp.model.CivilianServiceListModel
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class CivilianServiceListPresenter : BasePresenter<CivilianServiceListContract.View>(), CivilianServiceListContract.Presenter {

    /**
     * Created on first use, so a presenter that never requests data builds no model.
     */
    private val civilianServiceListModel: CivilianServiceListModel by lazy { CivilianServiceListModel() }

    override fun requestData(pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = civilianServiceListModel.requestNewsList(pageNo, pageSize).subscribe({
            response ->
            mRootView?.let {
                it.dismissLoading()
                val root = JSONObject(response)
                val resultCode = root.optInt("resultCode", 0)
                val resultMsg = root.optString("resultMsg","")
                // A missing resultCode reads as 0 through optInt, so it also takes this error
                // branch; only exactly 200 counts as success.
                if(resultCode != 200){
                    it.showError("网络错误", ExceptionHandle.errorCode)
                }else {
                    val data = root?.optJSONArray("object")
                    val list: ArrayList<NewsBean> = GsonUtils.jsonToArrayList(data.toString(), NewsBean::class.java)
                    mRootView?.setData(list)
                }
            }
        }, {
            t ->
            mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        })
        disposable?.let {
            addSubscription(disposable)
        }
    }


}
