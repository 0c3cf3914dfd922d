/*
 * Loads the star list for a view and, on the first page of type 1, also fetches a banner and folds
 * it into the list as a leading item. requestData chooses between a chained banner-then-list
 * request and a single list request. Both paths subscribe to the model's streams, parse the JSON
 * body and check resultCode for 200, then pass parsed beans to setData or a message to showError.
 * Each Disposable returned by subscribe is handed to addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.StarContract
import cn.com.lorvavex.mvp.model.StarModel
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONObject

class StarPresenter : BasePresenter<StarContract.View>(), StarContract.Presenter {

    /**
     * The model is created lazily on first use, so one StarModel instance serves every request
     * this presenter makes.
     */
    private val starModel: StarModel by lazy { StarModel() }

    /**
     * 请求影星列表
     * type 为 1 且 pageNo 为 1 时先请求 banner，再请求列表
     */
    override fun requestData(type: Int, typeId: String, pageNo: Int, pageSize: Int) {
        // Only pageNo 1 together with type 1 takes the banner path; for example pageNo 1 with type
        // 2, or pageNo 2 with type 1, goes straight to the plain list request below.
        if (pageNo == 1 && type == 1) {
            checkViewAttached()
            mRootView?.showLoading()
            // The list request is started only from inside this success callback, so the two calls
            // run one after the other and the list is never fetched when the banner call throws or
            // returns a non-200 code.
            val subscribe: Disposable = starModel.requestStarBanner()
                    .subscribe(Consumer { s ->
                        mRootView?.apply {
                            val currentList = ArrayList<StarBean>()
                            val json = JSONObject(s)
                            // A missing resultCode defaults to 0, which fails the 200 check, so a
                            // body without the field is treated as an error.
                            val resultCode = json.optInt("resultCode", 0)
                            val resultMsg = json.optString("resultMsg", "")
                            if (resultCode == 200) {
                                val banner = json.optJSONArray("object")
                                val bannerList: ArrayList<StarBean.BannerBean> = GsonUtils.jsonToArrayList(banner.toString(), StarBean.BannerBean::class.java)

                                // The inner lambda's s and json shadow the banner response; from
                                // here on they refer to the list response, while bannerList stays
                                // captured from the outer scope.
                                val subscribe2 = starModel.requestStarData(typeId, pageNo, pageSize)
                                        .subscribe(Consumer { s ->
                                            mRootView?.apply {
                                                // On the banner path, dismissLoading is called here,
                                                // once the second response has arrived.
                                                dismissLoading()
                                                val json = JSONObject(s)
                                                val resultCode = json.optInt("resultCode", 0)
                                                val resultMsg = json.optString("resultMsg", "")
                                                if (resultCode != 200) {
                                                    showError("网络错误", ExceptionHandle.errorCode)
                                                } else {
                                                    val starList = GsonUtils.jsonToArrayList(json.optJSONArray("object").toString(), StarBean::class.java)
                                                    val list = ArrayList<String>()
                                                    list.add("")
                                                    // 首项为承载 banner 的占位数据
                                                    val bean = StarBean("", "", 1, "", "", "", 0, "", bannerList, list)
                                                    val data = ArrayList<StarBean>()
                                                    data.add(bean)
                                                    // With a page of 10 stars the view receives 11
                                                    // items: index 0 is the banner holder and indices 1
                                                    // to 10 are the parsed stars, so star positions are
                                                    // shifted by one relative to the server array.
                                                    data.addAll(starList)
                                                    mRootView?.setData(data)
                                                }
                                            }
                                        }, Consumer { throwable ->
                                            mRootView?.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                                        })
                                subscribe2?.let {
                                    addSubscription(subscribe2)
                                }
                            } else {
                                // A non-200 banner response reports a fixed message with
                                // ExceptionHandle.errorCode as it currently stands, with no
                                // handleException call before it.
                                showError("网络错误", ExceptionHandle.errorCode)
                            }
                        }
                    }, Consumer { throwable ->
                        mRootView?.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                    })
            // Only the banner subscription is registered here; the list subscription is registered
            // separately inside the banner callback, once it exists.
            subscribe?.let {
                addSubscription(subscribe)
            }
        } else {
            checkViewAttached()
            mRootView?.showLoading()
            // Pages after the first, and any type other than 1, show the server list directly with
            // no banner item.
            val subscribe = starModel.requestStarData(typeId, pageNo, pageSize)
                    .subscribe(Consumer { s ->
                        mRootView?.apply {
                            dismissLoading()

                            val json = JSONObject(s)
                            val resultCode = json.optInt("resultCode", 0)
                            val resultMsg = json.optString("resultMsg", "")
                            if (resultCode != 200) {
                                showError("网络错误", ExceptionHandle.errorCode)
                            } else {
                                val starList = GsonUtils.jsonToArrayList(json.optJSONArray("object").toString(), StarBean::class.java)
                                // setData receives the server array as parsed, so on this path
                                // index 0 is a star, not a banner holder.
                                mRootView?.setData(starList)
                            }
                        }
                    }, Consumer { throwable ->
                        mRootView?.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                    })
            subscribe?.let {
                addSubscription(subscribe)
            }

        }
    }


}
