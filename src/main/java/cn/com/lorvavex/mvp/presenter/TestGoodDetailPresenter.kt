/*
 * Sends an increment request for one item's count through a lazily created model and registers the
 * subscription with the base presenter; its success and error callbacks touch no view state.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.mvp.contract.TestGoodDetailContract
import cn.com.lorvavex.mvp.model.TestGoodDetailModel

class TestGoodDetailPresenter : BasePresenter<TestGoodDetailContract.View>(), TestGoodDetailContract.Presenter {
    private val testGoodDetailModel: TestGoodDetailModel by lazy {
        TestGoodDetailModel()
    }

    /**
     * 增加次数
     */
    override fun addCount(ID: String) {
        checkViewAttached()
        val disposable = testGoodDetailModel.addCount(ID)?.subscribe(
                {
                    mRootView?.let {

                    }
                }, {
            mRootView?.let {
            }
        })
        disposable?.let { addSubscription(it) }
    }
}
