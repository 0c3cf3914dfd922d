/*
 * Fetches a page of stars for one typeId and, separately, the star banner; the class holds no
 * fields, so neither call reads anything left by the other and they can be issued in any order.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class StarModel {
    /**
     * 请求明星列表
     */
    fun requestStarData(typeId: String, pageNo: Int, pageSize: Int): Observable<String> =
        RetrofitManager.service.getStarList(typeId, pageNo, pageSize)
            .compose(SchedulerUtils.ioToMain())

    /**
     * 请求Banner数据
     */
    fun requestStarBanner(): Observable<String> =
            RetrofitManager.service.getStarBanner()
            .compose(SchedulerUtils.ioToMain())
}
