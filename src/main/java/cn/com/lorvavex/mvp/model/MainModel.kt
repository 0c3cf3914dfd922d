/*
 * Queries the service's getVersion endpoint with no arguments and returns its String Observable
 * after SchedulerUtils.ioToMain.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class MainModel {
    fun getVersion(): Observable<String> {
        return RetrofitManager.service.getVersion()
                .compose(SchedulerUtils.ioToMain())
    }
}
