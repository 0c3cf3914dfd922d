/*
 * Pairs a presenter for paged ActivityBean requests with the view that receives each list or an
 * error message and code.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.ActivityBean

interface ActivitiesContract {
    interface Presenter : IPresenter<View> {

        fun requestData(type: Int, pageNo: Int, pageSize: Int)
        /**
         * Chosen over the Int overload when the first argument is a String userId.
         */
        fun requestData(userId: String, pageNo: Int, pageSize: Int)

    }

    interface View : IBaseView {
        fun setData(beans: ArrayList<ActivityBean>)
        fun showError(msg: String, errorCode: Int)
    }
}
