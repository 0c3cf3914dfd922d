/*
 * Wraps two service calls for one activity, fetching its detail for a given user and submitting a
 * sign-up, each returned as a String Observable composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class ActivityDetailModel {

    fun requestActivityDetail(ID: String, userId: String): Observable<String> {

        return RetrofitManager.service
                .getActivityDetail(ID, userId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * people is forwarded unchecked, so zero or negative counts reach the service as given.
     */
    fun activityUserSign(activityId: String, userId: String, name: String, mobile: String, people: Int): Observable<String> {

        return RetrofitManager.service
                .activityUserSign(activityId, userId, name, mobile, people)
                .compose(SchedulerUtils.ioToMain())
    }
}
