/*
 * Loads one JingWeiEr record by ID. requestData shows loading and calls requestDetail on a lazily
 * built model. On a 200 reply it parses the object field into a JingWeiErBean for the view's
 * setData.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.JingWeiErDetailContract
import cn.com.lorvavex.mvp.model.JingWeiErDetailModel
import cn.com.lorvavex.mvp.model.bean.JingWeiErBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class JingWeiErDetailPresenter : BasePresenter<JingWeiErDetailContract.View>(), JingWeiErDetailContract.Presenter {

    private val mModel: JingWeiErDetailModel by lazy { JingWeiErDetailModel() }

    override fun requestData(ID: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
                mModel.requestDetail(ID).subscribe(Consumer {
                    mRootView?.apply {
                        // Loading ends before the status check, so a rejected reply still clears
                        // it.
                        dismissLoading()
                        val json = JSONObject(it)
                        val resultCode = json.optInt("resultCode", 0)
                        val resultMsg = json.optString("resultMsg", "")
                        // A missing resultCode reads as 0 and lands here too, showing resultMsg,
                        // or an empty string when that field is absent.
                        if(resultCode != 200){
                            showError(resultMsg, ExceptionHandle.errorCode)
                            return@apply
                        }

                        // Only the nested object is kept, and toString turns it back into JSON
                        // text for GsonUtils.
                        val objStr = json.optJSONObject("object").toString()

                        val jingweiErBean = GsonUtils.getInstanceByJson(JingWeiErBean::class.java, objStr) as JingWeiErBean

                        mRootView?.setData(jingweiErBean)
                    }
                }, Consumer {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })

        disposable?.let {
            addSubscription(it)
        }
    }
}
