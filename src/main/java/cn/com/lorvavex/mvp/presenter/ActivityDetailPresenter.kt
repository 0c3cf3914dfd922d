/*
 * Drives an activity detail screen. requestData fetches one activity by ID and user and passes the
 * parsed detail bean to setData. activityUserSign submits a sign-up with name, mobile and people
 * count and reports the result through the view's sign-specific callbacks. Both methods check
 * attachment, raise their own loading indicator, read the response as a JSON envelope keyed by
 * resultCode and register the subscription with addSubscription. Because the two flows use
 * separate loading and error methods, a sign-up leaves the detail loading state alone.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.ActivityDetailContract
import cn.com.lorvavex.mvp.model.ActivityDetailModel
import cn.com.lorvavex.mvp.model.bean.ActivityDetailBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class ActivityDetailPresenter : BasePresenter<ActivityDetailContract.View>(), ActivityDetailContract.Presenter {
    private val activityDetailModel: ActivityDetailModel by lazy {
        ActivityDetailModel()
    }

    override fun requestData(ID: String, userId: String) {
        checkViewAttached()
        getMRootView()?.showLoading()
        val disposable = activityDetailModel.requestActivityDetail(ID, userId)
                .subscribe({ bean ->
                    getMRootView()?.apply {
                        dismissLoading()
                        val json = JSONObject(bean)
                        when (json.optInt("resultCode", 0)) {
                            200 -> {
                                // Here the object field is a single JSON object, unlike the array
                                // read in ActivitiesPresenter, and it is turned back into a string
                                // for GsonUtils.
                                val data = json.optJSONObject("object").toString()
                                val bean = GsonUtils.getInstanceByJson(ActivityDetailBean::class.java, data) as ActivityDetailBean
                                getMRootView()?.setData(bean)
                            }
                            else -> {
                                showError(json.optString("resultMsg", ""), ExceptionHandle.errorCode)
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

    override fun activityUserSign(activityId: String, userId: String, name: String, mobile: String, people: Int) {
        checkViewAttached()
        getMRootView()?.showSignLoading()
        val disposable = activityDetailModel.activityUserSign(activityId, userId, name, mobile, people)
                .subscribe({ bean ->
                    getMRootView()?.apply {
                        dismissSignLoading()
                        val json = JSONObject(bean)
                        // Only 200 and 500 are handled. Any other code, including a missing one
                        // read as 0, just ends the sign loading state.
                        when (json.optInt("resultCode", 0)) {
                            200 -> {
                                getMRootView()?.setSign()
                            }
                            500 -> {
                                showSignError(json.optString("resultMsg", ""), ExceptionHandle.errorCode)
                            }
                        }
                    }
                }, { error ->
                    getMRootView()?.apply {
                        // The sign loading state is dismissed on failure as well, before the error
                        // is shown.
                        dismissSignLoading()
                        showSignError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
                    }
                })
        disposable?.apply { addSubscription(this) }
    }
}
