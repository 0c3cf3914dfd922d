/*
 * Fetches mall index data from a caller-supplied url through getMallIndex and returns the String
 * Observable after SchedulerUtils.ioToMain.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class MallModel {
    fun requestData(url: String) :Observable<String>
            = RetrofitManager.service.getMallIndex(url).compose(SchedulerUtils.ioToMain())
}
