package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.NewsBean

interface LivingMuseumListContract {
    interface Presenter : IPresenter<View> {

        /**
         * There is no type or channel argument; only paging values are passed.
         */
        fun requestData(pageNo: Int, pageSize: Int)

    }

    interface View : IBaseView {

        fun setData(newsBeans: ArrayList<NewsBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
