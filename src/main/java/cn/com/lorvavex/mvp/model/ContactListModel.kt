/*
 * Requests one page of contacts for the given user id and returns the String response through
 * SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class ContactListModel {

    fun requestContactList(userID: String, pageNo: Int, pageSize: Int): Observable<String> {

        return RetrofitManager.service
                .getContactList(userID, pageNo, pageSize)
                .compose(SchedulerUtils.ioToMain())
    }

}
