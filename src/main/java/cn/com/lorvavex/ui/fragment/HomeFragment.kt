/*
 * Builds and drives the app's home screen: a banner carousel, a row of entry tiles, a horizontal
 * goods list, up to four news rows and one activity card. The first lazy load, pull-to-refresh and
 * the status view's retry all request "tv/index/list" from HomePresenter. The presenter answers
 * through showLoading, dismissLoading, setHomeData or showError. setHomeData rebuilds each section
 * from the returned HomeBean and hides any section whose list is null or empty. The presenter is
 * attached in initView and detached in onDestroy, and the isRefresh flag links the refresh
 * listener to showLoading.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.bingoogolapple.bgabanner.BGABanner
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.utils.StringUtils
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.ninegrid.ItemImageClickListener
import cn.com.lorvavex.java.widget.ninegrid.NineGridlayout
import cn.com.lorvavex.java.widget.recyclerview.SpacesItemDecoration
import cn.com.lorvavex.mvp.contract.HomeContract
import cn.com.lorvavex.mvp.model.bean.HomeBean
import cn.com.lorvavex.mvp.presenter.HomePresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.activity.ActivityDetailActivity
import cn.com.lorvavex.ui.activity.LoginActivity
import cn.com.lorvavex.ui.activity.MainActivity
import cn.com.lorvavex.ui.activity.NewsDetailActivity
import cn.com.lorvavex.ui.activity.OneContainActivity
import cn.com.lorvavex.ui.activity.StarPhotoTextDetailActivity
import cn.com.lorvavex.ui.activity.StarReadAloudDetailActivity
import cn.com.lorvavex.ui.activity.StarVideoDetailActivity
import cn.com.lorvavex.ui.activity.WebviewActivity
import cn.com.lorvavex.ui.adapter.HomeItemGoodAdapter
import cn.com.lorvavex.utils.Preference
import com.facebook.drawee.backends.pipeline.Fresco
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_home.*
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * 首页fragment
 **/
class HomeFragment : BaseFragment(), HomeContract.View {

    /**
     * Set only by getInstance, on this instance itself; the Bundle that getInstance attaches stays
     * empty, so the title is not among the fragment's arguments.
     */
    private var mTitle: String? = null
    /**
     * Built lazily on first access, which is the attachView call in initView; the same presenter
     * instance serves every later request until onDestroy detaches it.
     */
    private val mPresenter by lazy { HomePresenter() }
    /**
     * Nullable because it is created in initView; setHomeData dereferences it with !!, so initView
     * must have run before any data arrives.
     */
    private var homeItemGoodAdapter: HomeItemGoodAdapter? = null

    private var num = 1
    /**
     * Set to true by the pull-to-refresh listener before it requests; showLoading reads it so that
     * a refresh does not also cover the screen with the full-page loading view.
     */
    private var isRefresh = false
    private var loadingMore = false
    private val linearLayoutManager by lazy { LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false) }
    /**
     * Parses an activity's startTime, which must start with the pattern year-month-day
     * hour:minute:second; the existing comment in setHomeData covers what happens when it does
     * not.
     */
    private val simpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
    /**
     * Formats the parsed start time for display with Chinese year, month and day markers and only
     * hours and minutes, so the seconds from the server value are dropped.
     */
    private val activityStartDateFormat by lazy { SimpleDateFormat("yyyy年MM月dd日 HH:mm") }
    /**
     * Delegated to Preference under key Constants.SP_USER_ID with default ""; each read calls the
     * delegate, so the click handlers test the value at click time rather than at creation.
     */
    private var mUserID:String by Preference(Constants.SP_USER_ID,"")

    companion object {
        // Factory that pairs an empty arguments Bundle with the title set directly on the new
        // instance.
        fun getInstance(title: String): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }

    /**
     * The synthetic imports resolve views such as mRefreshLayout, bga_banner and the ll_/tv_ ids
     * below against this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Attaches the presenter before any request can be made, then wires refresh, retry and every
     * tile and "more" link, and finally builds the goods list adapter that setHomeData fills
     * later.
     */
    override fun initView() {
        mPresenter.attachView(this)
        // Lets the page content slide down with the refresh header while the user pulls.
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Setting isRefresh before the request makes the later showLoading callback leave the
            // status view alone, because the refresh header already shows progress.
            override fun onRefresh(refreshlayout: RefreshLayout) {
                isRefresh = true
                mPresenter.requestData("tv/index/list")
            }
        })
        // Load-more is disabled because the whole home page comes from one request, with no
        // paging.
        mRefreshLayout.setEnableLoadmore(false)

        // Hands multipleStatusView to the base class field so that retry, showLoading,
        // dismissLoading and showError can all switch its states.
        mLayoutStatusView = multipleStatusView
        mLayoutStatusView?.setOnRetryClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Retry shows the loading state itself and then repeats the same request as
                // lazyLoad and the refresh listener.
                if(mLayoutStatusView!=null) mLayoutStatusView?.showLoading()
                mPresenter.requestData("tv/index/list")
            }

        })

        // 紧急救助
        ll_emergency_aid.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Login gate shared by several tiles: an empty user ID sends the user to
                // LoginActivity, and the tapped tile is not opened afterwards, so the user has to
                // tap it again once logged in.
                if(mUserID.isNullOrEmpty()){
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                }else{
                    // Opens a page inside OneContainActivity by passing the fragment's TAG and the
                    // page title.
                    OneContainActivity.stratInstance(activity,EmergencyAidFragment.TAG,"紧急救助",0,"")
                }
            }

        })
        // 移动电台：即将开通
        ll_mobile_radio.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // This tile only shows a toast and opens nothing.
                showToast("即将开通")
            }

        })
        // 生活馆
        ll_living_museum.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if(mUserID.isNullOrEmpty()){
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                }else{
                    OneContainActivity.stratInstance(activity,LivingMuseumListFragment.TAG,"生活馆",0,"")
                }
            }

        })
        // 在线课堂
        ll_online_class.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if(mUserID.isNullOrEmpty()){
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                }else{
                    // The fragment name here is a string literal, not a TAG constant, so renaming
                    // a TAG constant does not update it.
                    OneContainActivity.stratInstance(activity,"OnLineClassVPFragment","在线课堂",0,"")
                }
            }

        })
        // 京味儿汇
        ll_jwer_hui.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens without the login check that the neighbouring tiles apply.
                OneContainActivity.stratInstance(activity,JingWeiErFragment.TAG,"京味儿汇",0,"")
            }

        })

        // 家园商城
        ll_add_subscription.setOnClickListener(object:View.OnClickListener{
            // Same login gate as the emergency tile; the mall page is named by a string literal.
            override fun onClick(v: View?) {
                if(mUserID.isNullOrEmpty()){
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                }else{
                    OneContainActivity.stratInstance(activity,"MallFragment","家园商城",0,"")
                }
            }

        })

        // 全部家园新闻
        tv_news_more_menu.setOnClickListener(object :View.OnClickListener{
            // Opens the news list page without a login check.
            override fun onClick(v: View?) {
                OneContainActivity.stratInstance(activity,JYNewsVPFragment.TAG,"家园新闻",0,"")
            }

        })
        // 全部活动
        tv_activities_more_menu.setOnClickListener(object :View.OnClickListener{
            // Switches the host activity to tab 2 instead of opening a new page; the cast throws
            // ClassCastException if this fragment is hosted by anything other than MainActivity.
            override fun onClick(v: View?) {
                (activity as MainActivity).switchFragment(2)
            }

        })
        // 全部家园优选
        tv_home_shop_more_menu.setOnClickListener(object :View.OnClickListener{
            // Opens the full goods page without a login check.
            override fun onClick(v: View?) {
                OneContainActivity.stratInstance(activity,ShopFragment.TAG,"家园优选",0,"")
            }

        })
        // Horizontal list that setHomeData fills with entity.shops.
        recycler_view_home_shop.setLayoutManager(LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        })
        // activity!! throws if the fragment is not attached when initView runs; the spacing comes
        // from the divider_right_space dimension.
        recycler_view_home_shop.addItemDecoration(SpacesItemDecoration(0,0,activity!!.resources.getDimensionPixelSize(R.dimen.divider_right_space),0))
        // Created once per view; each setHomeData call replaces its data through setItemData
        // instead of creating a new adapter.
        homeItemGoodAdapter = HomeItemGoodAdapter(activity!!)
        recycler_view_home_shop.setAdapter(homeItemGoodAdapter)
    }

    /**
     * Initial request; refresh and retry use the same endpoint, so every path ends in setHomeData
     * or showError.
     */
    override fun lazyLoad() {
        mPresenter.requestData("tv/index/list")
    }

    /**
     * Shows the full-page loading view only for non-refresh loads; during a pull-to-refresh the
     * header is the only progress indicator.
     */
    override fun showLoading() {
        if (!isRefresh) {
            isRefresh = false
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mLayoutStatusView?.showLoading()
        }
    }

    /**
     * Ends the refresh header and switches the status view to content, whichever path started the
     * request.
     */
    override fun dismissLoading() {
        mRefreshLayout.finishRefresh()
        mLayoutStatusView?.showContent()
    }

    /**
     * Rebuilds the whole page from one response in a fixed order: banner, goods, news, then
     * activity. Every click listener set here captures this homeBean, and a later call replaces
     * those listeners, so a click always uses the latest data. A malformed activity start time
     * throws only after the earlier sections are filled.
     */
    @Throws(ParseException::class)
    override fun setHomeData(homeBean: HomeBean) {
        // Also ends the refresh header here, so a refresh completes even if dismissLoading is not
        // called before the data.
        mRefreshLayout.finishRefresh()
        //初始化数据
        bga_banner.setAdapter(object : BGABanner.Adapter<View, Any> {
            // Every banner model must be a HomeBean.Entity.BannerBean and every item view an
            // ImageView, or these casts throw; the banner url is loaded through GlideUtils.
            override fun fillBannerItem(banner: BGABanner?, view: View?, model: Any?, position: Int) {
                val imgUrl = (model as HomeBean.Entity.BannerBean).url
                GlideUtils.loadHomeBanner(this@HomeFragment, imgUrl, view as ImageView)
            }
        })
        // One caption per banner, built from the same list in the same order, so the captions line
        // up with the models passed to setData.
        val tips = ArrayList<String>()
        homeBean.entity.banners.forEach {
            tips.add(it.name)
        }
        bga_banner.setData(homeBean.entity.banners, tips)
        // Click handling dispatches on BannerBean.type; the helper functions below are members of
        // this delegate object.
        bga_banner.setDelegate(object : BGABanner.Delegate<View, Any> {
            override fun onBannerItemClick(banner: BGABanner?, view: View?, model: Any?, position: Int) {
                val bannerBean = model as HomeBean.Entity.BannerBean

                if (bannerBean != null) {
                    // Type 0 opens a web page, 1 a news detail, 2 an activity detail, and 5, 6 and
                    // 7 the photo-text, read-aloud and video detail pages; any other type value
                    // does nothing.
                    when (bannerBean.type) {
                        0 -> mgetArticle(bannerBean)
                        1 -> mgetNews(bannerBean)
                        2 -> mgetActivity(bannerBean)
                        5 -> mgetPhotoText(bannerBean)
                        6 -> mgetReadAloud(bannerBean)
                        7 -> mgetVideo(bannerBean)
                    }
                }

            }

            // Opens WebviewActivity with the banner name as title and its link; nothing happens
            // when either is null.
            fun mgetArticle(bannerBean: HomeBean.Entity.BannerBean) {
                val title = bannerBean.name
                if (title != null) {
                    val link = bannerBean.link
                    if (link != null) {
                        WebviewActivity.stratInstance(
                                activity,
                                title,
                                link
                        )
                    }
                }
            }

            // Passes the banner link in the place where the news rows below pass an article ID; a
            // null name or link opens nothing.
            fun mgetNews(bannerBean: HomeBean.Entity.BannerBean) {
                val title = bannerBean.name
                if (title != null) {
                    val link = bannerBean.link
                    if (link != null) {
                        NewsDetailActivity.stratInstance(
                                activity,
                                title,
                                link
                        )
                    }
                }
            }

            // Uses the banner link as the activity's id, with the same fixed title and 0 that the
            // activity card passes further down.
            fun mgetActivity(bannerBean: HomeBean.Entity.BannerBean) {
                val assetId = bannerBean.link
                if (assetId != null) {
                    ActivityDetailActivity.stratInstance(
                            activity,
                            "北广活动",
                            0, assetId
                    )
                }
            }

            // The link goes in under BUNDLE_STAR_ID; there is no null check, so the activity
            // starts even when the link is null.
            fun mgetPhotoText(bannerBean: HomeBean.Entity.BannerBean) {
                var intent = Intent(activity, StarPhotoTextDetailActivity::class.java)
                intent.putExtra(Constants.BUNDLE_STAR_ID, bannerBean.link)
                startActivity(intent)
            }

            // Same as the photo-text case, but opens the read-aloud detail page.
            fun mgetReadAloud(bannerBean: HomeBean.Entity.BannerBean) {
                var intent = Intent(activity, StarReadAloudDetailActivity::class.java)
                intent.putExtra(Constants.BUNDLE_STAR_ID, bannerBean.link)
                startActivity(intent)
            }

            // Same as the photo-text case, but opens the video detail page.
            fun mgetVideo(bannerBean: HomeBean.Entity.BannerBean) {
                var intent = Intent(activity, StarVideoDetailActivity::class.java)
                intent.putExtra(Constants.BUNDLE_STAR_ID, bannerBean.link)
                startActivity(intent)
            }
        })

//        家园优选
        if (homeBean.entity.shops != null && homeBean.entity.shops!!.size > 0) {
            // Shown only for a non-empty shop list; when the section is hidden, the adapter keeps
            // the goods from the previous response.
            item_home_shop.setVisibility(View.VISIBLE)
            homeItemGoodAdapter!!.setItemData(homeBean.entity.shops)
        } else {
            item_home_shop.setVisibility(View.GONE)

        }


//        家园新闻
        if (homeBean.entity.articles != null && homeBean.entity.articles!!.size > 0) {
            // Every news sub-view is hidden first, so rows from a previous response with more
            // articles do not stay visible; the count branches below then reveal only the rows
            // they fill.
            item_home_news.setVisibility(View.VISIBLE)

            ll_home_news1.setVisibility(View.GONE)
            tv_news_title1.setVisibility(View.GONE)

            rl_news_single_img.setVisibility(View.GONE)

            ll_news_mutli_img.setVisibility(View.GONE)

            ll_home_news1_bottom.setVisibility(View.GONE)

            ll_home_news2.setVisibility(View.GONE)

            ll_home_news3.setVisibility(View.GONE)

            ll_home_news4.setVisibility(View.GONE)
            // With four or more articles only the first four are used: for example, six articles
            // fill rows 1 to 4 with articles[0] to articles[3] and ignore the last two.
            if (homeBean.entity.articles!!.size >= 4) {
                ll_home_news1.setVisibility(View.VISIBLE)
                // Each row's listener reads the article at its fixed index when clicked and opens
                // NewsDetailActivity with its title and ID; a null title or ID makes the click do
                // nothing.
                ll_home_news1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![0].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(0).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                ll_home_news2.setVisibility(View.VISIBLE)
                ll_home_news2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![1].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(1).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                ll_home_news3.setVisibility(View.VISIBLE)
                ll_home_news3.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![2].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(2).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })

                ll_home_news4.setVisibility(View.VISIBLE)
                ll_home_news4.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![3].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(3).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })


                // The first article's layout depends on its attachment count: one or two give a
                // single image, three or more give a nine-grid, and none or null give a text-only
                // title.
                val newsBeanpos0 = homeBean.entity.articles!![0]


                if (newsBeanpos0.attachments != null && newsBeanpos0.attachments!!.size > 0) {

                    // With one or two attachments only attachments[0] is shown; for example, two
                    // attachments still display a single image.
                    if (newsBeanpos0.attachments!!.size <= 2) {
                        rl_news_single_img.setVisibility(View.VISIBLE)
                        ll_news_bottom_single_img_tip.setVisibility(View.VISIBLE)
                        newsBeanpos0.title?.let {
                            tv_single_img_title.setText(it)
                        }
                        newsBeanpos0.channelTitle?.let {
                            tv_news_bottom_single_img_tip.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_bottom_single_img_time1.setText(StringUtils.friendly_time(it))
                        }
                        GlideUtils.load(
                                this@HomeFragment,
                                newsBeanpos0.attachments!![0].path,
                                iv_news_image
                        )
                    } else if (newsBeanpos0.attachments!!.size >= 3) {
                        // Paths are collected in order and null paths are skipped, so the grid can
                        // get fewer images than there are attachments; for example, three
                        // attachments with one null path give two images.
                        ll_news_mutli_img.setVisibility(View.VISIBLE)
                        val ret = ArrayList<String>()
                        newsBeanpos0.attachments!!.forEach {
                            it.path?.let { it1 -> ret.add(it1) }
                        }
                        (iv_ngrid_layout as NineGridlayout<String>).setImagesData(ret)
                        (iv_ngrid_layout as NineGridlayout<String>).setItemImageClickListener(object : ItemImageClickListener<String> {
                            // A tap on any grid image opens the first article; the tapped index
                            // and list are not used.
                            override fun onItemImageClick(context: Context, imageView: ImageView?, index: Int, list: List<String>) {
                                val title = newsBeanpos0.title
                                if (title != null) {
                                    val assetId = newsBeanpos0.ID
                                    if (assetId != null) {
                                        NewsDetailActivity.stratInstance(
                                                activity,
                                                title,
                                                assetId
                                        )
                                    }

                                }
                            }
                        })
                        newsBeanpos0.title?.let {
                            tv_mutli_img_title.setText(it)
                        }
                        // The multi-image layout reuses the bottom row of the text-only layout for
                        // its channel and time.
                        ll_home_news1_bottom.setVisibility(View.VISIBLE)
                        newsBeanpos0.channelTitle?.let {
                            tv_news_content_tip1.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_time1.setText(StringUtils.friendly_time(it))
                        }
                    }
                } else {
                    // The text-only title view is made visible only when the title is non-null;
                    // otherwise it stays hidden from the reset above.
                    newsBeanpos0.title?.let {
                        tv_news_title1.setVisibility(View.VISIBLE)
                        tv_news_title1.setText(it)

                    }
                    ll_home_news1_bottom.setVisibility(View.VISIBLE)
                    newsBeanpos0.createTime?.let {
                        tv_news_time1.setText(StringUtils.friendly_time(it))
                    }
                    newsBeanpos0.channelTitle?.let {
                        tv_news_content_tip1.setText(it)
                    }
                }
                // Rows 2 to 4 show only a title and channel, with no time or image.
                val newsBeanpos1 = homeBean.entity.articles!![1]

                newsBeanpos1.title?.let {
                    tv_news_title2.setText(it)
                }
                newsBeanpos1.channelTitle?.let {
                    tv_news_content_tip2.setText(it)
                }

                val newsBeanpos2 = homeBean.entity.articles!![2]

                newsBeanpos2.title?.let {
                    tv_news_title3.setText(it)
                }
                newsBeanpos2.channelTitle?.let {
                    tv_news_content_tip3.setText(it)
                }


                val newsBeanpos3 = homeBean.entity.articles!![3]

                newsBeanpos3.title?.let {
                    tv_news_title4.setText(it)
                }
                newsBeanpos3.channelTitle?.let {
                    tv_news_content_tip4.setText(it)
                }
            } else if (homeBean.entity.articles!!.size == 3) {
                // Same handling as the four-article branch, but for rows 1 to 3; row 4 stays
                // hidden from the reset.
                ll_home_news1.setVisibility(View.VISIBLE)
                ll_home_news1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![0].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(0).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                ll_home_news2.setVisibility(View.VISIBLE)
                ll_home_news2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![1].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(1).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                ll_home_news3.setVisibility(View.VISIBLE)
                ll_home_news3.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![2].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(2).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                // The first article is laid out exactly as in the four-article branch.
                val newsBeanpos0 = homeBean.entity.articles!![0]


                if (newsBeanpos0.attachments != null && newsBeanpos0.attachments!!.size > 0) {

                    if (newsBeanpos0.attachments!!.size <= 2) {
                        rl_news_single_img.setVisibility(View.VISIBLE)
                        ll_news_bottom_single_img_tip.setVisibility(View.VISIBLE)
                        newsBeanpos0.title?.let {
                            tv_single_img_title.setText(it)
                        }
                        newsBeanpos0.channelTitle?.let {
                            tv_news_bottom_single_img_tip.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_bottom_single_img_time1.setText(StringUtils.friendly_time(it))
                        }
                        GlideUtils.load(
                                this@HomeFragment,
                                newsBeanpos0.attachments!![0].path,
                                iv_news_image
                        )
                    } else if (newsBeanpos0.attachments!!.size >= 3) {
                        ll_news_mutli_img.setVisibility(View.VISIBLE)
                        val ret = ArrayList<String>()
                        newsBeanpos0.attachments!!.forEach {
                            it.path?.let { it1 -> ret.add(it1) }
                        }
                        (iv_ngrid_layout as NineGridlayout<String>).setImagesData(ret)
                        (iv_ngrid_layout as NineGridlayout<String>).setItemImageClickListener(object : ItemImageClickListener<String> {
                            override fun onItemImageClick(context: Context, imageView: ImageView?, index: Int, list: List<String>) {
                                val title = newsBeanpos0.title
                                if (title != null) {
                                    val assetId = newsBeanpos0.ID
                                    if (assetId != null) {
                                        NewsDetailActivity.stratInstance(
                                                activity,
                                                title,
                                                assetId
                                        )
                                    }

                                }
                            }
                        })
                        newsBeanpos0.title?.let {
                            tv_mutli_img_title.setText(it)
                        }
                        ll_home_news1_bottom.setVisibility(View.VISIBLE)
                        newsBeanpos0.channelTitle?.let {
                            tv_news_content_tip1.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_time1.setText(StringUtils.friendly_time(it))
                        }
                    }
                } else {
                    newsBeanpos0.title?.let {
                        tv_news_title1.setVisibility(View.VISIBLE)
                        tv_news_title1.setText(it)

                    }
                    ll_home_news1_bottom.setVisibility(View.VISIBLE)
                    newsBeanpos0.createTime?.let {
                        tv_news_time1.setText(StringUtils.friendly_time(it))
                    }
                    newsBeanpos0.channelTitle?.let {
                        tv_news_content_tip1.setText(it)
                    }
                }

                // Rows 2 and 3 get a title and channel only.
                val newsBeanpos1 = homeBean.entity.articles!![1]

                newsBeanpos1.title?.let {
                    tv_news_title2.setText(it)
                }
                newsBeanpos1.channelTitle?.let {
                    tv_news_content_tip2.setText(it)
                }


                val newsBeanpos2 = homeBean.entity.articles!![2]

                newsBeanpos2.title?.let {
                    tv_news_title3.setText(it)
                }
                newsBeanpos2.channelTitle?.let {
                    tv_news_content_tip3.setText(it)
                }

            } else if (homeBean.entity.articles!!.size == 2) {
                // Two articles: only rows 1 and 2 become visible and clickable.
                ll_home_news1.setVisibility(View.VISIBLE)
                ll_home_news1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![0].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(0).ID

                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                ll_home_news2.setVisibility(View.VISIBLE)
                ll_home_news2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![1].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(1).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity,
                                        title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                // The first article is laid out exactly as in the four-article branch.
                val newsBeanpos0 = homeBean.entity.articles!![0]


                if (newsBeanpos0.attachments != null && newsBeanpos0.attachments!!.size > 0) {

                    if (newsBeanpos0.attachments!!.size <= 2) {
                        rl_news_single_img.setVisibility(View.VISIBLE)
                        ll_news_bottom_single_img_tip.setVisibility(View.VISIBLE)
                        newsBeanpos0.title?.let {
                            tv_single_img_title.setText(it)
                        }
                        newsBeanpos0.channelTitle?.let {
                            tv_news_bottom_single_img_tip.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_bottom_single_img_time1.setText(StringUtils.friendly_time(it))
                        }
                        GlideUtils.load(
                                this@HomeFragment,
                                newsBeanpos0.attachments!![0].path,
                                iv_news_image
                        )
                    } else if (newsBeanpos0.attachments!!.size >= 3) {
                        ll_news_mutli_img.setVisibility(View.VISIBLE)
                        val ret = ArrayList<String>()
                        newsBeanpos0.attachments!!.forEach {
                            it.path?.let { it1 -> ret.add(it1) }
                        }
                        (iv_ngrid_layout as NineGridlayout<String>).setImagesData(ret)
                        (iv_ngrid_layout as NineGridlayout<String>).setItemImageClickListener(object : ItemImageClickListener<String> {
                            override fun onItemImageClick(context: Context, imageView: ImageView?, index: Int, list: List<String>) {
                                val title = newsBeanpos0.title
                                if (title != null) {
                                    val assetId = newsBeanpos0.ID
                                    if (assetId != null) {
                                        NewsDetailActivity.stratInstance(
                                                activity,
                                                title,
                                                assetId
                                        )
                                    }

                                }
                            }
                        })
                        newsBeanpos0.title?.let {
                            tv_mutli_img_title.setText(it)
                        }
                        ll_home_news1_bottom.setVisibility(View.VISIBLE)
                        newsBeanpos0.channelTitle?.let {
                            tv_news_content_tip1.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_time1.setText(StringUtils.friendly_time(it))
                        }
                    }
                } else {
                    newsBeanpos0.title?.let {
                        tv_news_title1.setVisibility(View.VISIBLE)
                        tv_news_title1.setText(it)

                    }
                    ll_home_news1_bottom.setVisibility(View.VISIBLE)
                    newsBeanpos0.createTime?.let {
                        tv_news_time1.setText(StringUtils.friendly_time(it))
                    }
                    newsBeanpos0.channelTitle?.let {
                        tv_news_content_tip1.setText(it)
                    }
                }

                // Row 2 gets a title and channel only.
                val newsBeanpos1 = homeBean.entity.articles!![1]

                newsBeanpos1.title?.let {
                    tv_news_title2.setText(it)
                }
                newsBeanpos1.channelTitle?.let {
                    tv_news_content_tip2.setText(it)
                }
            } else if (homeBean.entity.articles!!.size == 1) {
                // One article: only row 1 is shown; rows 2 to 4 stay hidden.
                ll_home_news1.setVisibility(View.VISIBLE)
                ll_home_news1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val title = homeBean.entity.articles!![0].title
                        if (title != null) {
                            val assetId = homeBean.entity.articles!!.get(0).ID
                            if (assetId != null) {
                                NewsDetailActivity.stratInstance(
                                        activity, title,
                                        assetId
                                )
                            }

                        }
                    }
                })
                // The first article is laid out exactly as in the four-article branch.
                val newsBeanpos0 = homeBean.entity.articles!![0]


                if (newsBeanpos0.attachments != null && newsBeanpos0.attachments!!.size > 0) {

                    if (newsBeanpos0.attachments!!.size <= 2) {
                        rl_news_single_img.setVisibility(View.VISIBLE)
                        ll_news_bottom_single_img_tip.setVisibility(View.VISIBLE)
                        newsBeanpos0.title?.let {
                            tv_single_img_title.setText(it)
                        }
                        newsBeanpos0.channelTitle?.let {
                            tv_news_bottom_single_img_tip.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_bottom_single_img_time1.setText(StringUtils.friendly_time(it))
                        }
                        GlideUtils.load(
                                this@HomeFragment,
                                newsBeanpos0.attachments!![0].path,
                                iv_news_image
                        )
                    } else if (newsBeanpos0.attachments!!.size >= 3) {
                        ll_news_mutli_img.setVisibility(View.VISIBLE)
                        val ret = ArrayList<String>()
                        newsBeanpos0.attachments!!.forEach {
                            it.path?.let { it1 -> ret.add(it1) }
                        }
                        (iv_ngrid_layout as NineGridlayout<String>).setImagesData(ret)
                        (iv_ngrid_layout as NineGridlayout<String>).setItemImageClickListener(object : ItemImageClickListener<String> {
                            override fun onItemImageClick(context: Context, imageView: ImageView?, index: Int, list: List<String>) {
                                val title = newsBeanpos0.title
                                if (title != null) {
                                    val assetId = newsBeanpos0.ID
                                    if (assetId != null) {
                                        NewsDetailActivity.stratInstance(
                                                activity,
                                                title,
                                                assetId
                                        )
                                    }

                                }
                            }
                        })
                        newsBeanpos0.title?.let {
                            tv_mutli_img_title.setText(it)
                        }
                        ll_home_news1_bottom.setVisibility(View.VISIBLE)
                        newsBeanpos0.channelTitle?.let {
                            tv_news_content_tip1.setText(it)
                        }
                        newsBeanpos0.createTime?.let {
                            tv_news_time1.setText(StringUtils.friendly_time(it))
                        }
                    }
                } else {
                    newsBeanpos0.title?.let {
                        tv_news_title1.setVisibility(View.VISIBLE)
                        tv_news_title1.setText(it)

                    }
                    ll_home_news1_bottom.setVisibility(View.VISIBLE)
                    newsBeanpos0.createTime?.let {
                        tv_news_time1.setText(StringUtils.friendly_time(it))
                    }
                    newsBeanpos0.channelTitle?.let {
                        tv_news_content_tip1.setText(it)
                    }
                }
            } else if (homeBean.entity.articles!!.size <= 0) {
                item_home_news.setVisibility(View.GONE)
            }
        } else {
            // A null or empty article list hides the whole news section.
            item_home_news.setVisibility(View.GONE)
        }

//        精彩活动
        if (homeBean.entity.activitys != null && homeBean.entity.activitys!!.size > 0) {
            // Only the first activity in the list is displayed, however many are returned.
            item_home_activities.setVisibility(View.VISIBLE)
            val item = homeBean.entity.activitys!![0]
            // A new image controller is set only when picUrl is non-blank; otherwise the Drawee
            // keeps whatever it showed before.
            if (!item.picUrl.isNullOrBlank()){
                val uri = Uri.parse(item.picUrl)
                val controller = Fresco.newDraweeControllerBuilder().setUri(uri).build()
                sdv_activities.setController(controller)
            }
            // The title text is set directly from item.name.
            tv_activities_title.setText(item.name)
            val strTime = item.startTime
            // startTime must begin with yyyy-MM-dd HH:mm:ss or parse throws ParseException, which
            // leaves setHomeData and escapes the fragment.
            val date = simpleDateFormat.parse(strTime)
            // The parsed Date is formatted with activityStartDateFormat, and "开始" is appended.
            tv_start_date.setText(activityStartDateFormat.format(date) + "开始")
            // The whole card is clickable; item.ID is passed as the activity id with the same
            // fixed title and 0 as banner type 2, and a null ID opens nothing.
            item_home_activities.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    val assetId = item.ID
                    if (assetId != null) {
                        ActivityDetailActivity.stratInstance(
                                activity,
                                "北广活动",
                                0, assetId
                        )
                    }
                }
            })
        } else {
            // A null or empty activity list hides the card.
            item_home_activities.setVisibility(View.GONE)
        }
    }


    /**
     * Always shows the message as a toast and stops a running refresh, then picks the status view
     * by error code: NETWORK_ERROR gives the no-network view, and any other code gives the generic
     * error view, which offers the retry wired in initView.
     */
    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            if(mLayoutStatusView!=null)mLayoutStatusView?.showNoNetwork()
        } else {
            if(mLayoutStatusView!=null)mLayoutStatusView?.showError()
        }
    }

    /**
     * Detaches after super.onDestroy, which pairs with attachView in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Resolves a colour through this fragment's resources.
     */
    fun getColor(colorId: Int): Int {
        return resources.getColor(colorId)
    }


}
