/*
 * Requests one page of the subject list, given a page number and a page size, from
 * RetrofitManager.service and composes it with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class SubjectListModel {
    /**
     * 请求专题列表
     */
    fun requestSubjectList(pageNo: Int, pageSize: Int): Observable<String> =
            RetrofitManager.service.getSubjectList(pageNo, pageSize)
                    .compose(SchedulerUtils.ioToMain())

}
