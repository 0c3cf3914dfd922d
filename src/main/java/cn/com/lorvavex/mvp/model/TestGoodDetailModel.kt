/*
 * Calls the testGoodCount endpoint for a single test good ID, returning the service's
 * Observable<String> composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class TestGoodDetailModel {
    /**
     * 测品点击次数+1
     */
    fun addCount(ID: String): Observable<String> =
            RetrofitManager.service.testGoodCount(ID)
                    .compose(SchedulerUtils.ioToMain())

}
