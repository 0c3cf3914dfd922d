/*
 * Defines a paged list exchange: requestData(pageNo, pageSize) on the presenter ends in either
 * setData with the TravelBean list or showError on the view.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.TravelBean

interface TravelListContract {

    interface View: IBaseView {


        fun setData(beans: java.util.ArrayList<TravelBean>)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {


        fun requestData(pageNo: Int, pageSize: Int)
    }
}
