package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.NewsBean

interface CivilianServiceListContract {
    interface Presenter : IPresenter<View> {

        /**
         * A paged request; setData takes a concrete ArrayList, so implementers cannot hand over a
         * read-only List.
         */
        fun requestData(pageNo: Int, pageSize: Int)

    }

    interface View : IBaseView {

        fun setData(newsBeans: ArrayList<NewsBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
