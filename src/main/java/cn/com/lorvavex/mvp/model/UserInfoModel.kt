package cn.com.lorvavex.mvp.model

import cn.com.lorvavex.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import io.reactivex.Observable

/**
 * Reads and updates a user profile. updateUserInfo sends all eleven fields on every call,
 * including ones the user did not change.
 */
class UserInfoModel {
    /**
     * 请求用户信息
     */
    fun getUserInfo(ID: String): Observable<String> =
        RetrofitManager.service.getUserInfo(id = ID)
            .compose(SchedulerUtils.ioToMain())

    /**
     * 用户自我评价入库
     */
    fun updateUserInfo(ID: String, nickName: String, blood: String, sex: String, age: String, address: String, gmy: String, profile: String, history: String, contact: String, phone: String): Observable<String> =
        RetrofitManager.service.updateUserInfo(
            userID = ID,
            nickName = nickName,
            blood = blood,
            sex = sex,
            age = age,
            address = address,
            gmy = gmy,
            profile = profile,
            history = history,
            contact = contact,
            phone = phone
        ).compose(SchedulerUtils.ioToMain())
}
