/*
 * Asks the model for a version status and hands it to the view as an integer. getVersion shows
 * loading, subscribes to the model's stream and parses each emitted string as JSON, and it keeps
 * the disposable through addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.mvp.contract.MainContract
import cn.com.lorvavex.mvp.model.MainModel
import org.json.JSONObject

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    private val model by lazy { MainModel() }

    override fun getVersion() {
        mRootView?.showLoading()
        val disposable = model.getVersion().subscribe({
            mRootView?.apply {
                dismissLoading()
                val json = JSONObject(it)
                val resultCode = json.optInt("resultCode", 0)
                val resultMsg = json.optString("resultMsg", "")
                // Only a 200 code reaches the view. Any other code, or a missing one read as 0,
                // only closes the loading indicator.
                if (resultCode==200){
                    val status = json.optJSONObject("object").optString("status")
                    // toInt throws unless status is an integer string such as "1".
                    mRootView?.setVersion(status.toInt())
                }
            }
        },{
            mRootView?.dismissLoading()
        })?.let { addSubscription(it) }
    }
}
