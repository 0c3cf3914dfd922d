package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.MallBean

interface MallContract {
    interface Presenter : IPresenter<View> {

        fun requestData(url: String)

    }

    interface View : IBaseView {
        /**
         * Unlike the HomeContract counterpart, this declares no checked exception.
         */
        fun setHomeData(mallBean: MallBean)

        fun showError(msg: String, errorCode: Int)
    }
}
