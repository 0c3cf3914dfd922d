package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.OnlineClassChannelBean

interface OnlineClassChannelContract {
    interface Presenter : IPresenter<View> {

        /**
         * It takes no arguments; the channel list comes back as an ArrayList through setData.
         */
        fun requestData()

    }

    interface View : IBaseView {

        fun setData(beans: ArrayList<OnlineClassChannelBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
