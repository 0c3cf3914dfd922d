package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.JingWeiErBean

/**
 * The detail screen uses the same JingWeiErBean type as the list contract.
 */
interface JingWeiErDetailContract {
    interface Presenter : IPresenter<View> {

        fun requestData(id: String)

    }

    interface View : IBaseView {

        fun setData(bean: JingWeiErBean)

        fun showError(msg: String, errorCode: Int)

    }
}
