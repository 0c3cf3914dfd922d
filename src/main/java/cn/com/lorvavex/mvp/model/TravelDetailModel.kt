package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

/**
 * Travel detail and sign-up. travelUserSign uses named arguments, so the values match the
 * service's parameters whatever their order.
 */
class TravelDetailModel {
    /**
     * 请求游记详情
     */
    fun requestTravelDetailt(id: String, userId: String): Observable<String> =
            RetrofitManager.service.getTravelDetail(id, userId)
                    .compose(SchedulerUtils.ioToMain())

    /**
     * 提交用户报名
     */
    fun travelUserSign(travelId:String, userId:String,  name:String, mobile: String, people:Int): Observable<String> =
            RetrofitManager.service.travelUserSign(travelId = travelId, userId = userId, name = name, mobile = mobile, people = people)
                    .compose(SchedulerUtils.ioToMain())

}
