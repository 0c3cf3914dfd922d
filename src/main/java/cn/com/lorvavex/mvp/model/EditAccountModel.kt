/*
 * Supports changing an account's phone number in two verified steps: a code sent to the old phone
 * is checked with submitOldPhone, then a code for the new phone is checked with submitNewPhone,
 * which also carries the user id. getUserInfo loads the account itself.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class EditAccountModel {

    fun getUserInfo(ID: String): Observable<String> {

        return RetrofitManager.service
                .getUserInfo(ID)
                .compose(SchedulerUtils.ioToMain())
    }


    fun submitOldPhone(phone: String, code: String): Observable<String> {

        return RetrofitManager.service
                .oldPhone(phone, code)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * getOldPhoneCode and getNewPhoneCode both call the same getCode endpoint; only the phone
     * number passed differs.
     */
    fun getOldPhoneCode(phone: String): Observable<String> {

        return RetrofitManager.service
                .getCode(phone)
                .compose(SchedulerUtils.ioToMain())
    }

    fun submitNewPhone(userID: String, phone: String, code: String): Observable<String> {

        return RetrofitManager.service
                .updatePhone(userID, phone, code)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getNewPhoneCode(phone: String): Observable<String> {

        return RetrofitManager.service
                .getCode(phone)
                .compose(SchedulerUtils.ioToMain())
    }

}
