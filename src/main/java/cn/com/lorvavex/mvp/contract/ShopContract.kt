package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.ShopBean

interface ShopContract {
    interface Presenter : IPresenter<View> {

        /**
         * Paged like the other lists; setData takes a concrete ArrayList of ShopBean.
         */
        fun requestData(pageNo: Int, pageSize: Int)

    }

    interface View : IBaseView {

        fun setData(newsBeans: ArrayList<ShopBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
