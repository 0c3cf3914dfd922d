package cn.com.lorvavex.mvp.contract

import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.base.IPresenter

interface MainContract {
    interface Presenter : IPresenter<View> {

        fun getVersion()

    }

    interface View : IBaseView {

        /**
         * The version arrives as an Int code, not a name string.
         */
        fun setVersion(versionCode: Int)

    }
}
