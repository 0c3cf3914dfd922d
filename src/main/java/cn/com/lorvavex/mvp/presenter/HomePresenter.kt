/*
 * Fetches home screen data from a url the caller supplies, through a lazily built HomeModel. On a
 * 200 reply it delivers a HomeBean to the view; when resultCode is not 200 or the request fails,
 * it shows an error message instead.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.HomeContract
import cn.com.lorvavex.mvp.model.HomeModel
import cn.com.lorvavex.mvp.model.bean.HomeBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class HomePresenter : BasePresenter<HomeContract.View>(), HomeContract.Presenter {

    private val homeModel: HomeModel by lazy { HomeModel() }

    override fun requestData(url: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
                homeModel
                        .requestData(url)
                        .subscribe(Consumer {
                            mRootView?.apply {
                                // Dismissed first so that both outcomes below end the loading
                                // state.
                                dismissLoading()

                                val json = JSONObject(it)
                                val resultCode = json.optInt("resultCode", 0)
                                val resultMsg = json.optString("resultMsg", "")

                                // resultCode defaults to 0 when absent, so a reply without it
                                // takes this error branch.
                                if(resultCode != 200){
                                    showError(resultMsg, ExceptionHandle.errorCode)
                                    return@apply
                                }

                                // The whole reply, status fields included, is mapped onto HomeBean
                                // here, not just its object field as in the other presenters.
                                val data = GsonUtils.getInstanceByJson(HomeBean::class.java, json.toString()) as HomeBean
                                mRootView?.setHomeData(data)
                            }
                        }, Consumer {
                            mRootView?.apply {
                                // handleException is evaluated before errorCode is read, so the
                                // code shown is the one stored after that call.
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        })
        disposable?.let {
            addSubscription(it)
        }
    }
}
