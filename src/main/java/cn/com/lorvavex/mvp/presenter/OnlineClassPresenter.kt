/*
 * Loads one page of online-class records for the view and, for the first page only, builds a
 * header item from extra banner and channel-menu responses. When pageNo is 1 it sends three
 * requests one after another through the lazily created model: banners, then secondary channels,
 * then the page data. Each next request starts only after the previous response parsed with
 * resultCode 200. The parsed banners and menus are held by the nested callbacks until the data
 * arrives, then packed into a synthetic header item placed before the records. Other page numbers
 * skip the header and pass the parsed records straight to the view. Every subscription is handed
 * to addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.OnlineClassContract
import cn.com.lorvavex.mvp.model.OnlineClassModel
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class OnlineClassPresenter : BasePresenter<OnlineClassContract.View>(), OnlineClassContract.Presenter {

    /**
     * The model is built on first use and then reused by every request this presenter makes.
     */
    private val onlineClassModel: OnlineClassModel by lazy {
        OnlineClassModel()
    }

    /**
     * Only pageNo == 1 takes the three-request header path; any other value, including 0 or a
     * negative number, takes the else branch. For example, requestData(id, 2, 10) sends only the
     * data request.
     */
    override fun requestData(id: String, pageNo: Int, pageSize: Int) {

        if (pageNo == 1){
            // The view check comes before the first use of mRootView, as it does at the start of
            // each request path here.
            checkViewAttached()
            mRootView?.showLoading()
            addSubscription(
                    onlineClassModel.requestOnlineClassBannerByFirst(id)
                            .subscribe (
                                    Consumer {
                                        // With a safe call, a null mRootView skips the whole
                                        // block, so the response is not parsed and no later
                                        // request is sent.
                                        mRootView?.apply {

                                            val list = ArrayList<OnlineClassBean>()

                                            val jsonObject = JSONObject(it)
                                            // Every stage reads the same envelope: an int
                                            // resultCode (0 when missing), a message, and a
                                            // payload under "object". A missing code therefore
                                            // lands in the else branch.
                                            val resultCode = jsonObject.optInt("resultCode",0)
                                            val resultMsg = jsonObject.optString("resultMsg","")

                                            when(resultCode){
                                                // Only 200 continues the chain. Any other code stops
                                                // it at this stage, and the secondary-channel and
                                                // data requests are never sent.
                                                200 -> {

                                                    val jsonArray = jsonObject.optJSONArray("object")
                                                    // The banner list is not used here. The nested
                                                    // callbacks below capture it, and it reaches the
                                                    // header item only once the third response succeeds.
                                                    val headerBanners = GsonUtils.jsonToArrayList(jsonArray.toString(), OnlineClassBean.BannerBean::class.java)

                                                    // The second request is started from inside the
                                                    // first one's success callback, so the requests run
                                                    // one after another rather than in parallel. It is
                                                    // also registered through addSubscription.
                                                    addSubscription(
                                                            onlineClassModel.requestOnlineClassSecChannel(id)
                                                                    .subscribe (
                                                                            Consumer {
                                                                                mRootView?.apply {

                                                                                    // This jsonObject shadows the outer one. Each stage
                                                                                    // parses its own response string with the same
                                                                                    // envelope rules.
                                                                                    val jsonObject = JSONObject(it)
                                                                                    val resultCode = jsonObject.optInt("resultCode",0)
                                                                                    val resultMsg = jsonObject.optString("resultMsg","")

                                                                                    when(resultCode){
                                                                                        200 -> {
                                                                                            val jsonArray = jsonObject.optJSONArray("object")
                                                                                            val headerMenus = GsonUtils.jsonToArrayList(jsonArray.toString(), OnlineClassBean.HeaderMenuBean::class.java)
                                                                                            // The data request reuses the caller's pageNo and
                                                                                            // pageSize. On this path pageNo is 1.
                                                                                            addSubscription(
                                                                                                    onlineClassModel.requestOnlineClassData(id,pageNo,pageSize)
                                                                                                            .subscribe (
                                                                                                                    Consumer {
                                                                                                                        mRootView?.apply {
                                                                                                                            // In this branch the loading indicator is dismissed
                                                                                                                            // when the data response arrives, before its
                                                                                                                            // resultCode is checked.
                                                                                                                            mRootView?.dismissLoading()

                                                                                                                            val jsonObject = JSONObject(it)
                                                                                                                            val resultCode = jsonObject.optInt("resultCode",0)
                                                                                                                            val resultMsg = jsonObject.optString("resultMsg","")

                                                                                                                            when(resultCode){
                                                                                                                                200 -> {
                                                                                                                                    val jsonArray = jsonObject.optJSONArray("object")
                                                                                                                                    val data = GsonUtils.jsonToArrayList(jsonArray.toString(),OnlineClassBean::class.java)

                                                                                                                                    // headerList holds a single empty string and becomes
                                                                                                                                    // the last constructor argument of the header item.
                                                                                                                                    val headerList = ArrayList<String>()
                                                                                                                                    headerList.add("")

                                                                                                                                    // the first item carries the banners and channel menus for the list header
                                                                                                                                    val headerBean = OnlineClassBean("","",1,"",0,0,headerBanners,headerMenus,headerList)
                                                                                                                                    // The header goes at index 0, followed by the page's
                                                                                                                                    // records in response order. For example, 10 records
                                                                                                                                    // give the view 11 items with the header first.
                                                                                                                                    val list = ArrayList<OnlineClassBean>()
                                                                                                                                    list.add(headerBean)

                                                                                                                                    list.addAll(data)

                                                                                                                                    mRootView?.apply {
                                                                                                                                        // setData is called once per successful first-page
                                                                                                                                        // load, with the header-plus-records list.
                                                                                                                                        setData(list)
                                                                                                                                    }
                                                                                                                                }

                                                                                                                                else -> {
                                                                                                                                    // A non-200 data response shows a fixed message
                                                                                                                                    // string rather than the server's resultMsg,
                                                                                                                                    // together with ExceptionHandle.errorCode.
                                                                                                                                    showError("网络错误",ExceptionHandle.errorCode)
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    },
                                                                                                                    Consumer {
                                                                                                                        mRootView?.apply {
                                                                                                                            // The throwable is turned into a message by
                                                                                                                            // ExceptionHandle.handleException. Arguments are
                                                                                                                            // evaluated left to right, so errorCode is read
                                                                                                                            // after handleException has run.
                                                                                                                            showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                                                                                                        }
                                                                                                                    }
                                                                                                            )
                                                                                            )
                                                                                        }

                                                                                        else -> {
                                                                                            // A non-200 secondary-channel response ends the
                                                                                            // chain here with the fixed message string, and the
                                                                                            // data request is never sent.
                                                                                            showError("网络错误",ExceptionHandle.errorCode)
                                                                                        }
                                                                                    }
                                                                                }
                                                                            },
                                                                            Consumer {
                                                                                mRootView?.apply {
                                                                                    // A failed secondary-channel request is reported the
                                                                                    // same way as a failed data request. The banners
                                                                                    // already parsed are discarded.
                                                                                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                                                                }
                                                                            }
                                                                    )
                                                    )
                                                }

                                                else -> {
                                                    // A non-200 banner response ends the first-page load
                                                    // before any further request is sent.
                                                    showError("网络错误",ExceptionHandle.errorCode)
                                                }
                                            }
                                        }
                                    },
                                    Consumer {
                                        mRootView?.apply {
                                            // A failed banner request is reported here, and
                                            // neither later request is sent.
                                            showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                        }
                                    }
                            )

            )
        }else{
            // For pages after the first, one data request is sent and no header item is built.
            checkViewAttached()
            mRootView?.showLoading()
            addSubscription(
                    onlineClassModel.requestOnlineClassData(id, pageNo, pageSize)
                            .subscribe (
                                    Consumer {
                                        mRootView?.apply {
                                            // Loading is dismissed as soon as the response
                                            // arrives, before the resultCode is checked.
                                            mRootView?.dismissLoading()

                                            val jsonObject = JSONObject(it)
                                            val resultCode = jsonObject.optInt("resultCode",0)
                                            val resultMsg = jsonObject.optString("resultMsg","")

                                            when(resultCode){
                                                200 -> {
                                                    val jsonArray = jsonObject.optJSONArray("object")
                                                    // Records are parsed from the "object" array of the
                                                    // same envelope used on the first page.
                                                    val data = GsonUtils.jsonToArrayList(jsonArray.toString(),OnlineClassBean::class.java)
                                                    mRootView?.apply {
                                                        // The view receives only this page's records, with
                                                        // no header item at index 0.
                                                        setData(data)
                                                    }
                                                }

                                                else -> {
                                                    // A non-200 page response shows the same fixed
                                                    // message string used on the first-page path.
                                                    showError("网络错误",ExceptionHandle.errorCode)
                                                }
                                            }
                                        }
                                    },
                                    Consumer {
                                        mRootView?.apply {
                                            // A request failure on a later page is converted to a
                                            // message by ExceptionHandle.handleException and shown
                                            // with ExceptionHandle.errorCode.
                                            showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                        }
                                    }
                            )
            )
        }
    }
}
