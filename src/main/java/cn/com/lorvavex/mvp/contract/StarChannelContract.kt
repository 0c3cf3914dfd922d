package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.StarChannelBean

interface StarChannelContract {
    interface Presenter : IPresenter<View> {

        /**
         * It takes no arguments; channels come back as an ArrayList through setData.
         */
        fun requestData()

    }

    interface View : IBaseView {

        fun setData(beans: ArrayList<StarChannelBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
