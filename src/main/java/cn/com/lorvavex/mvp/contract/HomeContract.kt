package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.HomeBean
import java.text.ParseException

interface HomeContract {
    interface Presenter : IPresenter<View> {

        fun requestData(url: String)

    }

    interface View : IBaseView {
        /**
         * Declares ParseException as checked for Java callers of setHomeData.
         */
        @Throws(ParseException::class)
        fun setHomeData(homeBean: HomeBean)

        fun showError(msg: String, errorCode: Int)
    }
}
