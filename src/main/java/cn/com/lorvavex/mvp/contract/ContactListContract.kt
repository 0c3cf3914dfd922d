package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.ContactBean

interface ContactListContract {
    interface View : IBaseView {
        fun setData(beans: ArrayList<ContactBean>)
        fun showError(msg: String, errorCode: Int)
        /**
         * The edit callbacks give deletion its own result list, loading state and error path, kept
         * apart from the paged fetch callbacks.
         */
        fun setEditData(beans: ArrayList<ContactBean>)
        fun showEditLoading()
        fun dismissEditLoading()
        fun showEditError(msg: String, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {

        fun requestData(userID: String, pageNo: Int, pageSize: Int)
        fun deleteDatas(ids: ArrayList<String>, userID: String)

    }
}
