/*
 * Sends a userId and openId pair to the service's bindWechat call and returns its String
 * Observable after SchedulerUtils.ioToMain.
 */
package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

class SettingsModel {
    fun bindWechat(userId: String, openId: String): Observable<String>
            = RetrofitManager.service.bindWechat(userId, openId).compose(SchedulerUtils.ioToMain())
}
