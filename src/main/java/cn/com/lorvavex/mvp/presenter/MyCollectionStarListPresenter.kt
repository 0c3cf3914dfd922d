/*
 * Fetches one page of collected star entries and gives the view a StarBean list. requestData shows
 * loading, asks MyCollectionListModel for the page with the caller's type and id, and parses each
 * emitted string as JSON. On code 200 the object array becomes StarBean items; other codes and
 * failures reach the view's showError. The disposable is kept through addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.StarContract
import cn.com.lorvavex.mvp.model.MyCollectionListModel
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class MyCollectionStarListPresenter : BasePresenter<StarContract.View>(), StarContract.Presenter {

    private val model by lazy { MyCollectionListModel() }

    override fun requestData(type:Int, typeId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // typeId goes in the first slot, which the other collection presenters fill with userId,
        // and type is passed through unchanged instead of being fixed.
        val disposable = model
                .getCollectionList(typeId, type, pageNo, pageSize)
                .subscribe({ it ->
                    mRootView?.apply {
                        // Loading closes before the code is checked, so it also closes on an error
                        // reply.
                        dismissLoading()
                        val json = JSONObject(it)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        when (resultCode) {
                            200 -> {
                                // The array's JSON text is handed to GsonUtils.jsonToArrayList
                                // with StarBean as the element class.
                                val ary = json.optJSONArray("object")
                                val starBeanList = GsonUtils.jsonToArrayList(ary.toString(),StarBean::class.java)
                                mRootView?.setData(starBeanList)
                            }
                            else -> showError(resultMsg, ExceptionHandle.errorCode)
                        }
                    }
                }, {
                    mRootView?.run {
                        // Arguments evaluate left to right, so errorCode is read after
                        // handleException(it) has run.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        disposable?.let { addSubscription(it) }
    }
}
