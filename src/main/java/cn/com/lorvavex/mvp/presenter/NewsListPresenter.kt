/*
 * Loads pages of news for a channel and feeds them to a list view. requestData takes one of two
 * paths. For the first page of type 1, it fetches the banners first; only after they succeed does
 * it fetch the list and prepend a header item holding them. For any other page or type, it fetches
 * the list alone. Each reply is parsed as JSON, and only resultCode 200 reaches setData; other
 * codes and failed requests go to showError, and every disposable is passed to addSubscription.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.java.utils.GsonUtils
import cn.com.lorvavex.mvp.contract.NewsListContract
import cn.com.lorvavex.mvp.model.NewsListModel
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer
import org.json.JSONObject

class NewsListPresenter : BasePresenter<NewsListContract.View>(), NewsListContract.Presenter {

    /**
     * Created on first use and reused for both the banner and list requests.
     */
    private val newsListModel : NewsListModel by lazy{
        NewsListModel()
    }

    override fun requestData(type: Int, channelID: String, pageNo: Int, pageSize: Int) {
        // For example, pageNo 1 with type 1 takes the banner path, while pageNo 2 with type 1, or
        // pageNo 1 with type 0, skips the banners.
        if (pageNo == 1 && type == 1) {
            checkViewAttached()
            // The loading indicator shown here is dismissed only when the list reply reaches its
            // handler, after both requests have answered.
            mRootView?.showLoading()
            val disposable = newsListModel.requestNewsBanner()
                    .subscribe(Consumer<String> {
                        mRootView?.run {
                            val dataJson = JSONObject(it)
                            val code = dataJson.optInt("resultCode", 0)
                            val msg = dataJson.optString("resultMsg", "")
                            when (code) {
                                200 -> {
                                    val data = dataJson.optJSONArray("object")
                                    // banners is captured by the list callback below and ends up
                                    // inside the header item.
                                    val banners = GsonUtils.jsonToArrayList(data.toString(), NewsBean.BannerBean::class.java)
                                    // The list is requested only after the banner response returns
                                    // 200. Any other banner code shows the error instead, so no list
                                    // is requested.
                                    val disposable1 = newsListModel.requestNewsList(channelID, pageNo, pageSize).subscribe(Consumer {

                                        mRootView?.run {
                                            dismissLoading()
                                            // These locals shadow the banner reply's dataJson,
                                            // code and msg; from here on they refer to the list
                                            // reply.
                                            val dataJson = JSONObject(it)
                                            val code = dataJson.optInt("resultCode", 0)
                                            val msg = dataJson.optString("resultMsg", "")
                                            when (code) {
                                                200 -> {
                                                    val data = dataJson.optJSONArray("object")
                                                    val newsList = GsonUtils.jsonToArrayList(data.toString(), NewsBean::class.java)
                                                    // The first item is a placeholder entry that carries the banners
                                                    val attachment = NewsBean.AttachmentBean("", "", "", "", "", 1, "", 1)
                                                    val list1 = arrayListOf(attachment)
                                                    // The header carries the placeholder attachment list
                                                    // and the banners; with a list reply of 10 items,
                                                    // setData receives 11, with the header first.
                                                    val headLine = NewsBean("", "", "", "", "", "", "", 1, "", list1, banners)
                                                    val list2 = arrayListOf(headLine)
                                                    list2.addAll(newsList)
                                                    mRootView?.setData(list2)

                                                }
                                                else -> {
                                                    // Non-200 list codes show a fixed message rather
                                                    // than the server's resultMsg.
                                                    showError("网络错误", ExceptionHandle.errorCode)
                                                }
                                            }
                                        }
                                    }, Consumer {
                                        mRootView?.run {
                                            showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                        }
                                    })
                                    // The inner list subscription is registered separately from
                                    // the banner one, because it only exists once the banner
                                    // callback runs.
                                    disposable1?.run {
                                        addSubscription(this)
                                    }
                                }
                                else -> {
                                    showError("网络错误", ExceptionHandle.errorCode)
                                }
                            }
                        }
                    }, Consumer {
                        mRootView?.run {
                            showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        }
                    })
            disposable?.run {
                addSubscription(this)
            }
        }else{
            checkViewAttached()
            mRootView?.showLoading()

            // Without banners, the page goes to setData exactly as returned, with no header item.
            val disposable = newsListModel.requestNewsList(channelID,pageNo,pageSize)
                    .subscribe(Consumer<String> {
                        mRootView?.run {
                            dismissLoading()
                            val dataJson = JSONObject(it)
                            val code = dataJson.optInt("resultCode", 0)
                            val msg = dataJson.optString("resultMsg", "")
                            when(code){
                                200 -> {
                                    val data = dataJson.optJSONArray("object")
                                    val newsList = GsonUtils.jsonToArrayList(data.toString(),NewsBean::class.java)
                                    mRootView?.setData(newsList)
                                }
                                else -> {
                                    showError("网络错误",ExceptionHandle.errorCode)
                                }
                            }
                        }

                    },
                            Consumer<Throwable> {
                                mRootView?.run {
                                    // Arguments are evaluated left to right, so errorCode is read
                                    // after handleException has turned the throwable into a
                                    // message.
                                    showError(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                                }
                            })
            disposable?.run {
                addSubscription(this)
            }
        }
    }

}
