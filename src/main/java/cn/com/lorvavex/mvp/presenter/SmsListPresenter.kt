/*
 * Presenter for the SMS list screen: it loads a user's SMS entries page by page and deletes
 * selected ones through SmsListModel. Both requests check that the view is attached, show loading
 * and register the subscription with addSubscription. Replies are JSON objects. requestData turns
 * a 200 reply's "object" array into SmsBean items for setData, while deletion passes the raw
 * resultCode to showDeleteInfo for the view to judge.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.SmsListContract
import cn.com.lorvavex.mvp.model.SmsListModel
import cn.com.lorvavex.mvp.model.bean.SmsBean
import cn.com.lorvavex.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

import org.json.JSONObject

class SmsListPresenter : BasePresenter<SmsListContract.View>(), SmsListContract.Presenter {

    //presenter持有model
    private val smsListModel by lazy {
        SmsListModel()
    }

    /**
     * pageNo and pageSize are forwarded unchanged. This presenter keeps no paging state, so the
     * caller tracks which page comes next.
     */
    override fun requestData(userID: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                smsListModel.requestSmsList(userID, pageNo, pageSize).subscribe(Consumer<String> { result ->
                    mRootView?.let {
                        it.dismissLoading()

                        val jsonObject = JSONObject(result)
                        val resultCode = jsonObject.optInt("resultCode", 0)//错误码
                        val resultMsg = jsonObject.optString("resultMsg", "")//错误信息
                        // Any code other than 200, including 0 when resultCode is absent, reports
                        // resultMsg with ExceptionHandle.errorCode rather than the server's code.
                        if (resultCode != 200) {
                            //错误的情况，业务错误
                            it.showError(resultMsg, ExceptionHandle.errorCode)
                        } else {
                            //正确的情况，获取列表数据
                            val jsonString = jsonObject.optJSONArray("object").toString()
                            val smsListBean = GsonUtils.jsonToArrayList(jsonString, SmsBean::class.java)
                            mRootView?.setData(smsListBean)
                        }
                    }
                }, Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }

    override fun deleteDatas(ids: ArrayList<String>) {
        checkViewAttached()
        mRootView?.showLoading()
        // ids joined with a trailing comma each
        var mSelectedIds = ""
        // For ids ["3","7"] this builds "3,7,". An empty list sends an empty string to deleteSms.
        ids.forEach { mSelectedIds += "$it," }
        addSubscription(
                smsListModel.deleteSms(mSelectedIds).subscribe(Consumer<String> { result ->
                    mRootView?.let {
                        it.dismissLoading()

                        val jsonObject = JSONObject(result)
                        val resultCode = jsonObject.optInt("resultCode", 0)//错误码
                        // The view receives the code as is and decides what 200 or any other value
                        // means.
                        mRootView?.showDeleteInfo(resultCode)
                        val resultMsg = jsonObject.optString("resultMsg", "")//错误信息
                    }
                }, Consumer {
                    // A failed delete reports through the same showError that list loading uses.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }

}
