/*
 * Loads a page of activities for the view, either by a numeric type or by a user ID, and passes
 * the parsed list to setData. Each request checks that the view is attached, shows loading,
 * subscribes to the model and registers the resulting disposable through addSubscription. The
 * response is read as a JSON envelope in which resultCode decides between parsing its object array
 * and showing its resultMsg. Stream errors are converted to a message by ExceptionHandle.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.ActivitiesContract
import cn.com.lorvavex.mvp.model.ActivitiesModel
import cn.com.lorvavex.mvp.model.bean.ActivityBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class ActivitiesPresenter : BasePresenter<ActivitiesContract.View>(), ActivitiesContract.Presenter {
    /**
     * Created on first use, so no model exists until a request is made, and both overloads share
     * this one instance.
     */
    private val activitiesModel: ActivitiesModel by lazy {
        ActivitiesModel()
    }

    override fun requestData(type: Int, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        getMRootView()?.showLoading()
        val disposable = activitiesModel.requestActivities(type, pageNo, pageSize)
                .subscribe({ bean ->
                    getMRootView()?.apply {
                        dismissLoading()
                        val json = JSONObject(bean)
                        // A missing resultCode reads as 0, so it falls into the else branch along
                        // with every code other than 200.
                        when(json.optInt("resultCode", 0)){
                            200 -> {
                                val data = json.optJSONArray("object").toString()
                                val list = GsonUtils.jsonToArrayList(data,ActivityBean::class.java)!!
                                getMRootView()?.setData(list)
                            }
                            else ->{
                                showError(json.optString("resultMsg",""), ExceptionHandle.errorCode)
                            }
                        }
                    }
                }, { error ->
                    getMRootView()?.apply {
                        // Arguments evaluate left to right, so errorCode is read after
                        // handleException has run on this error.
                        showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
                    }
                })
        disposable?.apply { addSubscription(this) }
    }
    /**
     * Same flow as the type overload, except that the model is queried by userId.
     */
    override fun requestData(userId: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        getMRootView()?.showLoading()
        val disposable = activitiesModel.requestActivities(userId, pageNo, pageSize)
                .subscribe({ bean ->
                    getMRootView()?.apply {
                        dismissLoading()
                        val json = JSONObject(bean)
                        when(json.optInt("resultCode", 0)){
                            200 -> {
                                val data = json.optJSONArray("object").toString()
                                val list = GsonUtils.jsonToArrayList(data,ActivityBean::class.java)!!
                                getMRootView()?.setData(list)
                            }
                            else ->{
                                showError(json.optString("resultMsg",""), ExceptionHandle.errorCode)
                            }
                        }
                    }
                }, { error ->
                    getMRootView()?.apply {
                        showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
                    }
                })
        disposable?.apply { addSubscription(this) }
    }
}
