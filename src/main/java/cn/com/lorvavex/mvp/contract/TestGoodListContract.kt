/*
 * Pairs a paged request from the presenter with a view that receives either the resulting
 * TestGoodBean list or an error message and code.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.TestGoodBean

interface TestGoodListContract {

    interface View: IBaseView {

        fun showError(msg: String, errorCode: Int)
        fun setData(newsBeans: java.util.ArrayList<TestGoodBean>)
    }

    interface Presenter: IPresenter<View> {
        /**
         * pageNo and pageSize are passed on as given; no range is enforced here.
         */
        fun requestData(pageNo: Int, pageSize: Int)
    }
}
