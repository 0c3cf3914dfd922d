package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.SmsBean

interface SmsAddContract {
    interface Presenter : IPresenter<View> {


        fun getSmsType()

        fun addSms(userId: String, type: String, content: String)

    }

    interface View : IBaseView {
        fun showSmsTypeError(msg: String, errorCode: Int)
        /**
         * Receives the nested SmsTypeBean list rather than SmsBean items.
         */
        fun setData(beans: ArrayList<SmsBean.SmsTypeBean>)
        fun showSmsError(msg: String, errorCode: Int)
    }
}
