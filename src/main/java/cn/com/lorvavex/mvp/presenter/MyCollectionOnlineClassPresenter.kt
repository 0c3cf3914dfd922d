/*
 * Fetches one page of a user's collected online classes and hands the view an OnlineClassBean
 * list. requestData shows loading, asks MyCollectionListModel for the page with collection type 2
 * and parses each emitted string as JSON. On code 200 the object array becomes OnlineClassBean
 * items; other codes and failures go to the view's showError. The disposable is stored through
 * addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.OnlineClassContract
import cn.com.lorvavex.mvp.model.MyCollectionListModel
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class MyCollectionOnlineClassPresenter : BasePresenter<OnlineClassContract.View>(), OnlineClassContract.Presenter {

    private val model by lazy { MyCollectionListModel() }

    override fun requestData(userId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The type is fixed at 2 here, while the news collection presenter sends 0 in the same
        // position.
        val disposable = model
                .getCollectionList(userId, 2, pageNo, pageSize)
                .subscribe({ it ->
                    mRootView?.apply {
                        dismissLoading()
                        val json = JSONObject(it)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        // A reply without resultCode reads as 0 and takes the else branch, with an
                        // empty message if resultMsg is also missing.
                        when (resultCode) {
                            200 -> {
                                // The array's JSON text is handed to GsonUtils.jsonToArrayList
                                // with OnlineClassBean as the element class.
                                val ary = json.optJSONArray("object")
                                val classBeanList = GsonUtils.jsonToArrayList(ary.toString(),OnlineClassBean::class.java)
                                mRootView?.setData(classBeanList)
                            }
                            else -> showError(resultMsg, ExceptionHandle.errorCode)
                        }
                    }
                }, {
                    mRootView?.run {
                        // errorCode is read after handleException(it), because Kotlin evaluates
                        // arguments left to right.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        disposable?.let { addSubscription(it) }
    }
}
