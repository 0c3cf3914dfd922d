package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.StarBean

interface StarContract {
    interface Presenter : IPresenter<View> {

        /**
         * It takes both an Int type and a String typeId, plus the paging values.
         */
        fun requestData(type: Int, typeId: String, pageNo: Int, pageSize: Int)

    }

    interface View : IBaseView {

        fun setData(beans: ArrayList<StarBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
