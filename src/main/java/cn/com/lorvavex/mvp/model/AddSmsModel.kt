/*
 * Fetches the available message types and posts a new message for a user, both as String
 * Observables composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class AddSmsModel {

    fun getSmsType(): Observable<String> {

        return RetrofitManager.service
                .getMessageType()
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * type is forwarded as given; nothing here ties it to the list returned by getSmsType.
     */
    fun addSms(userId: String, type: String, content: String): Observable<String> {

        return RetrofitManager.service
                .addSms(userId, type, content)
                .compose(SchedulerUtils.ioToMain())
    }



}
