/*
 * Fetches one page of a user's collected news and gives the view a NewsBean list. requestData
 * shows loading, asks MyCollectionListModel for the page and parses each emitted string as JSON.
 * On code 200 the object array is converted to NewsBean items; other codes and failures reach the
 * view's showError. The disposable is stored through addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.NewsListContract
import cn.com.lorvavex.mvp.model.MyCollectionListModel
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class MyCollectionNewsListPresenter : BasePresenter<NewsListContract.View>(), NewsListContract.Presenter {

    private val model by lazy { MyCollectionListModel() }

    override fun requestData(type: Int, userId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The collection type sent to the model is fixed at 0, so the type argument does not
        // change this request.
        val disposable = model
                .getCollectionList(userId, 0, pageNo, pageSize)
                .subscribe({ it ->
                    mRootView?.apply {
                        // Loading closes before the code is checked, so it also closes when the
                        // reply carries an error code.
                        dismissLoading()
                        val json = JSONObject(it)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        when (resultCode) {
                            200 -> {
                                // The list is taken from the object array, and its JSON text is
                                // handed to GsonUtils.jsonToArrayList with NewsBean as the element
                                // class.
                                val ary = json.optJSONArray("object")
                                val data: ArrayList<NewsBean> = GsonUtils.jsonToArrayList(ary.toString(),NewsBean::class.java)
                                mRootView?.setData(data)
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
