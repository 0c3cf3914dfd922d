/*
 * Requests one page of a user's collection list, forwarding userId, the Int type, pageNo and
 * pageSize unchanged to getCollectionList and composing SchedulerUtils.ioToMain onto the result.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class MyCollectionListModel {
    fun getCollectionList(userId:String, type: Int, pageNo: Int, pageSize: Int): Observable<String> {
        return RetrofitManager.service.getCollectionList(userId, type, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }
}
