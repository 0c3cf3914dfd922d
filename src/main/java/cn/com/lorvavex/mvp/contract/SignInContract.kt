package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface SignInContract {
    interface Presenter : IPresenter<View> {

        /**
         * Here loginType is a String, while LoginContract.login takes it as an Int.
         */
        fun signIn(username: String, password: String, loginType: String)

    }

    interface View : IBaseView {

        fun setData(bean: UserBean)

        fun showError(msg: String, errorCode: Int)

    }
}
