package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.NewsDetailBean

interface LivingMuseumDetailContract {
    interface Presenter : IPresenter<View> {

        fun requestData(id: String)

    }

    interface View : IBaseView {

        /**
         * It shares NewsDetailBean with the news and civilian service detail contracts.
         */
        fun setData(bean: NewsDetailBean)

        fun showError(msg: String, errorCode: Int)

    }
}
