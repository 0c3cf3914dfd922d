/*
 * Requests one living museum detail record by ID, returning the String response through an
 * Observable composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class JingWeiErDetailModel {

    fun requestDetail(ID: String): Observable<String> {

        return RetrofitManager.service
                .getLivingMuseumDetail(ID)
                .compose(SchedulerUtils.ioToMain())
    }
}
