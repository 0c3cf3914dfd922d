package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.SmsBean

interface SmsListContract {
    interface View : IBaseView {
        fun setData(beans: ArrayList<SmsBean>)
        /**
         * Reports a deletion by an Int code alone, with no message.
         */
        fun showDeleteInfo(code: Int)
        fun showError(msg: String, errorCode: Int)
        fun setEditData(beans: ArrayList<SmsBean>)
        fun showEditLoading()
        fun dismissEditLoading()
        fun showEditError(msg: String, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {

        fun requestData(userID: String, pageNo: Int, pageSize: Int)
        /**
         * Unlike ContactListContract.deleteDatas, this takes only the ids and no userID.
         */
        fun deleteDatas(ids: ArrayList<String>)

    }
}
