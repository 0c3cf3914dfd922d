package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.NewsBean

interface NewsListContract {
    interface Presenter : IPresenter<View> {

        /**
         * Both a numeric type and a channelID string are passed along with the paging values.
         */
        fun requestData(type: Int, channelID: String, pageNo: Int, pageSize: Int)

    }

    interface View : IBaseView {

        fun setData(newsBeans: ArrayList<NewsBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
