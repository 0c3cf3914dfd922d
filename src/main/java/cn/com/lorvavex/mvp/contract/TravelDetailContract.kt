/*
 * Couples a detail screen with a sign-up action: requestData feeds a TravelDetailBean to setData,
 * while travelUserSign reports through its own loading, success and error callbacks.
 */
package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter
import cn.com.lorvavex.mvp.model.bean.TravelDetailBean
import java.text.ParseException

interface TravelDetailContract {

    interface View: IBaseView {


        /**
         * Implementations may throw ParseException while reading the bean, so callers of setData
         * have to catch it.
         */
        @Throws(ParseException::class)
        fun setData(bean: TravelDetailBean)
        fun showError(msg: String, errorCode: Int)
        fun showSignLoading()
        fun setSign()
        fun dismissSignLoading()
        fun showSignError(msg: String, errorCode: Int)
    }
    interface Presenter: IPresenter<View> {


        fun requestData(id: String, userId: String)
        fun travelUserSign(travelId: String, userId: String, name: String, mobile: String, people: Int)
    }
}
