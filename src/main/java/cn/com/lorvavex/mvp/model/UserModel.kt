/*
 * Fetches user info and calls sign for a user ID through RetrofitManager.service, each composed
 * with SchedulerUtils.ioToMain(); getUserInfo makes the same service call as
 * UserInfoModel.getUserInfo.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class UserModel {
    /**
     * 请求用户信息
     */
    fun getUserInfo(ID: String): Observable<String> =
        RetrofitManager.service.getUserInfo(id = ID)
            .compose(SchedulerUtils.ioToMain())

    fun sign(ID: String): Observable<String> =
            RetrofitManager.service.sign(id = ID)
                    .compose(SchedulerUtils.ioToMain())
}
