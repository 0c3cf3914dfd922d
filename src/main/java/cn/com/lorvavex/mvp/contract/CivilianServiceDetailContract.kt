package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.NewsDetailBean

/**
 * The Presenter fetches one item by id; the View receives it as a NewsDetailBean.
 */
interface CivilianServiceDetailContract {
    interface Presenter : IPresenter<View> {

        fun requestData(id: String)

    }

    interface View : IBaseView {

        fun setData(bean: NewsDetailBean)

        fun showError(msg: String, errorCode: Int)

    }
}
