/*
 * Builds paged list requests on RetrofitManager.service and hands back each call's String
 * Observable with SchedulerUtils.ioToMain composed onto it.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class JingWeiErListModel {
    fun requestJingWeiErList(type: Int, pageNo: Int, pageSize: Int): Observable<String> {
        return RetrofitManager.service.getLifeList(type, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Only the first parameter's type separates this overload from the one above: a String userId
     * routes to getActivities, while an Int type routes to getLifeList.
     */
    fun requestJingWeiErList(userId: String, pageNo: Int, pageSize: Int): Observable<String> {
        return RetrofitManager.service.getActivities(userId, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }
}
