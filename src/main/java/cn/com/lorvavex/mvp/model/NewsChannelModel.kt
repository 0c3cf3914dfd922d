/*
 * Requests the news channel list without arguments and returns the service's String Observable
 * after SchedulerUtils.ioToMain.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class NewsChannelModel {
    fun requestNewsChannel() : Observable<String>
        = RetrofitManager.service.getNewsChannel().compose(SchedulerUtils.ioToMain())
}
