/*
 * Fetches one living-museum detail by its ID string and returns the service's String Observable
 * with SchedulerUtils.ioToMain composed on.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class LivingMuseumDetailModel {
    fun requestDetail(ID:String) :Observable<String>
            = RetrofitManager.service.getLivingMuseumDetail(ID).compose(SchedulerUtils.ioToMain())
}
