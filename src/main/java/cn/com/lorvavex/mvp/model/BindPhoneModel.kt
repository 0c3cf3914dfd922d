/*
 * Links a phone number to an account identified by openId and loginType: getCode requests a
 * verification code for the phone, and bindPhone submits that code together with the username.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class BindPhoneModel {

    fun bindPhone(username: String, code: String, openId: String, loginType: Int): Observable<String> {

        return RetrofitManager.service
                .bindPhone(username, code, openId, loginType)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getCode(phone: String): Observable<String> {

        return RetrofitManager.service
                .getCode(phone)
                .compose(SchedulerUtils.ioToMain())
    }
}
