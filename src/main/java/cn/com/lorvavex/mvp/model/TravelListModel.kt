/*
 * Requests one page of the travel list from RetrofitManager.service, passing page number and page
 * size through unchanged, then applies SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class TravelListModel {
    fun requestTravelList(pageNo: Int, pageSize: Int): Observable<String> =
            RetrofitManager.service.getTravelList(pageNo, pageSize)
                    .compose(SchedulerUtils.ioToMain())
}
