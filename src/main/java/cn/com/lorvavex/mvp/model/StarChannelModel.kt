/*
 * Holds a single call that fetches the star channel from RetrofitManager.service, with the result
 * composed through SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class StarChannelModel {
    /**
     * 请求明星频道
     */
    fun requestStarChannel(): Observable<String> =
        RetrofitManager.service.getStarChannel()
            .compose(SchedulerUtils.ioToMain())
}
