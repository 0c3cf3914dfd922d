/*
 * Wraps the SMS list and SMS delete calls of the shared RetrofitManager service; each method
 * returns the service's Observable<String> composed with SchedulerUtils.ioToMain() for the caller
 * to subscribe to.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class SmsListModel {
    /**
     * 请求短信列表
     */
    fun requestSmsList(userID: String, curPage: Int, pageSize: Int): Observable<String> =
        RetrofitManager.service.getSmsList(userID, curPage, pageSize)
            .compose(SchedulerUtils.ioToMain())


    /**
     * 删除短信
     */
    fun deleteSms(id: String): Observable<String> =
        RetrofitManager.service.deleteSms(id = id)
            .compose(SchedulerUtils.ioToMain())
}
