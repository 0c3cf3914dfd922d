/*
 * Requests one page of the living-museum list from RetrofitManager.service, passing pageNo and
 * pageSize through unchanged and composing SchedulerUtils.ioToMain onto the String Observable.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class LivingMuseumListModel {
    fun requestLivingMuseumList(pageNo: Int, pageSize: Int): Observable<String> {
        return RetrofitManager.service.getLivingMuseumList(pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }
}
