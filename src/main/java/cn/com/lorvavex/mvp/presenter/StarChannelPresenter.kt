/*
 * Presenter that loads the star channel list in one unpaged request through StarChannelModel and
 * hands it to the attached view. It shows loading and registers the subscription with
 * addSubscription. On a JSON reply it either reports resultMsg or maps the "object" array to
 * StarChannelBean items for setData.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.StarChannelContract
import cn.com.lorvavex.mvp.model.StarChannelModel
import cn.com.lorvavex.mvp.model.bean.StarChannelBean
import cn.com.lorvavex.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

import org.json.JSONObject

class StarChannelPresenter : BasePresenter<StarChannelContract.View>(), StarChannelContract.Presenter {

    //presenter持有model
    private val starChannelModel by lazy {
        StarChannelModel()
    }

    override fun requestData() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                starChannelModel.requestStarChannel().subscribe(Consumer<String> { result ->
                    mRootView?.let {
                        it.dismissLoading()

                        val jsonObject = JSONObject(result)
                        val resultCode = jsonObject.optInt("resultCode", 0)//错误码
                        val resultMsg = jsonObject.optString("resultMsg", "")//错误信息
                        // A 200 code selects the list branch. Anything else, including the 0
                        // default for a missing resultCode, shows resultMsg.
                        if (resultCode != 200) {
                            //错误的情况，业务错误
                            it.showError(resultMsg, ExceptionHandle.errorCode)
                        } else {
                            //正确的情况，获取列表数据
                            val jsonString = jsonObject.optJSONArray("object").toString()
                            val starChannelListBean = GsonUtils.jsonToArrayList(jsonString, StarChannelBean::class.java)
                            mRootView?.setData(starChannelListBean)
                        }
                    }
                }, Consumer {
                    // Stream errors and exceptions thrown while handling the reply end here, using
                    // handleException's message.
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                })
        )
    }


}
