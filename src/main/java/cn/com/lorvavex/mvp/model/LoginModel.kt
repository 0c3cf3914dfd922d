/*
 * Wraps two service calls: getCode sends a phone number, and login sends username, code and an Int
 * loginType. Each returns the String Observable with SchedulerUtils.ioToMain composed.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class LoginModel {
    fun login(username: String, code: String, loginType: Int): Observable<String> {
        return RetrofitManager.service.login(username, code, loginType)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getCode(phone: String): Observable<String> {
        return RetrofitManager.service.getCode(phone)
                .compose(SchedulerUtils.ioToMain())
    }
}
