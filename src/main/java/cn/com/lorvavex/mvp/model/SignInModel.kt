/*
 * Sends username, password and loginType to the service's signIn call. loginType is a String here,
 * unlike the Int taken by LoginModel.login.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class SignInModel {
    fun signIn(username: String, password: String, loginType: String): Observable<String> {
        return RetrofitManager.service.signIn(username, password, loginType)
                .compose(SchedulerUtils.ioToMain())
    }
}
