/*
 * Fetches help and feedback content with no parameters, returning the String response through an
 * Observable composed with SchedulerUtils.ioToMain().
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class HelpAndFeedbackModel {

    fun request(): Observable<String> {

        return RetrofitManager.service
                .getHelpAndFeedback()
                .compose(SchedulerUtils.ioToMain())
    }
}
