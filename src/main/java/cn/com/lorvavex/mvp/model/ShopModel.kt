/*
 * Requests a paged list and a banner through getNewsList and getNewsBanner. These are the same
 * service calls NewsListModel makes. SchedulerUtils.ioToMain is composed onto each String
 * Observable.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class ShopModel {
    fun requestShopList(channelId: String, pageNo: Int, pageSize: Int) : Observable<String>
            = RetrofitManager.service.getNewsList(channelId, pageNo, pageSize).compose(SchedulerUtils.ioToMain())
    fun requestShopBanner() : Observable<String>
            = RetrofitManager.service.getNewsBanner().compose(SchedulerUtils.ioToMain())
}
