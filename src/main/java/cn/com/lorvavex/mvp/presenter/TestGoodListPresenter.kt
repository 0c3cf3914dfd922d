/*
 * Loads one page of test goods by showing loading, subscribing to the model's paged request, then
 * parsing the response body as JSON to either pass a list of TestGoodBean to the view or report an
 * error. Failures raised by the request reach the second callback, which turns the throwable into
 * a message through ExceptionHandle.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.TestGoodListContract
import cn.com.lorvavex.mvp.model.TestGoodListModel
import cn.com.lorvavex.mvp.model.bean.TestGoodBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class TestGoodListPresenter : BasePresenter<TestGoodListContract.View>(), TestGoodListContract.Presenter {
    private val testGoodListModel: TestGoodListModel by lazy {
        TestGoodListModel()
    }

    /**
     * 数据请求
     */
    override fun requestData(pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = testGoodListModel.requestTestGoodList(pageNo, pageSize)?.subscribe(
                { response ->
                    mRootView?.let {
                        it.dismissLoading()
                        val json = JSONObject(response)
                        //解析获取一级key
                        val result = json.optInt("resultCode", 0)
                        val wrong = json.optString("resultMsg", "")

                        if (result != 200) {
                            // Any non-200 code shows this same fixed message rather than the
                            // server's resultMsg.
                            it.showError("网络错误", ExceptionHandle.errorCode)
                        } else {
                            val p = json.optJSONArray("object")
                            val testGoodList = GsonUtils.jsonToArrayList<TestGoodBean>(p.toString(), TestGoodBean::class.java)
                            mRootView?.setData(testGoodList)
                        }
                    }
                }, { t ->
            mRootView?.let {
                it.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
            }
        })
        disposable?.let { addSubscription(it) }
    }
}
