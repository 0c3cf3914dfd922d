/*
 * Supplies the news list screen with two independent requests: a paged list for one channelId and
 * a banner request without arguments. Both return String Observables with SchedulerUtils.ioToMain
 * composed.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class NewsListModel {
    fun requestNewsList(channelId: String, pageNo: Int, pageSize: Int) : Observable<String>
        = RetrofitManager.service.getNewsList(channelId, pageNo, pageSize).compose(SchedulerUtils.ioToMain())
    /**
     * Takes no channel or page, so the same banner request is made whatever list is being shown.
     */
    fun requestNewsBanner() : Observable<String>
            = RetrofitManager.service.getNewsBanner().compose(SchedulerUtils.ioToMain())
}
