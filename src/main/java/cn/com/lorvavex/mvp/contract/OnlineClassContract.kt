package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean

interface OnlineClassContract {
    interface Presenter : IPresenter<View> {

        /**
         * typeId is a String, unlike the Int type that several other list contracts take.
         */
        fun requestData(typeId: String, pageNo: Int, pageSize: Int)

    }

    interface View : IBaseView {

        fun setData(beans: ArrayList<OnlineClassBean>)

        fun showError(msg: String, errorCode: Int)

    }
}
