/*
 * Fetches one page of subjects and hands it to the view. requestData shows loading, subscribes to
 * the model's list request and checks resultCode for 200. It then either parses the "object" array
 * into SubjectBean items for setData or shows the server's resultMsg; stream errors go through
 * ExceptionHandle.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.SubjectListContract
import cn.com.lorvavex.mvp.model.SubjectListModel
import cn.com.lorvavex.mvp.model.bean.SubjectBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * FullName: cn.com.lorvavex.mvp.presenter
 * Description: 专题
 */
class SubjectListPresenter : BasePresenter<SubjectListContract.View>(), SubjectListContract.Presenter {

    /**
     * Created lazily and reused for every page request.
     */
    private val subjectListModel: SubjectListModel by lazy { SubjectListModel() }

    /**
     * 请求专题列表
     */
    override fun requestData(pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val subscribe = subjectListModel.requestSubjectList(pageNo, pageSize)
        .subscribe(Consumer { s ->
            mRootView?.apply {
                dismissLoading()

                val json = JSONObject(s)
                val resultCode = json.optInt("resultCode", 0)
                val resultMsg = json.optString("resultMsg", "")
                if (resultCode != 200) {
                    // The server's message is shown unchanged; with no resultMsg field it is an
                    // empty string.
                    showError(resultMsg, ExceptionHandle.errorCode)
                } else {
                    val list = GsonUtils.jsonToArrayList(json.optJSONArray("object").toString(), SubjectBean::class.java)
                    mRootView?.setData(list)
                }
            }
        }, Consumer { throwable ->
            mRootView?.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
        })
        // The Disposable is handed to addSubscription from the base presenter.
        subscribe?.let {
            addSubscription(subscribe)
        }
    }


}
