/*
 * Requests one civilian service record by ID and returns the String response through an Observable
 * composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class CivilianServiceDetailModel {

    fun requestDetail(ID: String): Observable<String> {

        return RetrofitManager.service
                .getCivilianServiceDetail(ID)
                .compose(SchedulerUtils.ioToMain())
    }


}
