package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter

interface HelpAndFeedbackContract {
    interface Presenter : IPresenter<View> {

        fun request()

    }

    interface View : IBaseView {

        /**
         * The result is a URL string, not a bean.
         */
        fun setData(url: String)

        fun showError(msg: String, errorCode: Int)

    }
}
