/*
 * Covers registration: getCode sends a phone number, and signUp sends username, password and code.
 * Both return String Observables with SchedulerUtils.ioToMain composed on.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class SignUpModel {
    fun signUp(username: String, password: String, code: String): Observable<String> {
        return RetrofitManager.service.signUp(username, password, code)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getCode(phone: String): Observable<String> {
        return RetrofitManager.service.getCode(phone)
                .compose(SchedulerUtils.ioToMain())
    }
}
