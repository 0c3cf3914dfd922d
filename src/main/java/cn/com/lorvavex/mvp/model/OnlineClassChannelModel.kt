/*
 * Requests the first-level online-class channels through getOnlineClassFirstChannel and composes
 * SchedulerUtils.ioToMain onto the String Observable.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class OnlineClassChannelModel {
    fun requestOnlineClassChannel(): Observable<String>  {
        return RetrofitManager.service.getOnlineClassFirstChannel().compose(SchedulerUtils.ioToMain())
    }
}
