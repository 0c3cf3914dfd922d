/*
 * Loads shop list pages for a ShopContract view from ShopModel, whose responses are JSON strings
 * with resultCode, resultMsg and an object array; only resultCode 200 counts as success. For page
 * 1 it fetches banners first and requests the list only after they arrive, then puts a synthetic
 * entry holding the banners ahead of the list items. Later pages request the list alone. Each
 * subscription is handed to addSubscription from BasePresenter.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.ShopContract
import cn.com.lorvavex.mvp.model.ShopModel
import cn.com.lorvavex.mvp.model.bean.ShopBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONArray
import org.json.JSONObject

class ShopPresenter : BasePresenter<ShopContract.View>(), ShopContract.Presenter {
    /**
     * Created on first access, then reused for every request this presenter makes.
     */
    private val shopModel: ShopModel by lazy {
        ShopModel()
    }

    override fun requestData(pageNo: Int, pageSize: Int) {
        // Page 1 needs the banner row, so the list request is started inside the banner success
        // callback rather than in parallel; it runs only when the banner response has code 200.
        if (pageNo == 1){
            checkViewAttached()
            mRootView?.showLoading()
            var disposable1 = shopModel.requestShopBanner().subscribe({
                // The view may have been detached while the request was in flight; in that case
                // the response is dropped.
                if (mRootView != null) {
                    var banners = ArrayList<ShopBean.BannerBean>()
                    var objs = JSONObject(it)
                    // A missing resultCode falls back to 0, which is treated as a failure below.
                    var code: Int = objs.optInt("resultCode", 0)
                    var msg: String = objs.optString("resultMsg", "")
                    if (code == 200) {
                        var jsons: JSONArray = objs.optJSONArray("object")
                        banners = GsonUtils.jsonToArrayList(jsons.toString(), ShopBean.BannerBean::class.java)
                        var disposable = shopModel.requestShopList("5", pageNo, pageSize).subscribe({
                            mRootView?.apply {
                                dismissLoading()
                                var mainobjs = JSONObject(it)
                                var mainCode: Int = mainobjs.optInt("resultCode", 0)
                                var mainMsg: String = mainobjs.optString("resultMsg", "")
                                if (mainCode != 200) {
                                    showError("网络错误", ExceptionHandle.errorCode)
                                } else {
                                    var mainJsons: JSONArray = mainobjs.optJSONArray("object")
                                    var artList: ArrayList<ShopBean> = GsonUtils.jsonToArrayList(mainJsons.toString(), ShopBean::class.java)

                                    // Leading placeholder item that carries the banner list
                                    var item = ShopBean.AttachmentBean("", "", "", "", "", 1, "", 1)
                                    // Builds the first row: a ShopBean with one placeholder
                                    // attachment and the banner list, so with 10 list items from
                                    // the server the view receives 11 entries, with the banner row
                                    // at index 0.
                                    var list = ArrayList<ShopBean.AttachmentBean>()
                                    list.add(item)
                                    var beans = ShopBean("", "", "", "", "", "", 1, list, banners)
                                    var l = ArrayList<ShopBean>()
                                    l.add(beans)

                                    l.addAll(artList)
                                    mRootView?.setData(l)
                                }
                            }
                        }, { t -> mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode) })
                        disposable?.let { addSubscription(it) }
                    } else {
                        // When banners fail, the list is never requested, so page 1 shows only the
                        // error.
                        mRootView?.showError("网络错误", ExceptionHandle.errorCode)
                    }
                }
            }, { t -> mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode) })
            disposable1?.let { addSubscription(it) }
        }else{
            // Later pages skip the banner call, so setData receives exactly the server items for
            // that page.
            checkViewAttached()
            mRootView?.showLoading()
            var disposable1 = shopModel.requestShopList("5",pageNo,pageSize).subscribe( {
                mRootView?.apply {
                    dismissLoading()
                    var objs = JSONObject(it)
                    var code: Int = objs.optInt("resultCode", 0)
                    var msg: String = objs.optString("resultMsg", "")
                    if (code != 200) {
                        showError("网络错误", ExceptionHandle.errorCode)
                    } else {
                        var jsons: JSONArray = objs.optJSONArray("object")
                        var artList: ArrayList<ShopBean> = GsonUtils.jsonToArrayList(jsons.toString(), ShopBean::class.java)
                        mRootView?.setData(artList)
                    }
                }
            }, { t -> mRootView?.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode) })

            disposable1?.let { addSubscription(it) }
        }

    }
}
