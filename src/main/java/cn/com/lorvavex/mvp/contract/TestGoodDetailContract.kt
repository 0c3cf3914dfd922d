/*
 * Pairs a view that can only report errors with a presenter whose single action sends an addCount
 * request for one item id.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter

interface TestGoodDetailContract {

    interface View: IBaseView {

        fun showError(msg: String, errorCode: Int)
    }
    interface Presenter: IPresenter<View> {

        fun addCount(id: String)
    }
}
