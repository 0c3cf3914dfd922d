/*
 * Builds Observables for paged activity lists, selected either by a numeric type or by a user id,
 * each passed through SchedulerUtils.ioToMain() before being returned.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class ActivitiesModel {


    fun requestActivities(type: Int, pageNo: Int, pageSize: Int): Observable<String> {

        return RetrofitManager.service
                .getActivities(type, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())

    }

    /**
     * Overload chosen when the first argument is a String user id rather than an Int type.
     */
    fun requestActivities(userId: String, pageNo: Int, pageSize: Int): Observable<String> {

        return RetrofitManager.service
                .getActivities(userId, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())

    }
}
