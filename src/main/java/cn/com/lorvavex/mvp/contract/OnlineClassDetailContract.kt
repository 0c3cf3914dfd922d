package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.OnlineClassDetailBean

interface OnlineClassDetailContract {
    interface Presenter : IPresenter<View> {

        fun requestData(userId: String, id: String)

        /**
         * Both like and collect take the same userId, type and id strings, and each reports
         * failure through its own error callback rather than showError.
         */
        fun like(userId: String, type: String, id: String)

        fun collect(userId: String, type: String, id: String)

    }

    interface View : IBaseView {

        fun setData(itemInfo: OnlineClassDetailBean)

        fun showError(errorMsg: String, errorCode: Int)

        fun showLikeError(errorMsg: String, errorCode: Int)

        fun showCollectError(errorMsg: String, errorCode: Int)

    }
}
