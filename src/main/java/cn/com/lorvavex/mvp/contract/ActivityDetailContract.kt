package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.ActivityDetailBean
import java.text.ParseException

interface ActivityDetailContract {
    interface Presenter : IPresenter<View> {

        fun requestData(id: String, userId: String)
        fun activityUserSign(activityId: String, userId: String, name: String, mobile: String, people: Int)

    }

    interface View : IBaseView {
        /**
         * Declares ParseException as checked for Java callers, so they must handle it when calling
         * setData.
         */
        @Throws(ParseException::class)
        fun setData(bean: ActivityDetailBean)

        fun showError(msg: String, errorCode: Int)

        fun setSign()

        fun showSignLoading()
        fun dismissSignLoading()

        fun showSignError(msg: String, errorCode: Int)

    }
}
