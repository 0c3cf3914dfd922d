/*
 * Requests one page of online-class articles for a second-level id through
 * getOnlineClassArticleListBySec, composing SchedulerUtils.ioToMain onto the String Observable.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class OnlineClassSubModel {
    fun requestOnlineClassData(id: String, pageNo: Int, pageSize: Int): Observable<String> {
        return RetrofitManager.service.getOnlineClassArticleListBySec(id, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }
}
