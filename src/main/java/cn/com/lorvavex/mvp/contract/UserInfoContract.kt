/*
 * Separates loading a user profile from saving one: getUserInfo reports through setData or
 * showError, and updateUserInfo reports through its own loading, result and error callbacks.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface UserInfoContract {

    interface View: IBaseView {

        fun setData(bean: UserBean)
        fun showError(msg: String, errorCode: Int)

        fun showUpdateLoading()
        fun setUpdateData(bean: UserBean)
        fun dismissUpdateLoading()
        fun showUpdateError(msg: String, errorCode: Int)
    }
    interface Presenter: IPresenter<View> {

        fun getUserInfo(id: String)
        /**
         * Every profile field, age and sex included, is passed as a String, so any parsing or
         * checking has to happen before this call.
         */
        fun updateUserInfo(userId: String, nickName: String, blood: String, sex: String, age: String, address: String, gmy: String, profile: String, history: String, contact: String, phone: String)
    }
}
