/*
 * Requests one page of the test good list by page number and page size from
 * RetrofitManager.service, composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class TestGoodListModel {
    /**
     * 请求测品列表
     */
    fun requestTestGoodList(pageNo: Int, pageSize: Int): Observable<String> =
            RetrofitManager.service.getTestGoodList(pageNo, pageSize)
                    .compose(SchedulerUtils.ioToMain())
}
