/*
 * Drives the mall screen: it asks the presenter for the "tv/shop/index" data and fills three
 * independent sections from the returned MallBean. These are a horizontal list of top goods, up to
 * two evaluated-goods cards, and up to four ad image slots. initView must run first, because it
 * attaches the presenter, wires the refresh, retry, back and "more" controls, and creates the
 * top-goods adapter that setHomeData later fills. A request starts from lazyLoad, pull-to-refresh
 * or the retry button, and the presenter answers through showLoading, dismissLoading, setHomeData
 * or showError. The isRefresh flag, set by the refresh listener, decides whether showLoading swaps
 * in the full-screen loading state. onDestroy detaches the presenter.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.recyclerview.SpacesItemDecoration
import cn.com.lorvavex.mvp.contract.MallContract
import cn.com.lorvavex.mvp.model.bean.MallBean
import cn.com.lorvavex.mvp.presenter.MallPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.activity.OneContainActivity
import cn.com.lorvavex.ui.activity.TestGoodDetailActivity
import cn.com.lorvavex.ui.adapter.MallItemTopGoodAdapter
import cn.com.lorvavex.utils.Preference

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_mall.*

/**
 * 商城
 */
class MallFragment : BaseFragment(), MallContract.View {

    // Names the layout whose views the synthetic properties used below, such as mRefreshLayout and
    // recycler_view_home_shop, are bound to.
    override fun getLayoutId(): Int = R.layout.fragment_mall

    // Created on first access; initView attaches this view before any requestData call, and
    // onDestroy detaches it.
    private val mPresenter: MallPresenter by lazy { MallPresenter() }

    // Assigned directly by getInstance instead of going through the arguments bundle, so it is not
    // part of the saved fragment arguments.
    private var mTitle: String? = null

    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
    }
    // Becomes true when the user pulls to refresh. While it is true, showLoading leaves the
    // current content on screen and only the refresh header shows progress.
    private var isRefresh: Boolean = false
    // Built once in initView. setHomeData dereferences it with !!, so data must not arrive before
    // initView has run.
    private var mallItemTopGoodAdapter: MallItemTopGoodAdapter? = null

    private val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(
            "- MMM. dd, 'Brunch' -",
            Locale.CHINESE
        )
    }
    private val activitySimpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(
            "yyyy-MM-dd hh:mm:ss",
            Locale.CHINESE
        )
    }
    private val activitySimpleDateFormat2: SimpleDateFormat by lazy {
        SimpleDateFormat(
            "MM月dd日",
            Locale.CHINESE
        )
    }

    /**
     * 定义一个 String 类型的变量 id，使其与常量 Constants.SP_USER_ID 关联
     */
    private var mUserID by Preference(Constants.SP_USER_ID, "")

    companion object {
        const val TAG: String = "MallFragment"
        // Returns a fragment with an empty arguments bundle; the title is kept only in the mTitle
        // field of this instance.
        fun getInstance(title: String): MallFragment {
            val fragment = MallFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    // Attaches the presenter first, so that callbacks triggered by any of the requests wired below
    // reach this view.
    override fun initView() {
        mPresenter.attachView(this)

        mRefreshLayout.setEnableHeaderTranslationContent(true)
        // Marks the request as a pull refresh before sending it. The header spinner is then ended
        // by finishRefresh in dismissLoading, setHomeData or showError.
        mRefreshLayout.setOnRefreshListener { refreshLayout ->
            isRefresh = true
            mPresenter.requestData("tv/shop/index")
        }
        // Only pull-down refresh is enabled; this screen issues no paged load-more request.
        mRefreshLayout.setEnableLoadmore(false)

        // The safe call makes the click do nothing if the fragment is no longer attached to an
        // activity.
        ll_title_bar_back.setOnClickListener {
            // 关闭fragment
            activity?.onBackPressed()
        }
        // Stores the layout's status view in the inherited mLayoutStatusView field, which
        // showLoading, dismissLoading and showError switch between its states.
        mLayoutStatusView = multipleStatusView
        mLayoutStatusView?.apply {
            // The retry button shows the loading state itself and then re-sends the same request;
            // it does not change isRefresh.
            setOnRetryClickListener(View.OnClickListener {
                mLayoutStatusView?.showLoading()
                mPresenter.requestData("tv/shop/index")
            })
        }
        // Opens OneContainActivity hosting the fragment identified by TestGoodListFragment.TAG,
        // with a fixed title, type 0 and an empty url.
        tv_news_more_menu.setOnClickListener {
            OneContainActivity.stratInstance(
                context = activity,
                fragmentName = TestGoodListFragment.TAG,
                title = "评测商品",
                type = 0,
                url = ""
            )
        }

        //配置普通LinearLayoutManager
        val testLayoutManager = LinearLayoutManager(activity)
        //设置滚动方向
        testLayoutManager.orientation = LinearLayout.HORIZONTAL
        // The top-goods row scrolls sideways, using the horizontal manager built just above.
        recycler_view_home_shop.layoutManager = testLayoutManager
        // Only the third spacing argument is non-zero; its value comes from
        // R.dimen.divider_right_space. activity!! throws if initView runs while the fragment is
        // detached.
        recycler_view_home_shop.addItemDecoration(
            SpacesItemDecoration(
                0, 0,
                activity!!.resources.getDimensionPixelSize(R.dimen.divider_right_space), 0
            )
        )

        // The adapter starts empty; setHomeData hands it the topList items.
        mallItemTopGoodAdapter = MallItemTopGoodAdapter(activity!!)
        recycler_view_home_shop.adapter = mallItemTopGoodAdapter
    }

    // Issues the first request for the mall data; the result comes back through setHomeData or
    // showError.
    override fun lazyLoad() {
        mPresenter.requestData("tv/shop/index")
    }

    // Shows the status view's loading state only for a first load or a retry, not during a pull
    // refresh.
    override fun showLoading() {
        if (!isRefresh) {
            isRefresh = false
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mLayoutStatusView?.showLoading()
        }
    }

    // Ends both kinds of progress indicator: the refresh header, and the status view, which
    // returns to its content state.
    override fun dismissLoading() {
        mRefreshLayout.finishRefresh()
        mLayoutStatusView?.showContent()
    }


    // Each of the three sections is decided on its own: a null or empty list hides that section
    // without touching the others.
    override fun setHomeData(homeBean: MallBean) {
        //show data
        mRefreshLayout.finishRefresh()

        // With a non-empty topList the section is shown and the adapter gets the new items. With
        // an empty list the section is hidden, and the adapter keeps whatever it held before.
        if (homeBean.entity.topList != null && homeBean.entity.topList.size > 0) {
            item_mall_top_shop.visibility = View.VISIBLE
            mallItemTopGoodAdapter!!.setItemData(homeBean.entity.topList)
        } else {
            item_mall_top_shop.visibility = View.GONE
        }

        // A null or empty testgoods list hides the whole evaluated-goods block.
        if (homeBean.entity.testgoods == null || homeBean.entity.testgoods.size <= 0) {
            item_mall_news.visibility = View.GONE
        } else {
            item_mall_news.visibility = View.VISIBLE

            //初始化状态
            ll_home_news1.visibility = View.GONE
            // These card parts are hidden before the branches below show only the ones the data
            // needs, so parts left visible by an earlier call do not linger.
            tv_news_title1.visibility = View.GONE
            rl_news_single_img.visibility = View.GONE
            ll_news_mutli_img.visibility = View.GONE
            ll_home_news1_bottom.visibility = View.GONE
            ll_home_news2_bottom.visibility = View.GONE

            ll_home_news2.visibility = View.GONE

            // Only the first two entries are used; a list of 5 fills cards for indexes 0 and 1 and
            // ignores the rest.
            if (homeBean.entity.testgoods.size >= 2) {
                ll_home_news1.visibility = View.VISIBLE
                ll_home_news2.visibility = View.VISIBLE

                val article1 = homeBean.entity.testgoods[0]
                // A click does nothing unless title, content and ID are all non-null. The lambda
                // captures article1, so the next setHomeData call replaces this listener instead
                // of changing it.
                ll_home_news1.setOnClickListener {
                    if (article1.title == null || article1.content == null || article1.ID == null) return@setOnClickListener
                    TestGoodDetailActivity.stratInstance(
                        activity,
                        title = article1.title!!,
                        content = article1.content!!,
                        id = article1.ID!!
                    )
                }

                // One or two attachments select the single-image layout, which shows the first
                // attachment. Three or more match neither branch, so the card keeps only its
                // container and the parts hidden above stay hidden.
                if (article1.attachments != null && article1.attachments!!.size > 0) {
                    if (article1.attachments!!.size <= 2) { //只取一张照片
                        rl_news_single_img.visibility = View.VISIBLE
                        ll_news_bottom_single_img_tip.visibility = View.VISIBLE
                        article1.title?.also {
                            tv_single_img_title.text = it
                        }
                        article1.summary?.also {
                            tv_single_img_summary.text = it
                        }
                        // The count is shown as plain text in the time field; a count of 12
                        // appears as "12".
                        tv_news_bottom_single_img_time1.text = article1.count.toString()
                        // Loads the first attachment's path into the card image, passing this
                        // fragment to the helper.
                        GlideUtils.load(this, article1.attachments!![0].path, iv_news_image)
                    }
                } else {
                    // Text-only layout: the title row appears only when title is non-null, while
                    // the bottom row with the count is always shown.
                    article1.title?.also {
                        tv_news_title1.visibility = View.VISIBLE
                        tv_news_title1.text = it
                    }
                    ll_home_news1_bottom.visibility = View.VISIBLE
                    tv_news_time1.text = article1.count.toString()
                }

                // The second card repeats the first card's rules on the views whose names end in
                // 2.
                val article2 = homeBean.entity.testgoods[1]
                ll_home_news2.setOnClickListener {
                    if (article2.title == null || article2.content == null || article2.ID == null) return@setOnClickListener
                    TestGoodDetailActivity.stratInstance(
                        activity,
                        title = article2.title!!,
                        content = article2.content!!,
                        id = article2.ID!!
                    )
                }

                if (article2.attachments != null && article2.attachments!!.size > 0) {
                    if (article2.attachments!!.size <= 2) { //只取一张照片
                        rl_news_single_img2.visibility = View.VISIBLE
                        ll_news_bottom_single_img_tip2.visibility = View.VISIBLE
                        article2.title?.also {
                            tv_single_img_title2.text = it
                        }
                        article2.summary?.also {
                            tv_single_img_summary2.text = it
                        }
                        tv_news_bottom_single_img_time2.text = article2.count.toString()
                        GlideUtils.load(this, article2.attachments!![0].path, iv_news_image2)
                    }
                } else {
                    article2.title?.also {
                        tv_news_title2.visibility = View.VISIBLE
                        tv_news_title2.text = it
                    }
                    ll_home_news2_bottom.visibility = View.VISIBLE
                    tv_news_time2.text = article2.count.toString()
                }
            } else if (homeBean.entity.testgoods.size == 1) {
                ll_home_news1.visibility = View.VISIBLE
                val article1 = homeBean.entity.testgoods[0]
                ll_home_news1.setOnClickListener {
                    if (article1.title == null || article1.content == null || article1.ID == null) return@setOnClickListener
                    TestGoodDetailActivity.stratInstance(
                        activity,
                        title = article1.title!!,
                        content = article1.content!!,
                        id = article1.ID!!
                    )
                }

                if (article1.attachments != null && article1.attachments!!.size > 0) {
                    if (article1.attachments!!.size <= 2) { //只取一张照片
                        rl_news_single_img.visibility = View.VISIBLE
                        ll_news_bottom_single_img_tip.visibility = View.VISIBLE
                        article1.title?.also {
                            tv_single_img_title.text = it
                        }
                        article1.summary?.also {
                            tv_single_img_summary.text = it
                        }
                        tv_news_bottom_single_img_time1.text = article1.count.toString()
                        GlideUtils.load(this, article1.attachments!![0].path, iv_news_image)
                    }
                } else {
                    article1.title?.also {
                        tv_news_title1.visibility = View.VISIBLE
                        tv_news_title1.text = it
                    }
                    ll_home_news1_bottom.visibility = View.VISIBLE
                    tv_news_time1.text = article1.count.toString()
                }
            } else if (homeBean.entity.testgoods.size <= 0) {
                item_mall_news.visibility = View.GONE
            }
        }

        if (homeBean.entity.adList == null || homeBean.entity.adList.size <= 0) {
            item_mall_bottom_good.visibility = View.GONE
        } else {
            item_mall_bottom_good.visibility = View.VISIBLE
            // One to three ads fill that many slots. Four or more fill the four slots and ignore
            // the rest. Slots that an earlier, longer list filled are hidden first.
            sdv_mall_bottom_good1.visibility = View.GONE
            sdv_mall_bottom_good2.visibility = View.GONE
            sdv_mall_bottom_good3.visibility = View.GONE
            sdv_mall_bottom_good4.visibility = View.GONE
            // A single ad with a null entry or a blank picUrl hides the whole ad section. For
            // lists of 2 to 4 ads, such an entry hides only its own slot.
            if (homeBean.entity.adList.size == 1) {
                val adBean1 = homeBean.entity.adList[0]
                // isNullOrBlank also rejects a picUrl made only of whitespace, so no image request
                // is made for it.
                if (adBean1 != null && !adBean1.picUrl.isNullOrBlank()) {    //只取用一个
                    sdv_mall_bottom_good1.visibility = View.VISIBLE
                    // The picture URL is parsed into a Uri, and a new Fresco controller for it
                    // replaces any previous one on the drawee view.
                    val uri: Uri = Uri.parse(adBean1.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good1?.controller = controller
                    // An empty or null link shows a toast instead of navigating. Otherwise the
                    // link goes to an ACTION_VIEW intent, which is skipped when the fragment has
                    // no activity.
                    sdv_mall_bottom_good1.setOnClickListener {
                        if (adBean1.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean1.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    item_mall_bottom_good.visibility = View.GONE
                }
            } else if (homeBean.entity.adList.size == 2) {
                val adBean1 = homeBean.entity.adList[0]
                if (adBean1 != null && !adBean1.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good1.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean1.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good1?.controller = controller
                    sdv_mall_bottom_good1.setOnClickListener {
                        if (adBean1.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean1.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good1.visibility = View.GONE
                }

                val adBean2 = homeBean.entity.adList[1]
                if (adBean2 != null && !adBean2.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good2.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean2.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good2?.controller = controller
                    sdv_mall_bottom_good2.setOnClickListener {
                        if (adBean2.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean2.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good2.visibility = View.GONE
                }
            } else if (homeBean.entity.adList.size == 3) {
                val adBean1 = homeBean.entity.adList[0]
                if (adBean1 != null && !adBean1.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good1.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean1.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good1?.controller = controller
                    sdv_mall_bottom_good1.setOnClickListener {
                        if (adBean1.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean1.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good1.visibility = View.GONE
                }

                val adBean2 = homeBean.entity.adList[1]
                if (adBean2 != null && !adBean2.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good2.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean2.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good2?.controller = controller
                    sdv_mall_bottom_good2.setOnClickListener {
                        if (adBean2.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean2.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good2.visibility = View.GONE
                }

                val adBean3 = homeBean.entity.adList[2]
                if (adBean3 != null && !adBean3.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good3.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean3.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good3?.controller = controller
                    sdv_mall_bottom_good3.setOnClickListener {
                        if (adBean3.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean3.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good3.visibility = View.GONE
                }
            } else if (homeBean.entity.adList.size >= 4) {
                val adBean1 = homeBean.entity.adList[0]
                if (adBean1 != null && !adBean1.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good1.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean1.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good1?.controller = controller
                    sdv_mall_bottom_good1.setOnClickListener {
                        if (adBean1.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean1.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good1.visibility = View.GONE
                }

                val adBean2 = homeBean.entity.adList[1]
                if (adBean2 != null && !adBean2.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good2.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean2.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good2?.controller = controller
                    sdv_mall_bottom_good2.setOnClickListener {
                        if (adBean2.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean2.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good2.visibility = View.GONE
                }

                val adBean3 = homeBean.entity.adList[2]
                if (adBean3 != null && !adBean3.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good3.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean3.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good3?.controller = controller
                    sdv_mall_bottom_good3.setOnClickListener {
                        if (adBean3.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean3.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good3.visibility = View.GONE
                }

                val adBean4 = homeBean.entity.adList[3]
                if (adBean4 != null && !adBean4.picUrl.isNullOrBlank()) {
                    sdv_mall_bottom_good4.visibility = View.VISIBLE
                    val uri: Uri = Uri.parse(adBean4.picUrl)
                    val controller: AbstractDraweeController<*, *> =
                        Fresco.newDraweeControllerBuilder().setUri(uri).build()
                    sdv_mall_bottom_good4?.controller = controller
                    sdv_mall_bottom_good4.setOnClickListener {
                        if (adBean4.url.isNullOrEmpty()) {
                            showToast("网络错误，请稍后再试")
                        } else {
                            val uri2 = Uri.parse(adBean4.url)
                            val intent = Intent(Intent.ACTION_VIEW, uri2)
                            activity?.startActivity(intent)
                        }
                    }
                } else {
                    sdv_mall_bottom_good4.visibility = View.GONE
                }
            }
        }
    }

    // Shows the message as a toast and stops the refresh header if it is running. It then picks
    // the status view's no-network state for ErrorStatus.NETWORK_ERROR and its generic error state
    // for any other code.
    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
        }
    }

    // Releases this view from the presenter attached in initView, after the superclass has handled
    // its own teardown.
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    // Looks the color up through the fragment's resources, which requires the fragment to be
    // attached. An unknown id throws Resources.NotFoundException.
    fun getColor(colorId: Int): Int {
        return resources.getColor(colorId)
    }
}
