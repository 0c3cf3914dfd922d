package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.NewsChannelBean

interface NewsChannelContract {
    interface Presenter : IPresenter<View> {

        /**
         * It takes no arguments; channels come back as one ArrayList in setData.
         */
        fun requestData()

    }

    interface View : IBaseView {

        fun setData(beans: ArrayList<NewsChannelBean>)

        fun showError(msg: String, errorCode: Int)
    }
}
