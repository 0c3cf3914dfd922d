/*
 * Loads one page of online-class records with a single request through the lazily created model,
 * and passes the parsed list to the view. It uses the same resultCode/"object" envelope as the
 * main online-class presenter, but never builds a header item, whatever the page number.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.OnlineClassContract
import cn.com.lorvavex.mvp.model.OnlineClassSubModel
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class OnlineClassSubPresenter : BasePresenter<OnlineClassContract.View>(), OnlineClassContract.Presenter {

    private val onlineClassSubModel: OnlineClassSubModel by lazy {
        OnlineClassSubModel()
    }

    /**
     * Every call, including pageNo 1, sends exactly one request, so the view never receives a
     * banner or menu header from this presenter.
     */
    override fun requestData(id: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                onlineClassSubModel.requestOnlineClassData(id, pageNo, pageSize)
                        .subscribe (
                                Consumer {
                                    mRootView?.apply {
                                        // Loading is dismissed as soon as the response arrives,
                                        // before the resultCode is checked.
                                        mRootView?.dismissLoading()

                                        val jsonObject = JSONObject(it)
                                        // A missing resultCode becomes 0, which the when sends to
                                        // the error branch.
                                        val resultCode = jsonObject.optInt("resultCode",0)
                                        val resultMsg = jsonObject.optString("resultMsg","")

                                        when(resultCode){
                                            200 -> {
                                                val jsonArray = jsonObject.optJSONArray("object")
                                                // Records are parsed from the "object" array and
                                                // passed to setData in response order.
                                                val data = GsonUtils.jsonToArrayList(jsonArray.toString(),OnlineClassBean::class.java)
                                                mRootView?.apply {
                                                    setData(data)
                                                }
                                            }

                                            else -> {
                                                // Any code other than 200 shows a fixed message
                                                // string rather than the server's resultMsg.
                                                showError("网络错误",ExceptionHandle.errorCode)
                                            }
                                        }
                                    }
                                },
                                Consumer {
                                    mRootView?.apply {
                                        // A failed request is turned into a message by
                                        // ExceptionHandle.handleException and shown with
                                        // ExceptionHandle.errorCode.
                                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                    }
                                }
                        )
        )
    }
}
