package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.UserBean

interface EditAccountContract {
    interface Presenter : IPresenter<View> {

        /**
         * The old and new numbers each have their own code request and their own message callback.
         */
        fun getOldPhoneCode(phone: String)

        fun getNewPhoneCode(phone: String)

        fun getUserInfo(userId: String)

        fun submitNewPhone(userID: String, phone: String, code: String)

        /**
         * Unlike submitNewPhone, this takes no userID, only the phone and code.
         */
        fun submitOldPhone(phone: String, code: String)

    }

    interface View : IBaseView {
        fun showError(msg: String, errorCode: Int)
        fun setInitUserInfoData(bean: UserBean)
        fun setNewUserInfoData(bean: UserBean)
        fun setOldUserInfoData(bean: UserBean)
        fun showOldPhoneCodeMsg(msg: String)
        fun showNewPhoneCodeMsg(msg: String)
    }
}
