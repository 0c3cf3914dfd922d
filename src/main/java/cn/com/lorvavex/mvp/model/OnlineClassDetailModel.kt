/*
 * Loads an online-class article detail for a userId and article id, and sends collect and like
 * actions. Each method forwards its arguments unchanged to RetrofitManager.service and composes
 * SchedulerUtils.ioToMain onto the String Observable.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class OnlineClassDetailModel {
    fun getOnlineClassArticleDetail(userId: String, id: String): Observable<String> {
        return RetrofitManager.service.getOnlineClassArticleDetail(userId, id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * collect and like call the same service methods that NewsDetailModel calls, with the same
     * (userId, type, id) argument order.
     */
    fun collect(userId: String, type: String, id: String): Observable<String> {
        return RetrofitManager.service.collect(userId, type, id)
                .compose(SchedulerUtils.ioToMain())
    }

    fun like(userId: String, type: String, id: String): Observable<String> {
        return RetrofitManager.service.like(userId, type, id)
                .compose(SchedulerUtils.ioToMain())
    }
}
