/*
 * Serves one first-level online-class channel, identified by the id string. A paged article list,
 * that channel's banner and its second-level channels are each requested separately. Every call
 * forwards its arguments unchanged to RetrofitManager.service and composes SchedulerUtils.ioToMain
 * onto the String Observable.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class OnlineClassModel {
    fun requestOnlineClassData(id: String, pageNo: Int, pageSize: Int): Observable<String> {
        return RetrofitManager.service.getOnlineClassArticleListByFirst(id, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

    fun requestOnlineClassBannerByFirst(id: String): Observable<String> {
        return RetrofitManager.service.getOnlineClassBannerByFirst(id)
                .compose(SchedulerUtils.ioToMain())
    }

    fun requestOnlineClassSecChannel(id: String): Observable<String>  {
        return RetrofitManager.service.getOnlineClassSecChannel(id).compose(SchedulerUtils.ioToMain())
    }
}
