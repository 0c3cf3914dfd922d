package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface SignUpContract {
    interface Presenter : IPresenter<View> {

        fun getCode(phone: String)

        /**
         * The code request result has its own callback, showCodeMsg, separate from the sign-up
         * result.
         */
        fun signUp(username: String, password: String, code: String)

    }

    interface View : IBaseView {

        fun setData(bean: UserBean)

        fun showError(msg: String, errorCode: Int)

        fun showCodeMsg(msg: String)

    }
}
