/*
 * Serves the home feed: requestHomeData loads the first page by num, and loadMoreData fetches a
 * later page from a given URL, both typed as HomeBean.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.mvp.model.bean.HomeBean
import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class HomeModel {

    fun requestHomeData(num: Int): Observable<HomeBean> {

        return RetrofitManager.service
                .getFirstHomeData(num)
                .compose(SchedulerUtils.ioToMain())
    }

    fun loadMoreData(url: String): Observable<HomeBean> {

        return RetrofitManager.service
                .getMoreHomeData(url)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Unlike loadMoreData, this returns the unparsed String body for the given URL.
     */
    fun requestData(url: String): Observable<String> {

        return RetrofitManager.service
            .getHomeData(url)
            .compose(SchedulerUtils.ioToMain())
    }
}
