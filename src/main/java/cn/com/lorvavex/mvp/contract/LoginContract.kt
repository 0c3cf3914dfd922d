package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface LoginContract {
    interface Presenter : IPresenter<View> {

        fun login(username: String, code: String, loginType: Int)

        fun getCode(phone: String)

    }

    interface View : IBaseView {

        fun setData(bean: UserBean)

        /**
         * The openId is nullable here, so implementations must handle a null value.
         */
        fun setWxNoBindPhone(openId: String?)

        fun showError(msg: String, errorCode: Int)

        fun showCodeMsg(msg: String)

    }
}
