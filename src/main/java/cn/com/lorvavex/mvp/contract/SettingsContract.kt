package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface SettingsContract {
    interface Presenter : IPresenter<View> {

        /**
         * bindWechat pairs userId with openId; the View gets a UserBean back.
         */
        fun bindWechat(userId: String, openId: String)

    }

    interface View : IBaseView {

        fun setData(bean: UserBean)

        fun showError(msg: String, errorCode: Int)

    }
}
