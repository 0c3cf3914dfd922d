/*
 * Splits the user screen into two flows: getUserInfo answers through setData or showError, while
 * sign is bracketed by showSignLoading and dismissSignLoading and reports through setSignData.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface UserContract {

    interface View: IBaseView {

        fun setData(bean: UserBean)
        fun showError(msg: String, errorCode: Int)
        fun showSignLoading()
        fun setSignData(msg: String)
        fun dismissSignLoading()
    }
    interface Presenter: IPresenter<View> {


        fun getUserInfo(id: String)
        fun sign(userId: String)
    }
}
