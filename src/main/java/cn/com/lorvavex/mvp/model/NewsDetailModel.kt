/*
 * Loads one news detail for a userId and item ID, and sends collect and like actions for an item.
 * Every method forwards its arguments unchanged to the matching RetrofitManager.service call and
 * composes SchedulerUtils.ioToMain onto the String Observable.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class NewsDetailModel {
    fun requestNewsDetail(userId: String, ID: String): Observable<String> {
        return RetrofitManager.service.getNewsDetail(userId, ID)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * collect and like take the same three strings in the same order (userId, then type, then id),
     * so swapping type and id would still compile.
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
