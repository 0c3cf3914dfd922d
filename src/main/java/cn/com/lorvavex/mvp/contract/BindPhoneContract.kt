package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface BindPhoneContract {
    interface Presenter : IPresenter<View> {

        fun getCode(phone: String)

        fun bindPhone(username: String, code: String, openId: String, loginType: Int)

    }

    interface View : IBaseView {

        fun setData(bean: UserBean)

        fun showError(msg: String, errorCode: Int)

        /**
         * Messages for the verification code step have their own callback, apart from setData and
         * showError.
         */
        fun showCodeMsg(msg: String)

    }
}
