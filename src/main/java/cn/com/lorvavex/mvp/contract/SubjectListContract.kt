package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.SubjectBean

interface SubjectListContract {
    interface Presenter : IPresenter<View> {
        /**
         * Only paging values are passed; results arrive as an ArrayList of SubjectBean.
         */
        fun requestData(pageNo: Int, pageSize: Int)
    }

    interface View : IBaseView {
        fun setData(beans: ArrayList<SubjectBean>)
        fun showError(msg: String, errorCode: Int)
    }
}
