/*
 * requestNewsList calls getCivilianServiceList, so it returns one page of civilian service entries
 * as a String Observable composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class CivilianServiceListModel {

    fun requestNewsList(pageNo: Int, pageSize: Int): Observable<String> {

        return RetrofitManager.service
                .getCivilianServiceList(pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }
}
