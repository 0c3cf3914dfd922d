/*
 * Feeds a RecyclerView with a list of OnlineClassBean items, picking a row layout for each item
 * from its type code and how many resources it has. When mType is 1, the first row instead becomes
 * a header with an image carousel and an optional row of four, five or six menu shortcuts. Callers
 * fill the list through setItemData or addItemData; RecyclerView then calls getItemViewType,
 * onCreateViewHolder and onBindViewHolder, and bindData recomputes the view type to decide which
 * views to fill. Every row, banner and menu click starts a screen from mContext, chosen by the
 * item's or banner's type code. Banner and row images load through GlideUtils, menu logos through
 * Picasso, and creation times are shown as formatted local time strings.
 */
package cn.com.lorvavex.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.ninegrid.NineGridlayout
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean
import cn.com.lorvavex.ui.activity.OneContainActivity
import cn.com.lorvavex.ui.activity.OnlineClassDetailActivity
import cn.com.lorvavex.ui.activity.OnlineClassVideoDetailActivity
import cn.com.lorvavex.ui.activity.StarVideoDetailActivity

import com.squareup.picasso.Picasso

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Takes the Context used for inflating, image loading and starting screens, and a mode flag mType
 * that only changes how position 0 is classified: with 1 the first item may become the header,
 * with any other value it is an ordinary row.
 */
class OnlineClassListAdapter(val mContext: Context, val mType: Int) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and consumed by onCreateViewHolder and bindData.
     * The four banner codes share one header layout and differ only in which menu row bindData
     * fills.
     */
    companion object {
        private const val ITEM_TYPE_BANNER = 1
        private const val ITEM_TYPE_BANNER1 = 11
        private const val ITEM_TYPE_BANNER2 = 12
        private const val ITEM_TYPE_BANNER3 = 13
        private const val ITEM_TYPE_NO_PIC = 2
        private const val ITEM_TYPE_ONE_PIC = 3
        private const val ITEM_TYPE_MORE_PIC = 4
        private const val ITEM_TYPE_AUDIO = 5
        private const val ITEM_TYPE_VIDEO = 6
    }
    /**
     * Built once in the init block below from mContext and reused by inflaterView for every view
     * holder the adapter creates.
     */
    protected var mInflater: LayoutInflater? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Backing list owned by the adapter. Callers' lists are copied into it with addAll, so adding
     * to or removing from a caller's list afterwards does not change the rows until the next
     * setItemData or addItemData call.
     */
    private var mData: ArrayList<OnlineClassBean> = ArrayList()

    /**
     * Delegates to bindData and passes the position so the view type can be recomputed there; a
     * position outside mData throws from the list lookup.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        bindData(holder, item, position)
    }

    /**
     * Replaces the whole content. The first notify shows the cleared state, and the second rebinds
     * with the new items only when the incoming list is non-empty, so passing an empty list leaves
     * the adapter showing nothing.
     */
    fun setItemData(itemList: ArrayList<OnlineClassBean>) {
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends a page of items without clearing the existing ones. An empty list triggers no
     * refresh, and a non-empty one rebinds every row rather than only the inserted range.
     */
    fun addItemData(itemList: ArrayList<OnlineClassBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    // With mType 1 the first item is the banner header, whose layout depends on the number of header menus
    override fun getItemViewType(position: Int): Int {
        // A null or empty resources list returns ITEM_TYPE_NO_PIC before anything else, even at
        // position 0 in header mode, so the header layout is only chosen when the first item has
        // at least one resource. Example: mType 1, position 0, two resources and five header menus
        // gives ITEM_TYPE_BANNER2.
        val size = mData[position].resources?.size ?: 0
        if (size > 0) {
            val type = mData[position].type
            if (mType == 1) {
                // For rows after the first, size is already known to be positive here. A type 0
                // item picks the one-picture or several-picture layout by its resource count, type
                // 1 is audio, type 2 is video, and any other type, for instance 3, falls to the
                // no-picture layout.
                return if (position != 0) {
                    when {
                        type == 0 && size == 0 -> ITEM_TYPE_NO_PIC
                        type == 0 && size == 1 -> ITEM_TYPE_ONE_PIC
                        type == 0 && size > 1 -> ITEM_TYPE_MORE_PIC
                        type == 1 -> ITEM_TYPE_AUDIO
                        type == 2 -> ITEM_TYPE_VIDEO
                        else -> ITEM_TYPE_NO_PIC
                    }
                } else {
                    // The header variant is picked by the first item's menu count. A count of
                    // four, five or six selects the matching variant; any other count, or a null
                    // menu list, gives the plain banner header with no menu row filled.
                    val headerMenus = mData[0].headerMenus
                    if (headerMenus != null) {
                        when {
                            headerMenus.size == 4 -> ITEM_TYPE_BANNER1
                            headerMenus.size == 5 -> ITEM_TYPE_BANNER2
                            headerMenus.size == 6 -> ITEM_TYPE_BANNER3
                            else -> ITEM_TYPE_BANNER
                        }
                    } else {
                        ITEM_TYPE_BANNER
                    }
                }
            } else {
                // Outside header mode every position, including the first, is classified the same
                // way as the non-header rows above.
                return when {
                    type == 0 && size == 0 -> ITEM_TYPE_NO_PIC
                    type == 0 && size == 1 -> ITEM_TYPE_ONE_PIC
                    type == 0 && size > 1 -> ITEM_TYPE_MORE_PIC
                    type == 1 -> ITEM_TYPE_AUDIO
                    type == 2 -> ITEM_TYPE_VIDEO
                    else -> ITEM_TYPE_NO_PIC
                }
            }
        } else return ITEM_TYPE_NO_PIC
    }


    override fun getItemCount(): Int {
        // Both branches give mData.size, so an empty list reports zero rows.
        return if (mData.isEmpty()) 0 else mData.size
    }

    /**
     * Called from onBindViewHolder. Each branch condition calls getItemViewType again with the
     * same position, so the branch taken matches the layout inflated in onCreateViewHolder as long
     * as mData is unchanged between the two calls. Only one branch runs per row.
     */
    fun bindData(holder: ViewHolder, data: OnlineClassBean, position: Int) {
        when {
            getItemViewType(position) == ITEM_TYPE_BANNER -> {
                // Flattens the banner beans into two parallel lists, URLs and titles, in the same
                // order, so the index the carousel reports on a click points back to the same
                // bean. A null title becomes an empty string to keep both lists the same length.
                // No Scheduler is given, so the subscription runs synchronously and the lists are
                // complete before they are read below.
                val bannerItemData = data.banners
                val bannerFeedList = ArrayList<String?>()
                val bannerTitleList = ArrayList<String?>()
                Observable.fromIterable(bannerItemData ?: ArrayList())
                        .subscribe { b ->
                            bannerFeedList.add(b.url)
                            bannerTitleList.add(b.title ?: "")
                        }
                holder.getView<BGABanner>(R.id.banner).apply {
                    // Auto-scrolling is enabled only when there is more than one slide, so a
                    // single slide or an empty carousel stays still.
                    setAutoPlayAble(bannerFeedList.size > 1)
                    setData(bannerFeedList, bannerTitleList)
                    // Each slide loads its URL with Glide; null or blank URLs skip the load call
                    // instead of requesting an empty address.
                    setAdapter { _: BGABanner, view: ImageView, s: String?, i: Int ->
                        if (!s.isNullOrBlank())
                            GlideUtils.load(mContext, s, view)
                    }
                    // Maps the clicked slide index back to its bean. Banner type 1 or 2 opens the
                    // class detail screen and type 3 the video detail screen, each given the
                    // bean's id; any other type does nothing.
                    setDelegate { _, _, _, position ->
                        var bannerData: OnlineClassBean.BannerBean? = bannerItemData!![position]
                        if (bannerData != null) {
                            when (bannerData.type) {
                                1 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                2 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                3 -> {
                                    val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                                    intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }
            // Same carousel setup as the plain header, followed by the four-cell menu row.
            getItemViewType(position) == ITEM_TYPE_BANNER1 -> {
                val bannerItemData = data.banners
                val bannerFeedList = ArrayList<String?>()
                val bannerTitleList = ArrayList<String?>()
                Observable.fromIterable(bannerItemData ?: ArrayList())
                        .subscribe { b ->
                            bannerFeedList.add(b.url)
                            bannerTitleList.add(b.title ?: "")
                        }
                holder.getView<BGABanner>(R.id.banner).apply {
                    setAutoPlayAble(bannerFeedList.size > 1)
                    setData(bannerFeedList, bannerTitleList)
                    setAdapter { _: BGABanner, view: ImageView, s: String?, i: Int ->
                        if (!s.isNullOrBlank())
                            GlideUtils.load(mContext, s, view)
                    }
                    setDelegate { _, _, _, position ->
                        var bannerData: OnlineClassBean.BannerBean? = bannerItemData!![position]
                        if (bannerData != null) {
                            when (bannerData.type) {
                                1 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                2 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                3 -> {
                                    val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                                    intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                            }
                        }
                    }
                }
                // Each of the four cells takes its label and click target from the menu at the
                // same index and its logo from that menu's URL. A click calls
                // OneContainActivity.stratInstance with the sub-fragment name, the menu name, 0
                // and the menu ID.
                data.headerMenus?.let { headerMenus ->
                    if(headerMenus.size != 4){
                        // The row is hidden when the count is not four. getItemViewType chooses
                        // this branch only for exactly four menus, so in practice the visible
                        // branch is the one that runs.
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu4).visibility = View.GONE
                    }else{
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu4).visibility = View.VISIBLE
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu41).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[0].name,0,headerMenus[0].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu41).text = headerMenus[0].name
                        // Picasso.get() returns the shared singleton instance, so every menu logo
                        // load in every row goes through the same Picasso instance.
                        Picasso.get().load(headerMenus[0].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu41))
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu42).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[1].name,0,headerMenus[1].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu42).text = headerMenus[1].name
                        Picasso.get().load(headerMenus[1].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu42))
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu43).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[2].name,0,headerMenus[2].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu43).text = headerMenus[2].name
                        Picasso.get().load(headerMenus[2].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu43))
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu44).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[3].name,0,headerMenus[3].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu44).text = headerMenus[3].name
                        Picasso.get().load(headerMenus[3].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu44))
                    }
                }
            }
            // Five-cell variant of the header; the carousel setup repeats the plain header's.
            getItemViewType(position) == ITEM_TYPE_BANNER2 -> {
                val bannerItemData = data.banners
                val bannerFeedList = ArrayList<String?>()
                val bannerTitleList = ArrayList<String?>()
                Observable.fromIterable(bannerItemData ?: ArrayList())
                        .subscribe { b ->
                            bannerFeedList.add(b.url)
                            bannerTitleList.add(b.title ?: "")
                        }
                holder.getView<BGABanner>(R.id.banner).apply {
                    setAutoPlayAble(bannerFeedList.size > 1)
                    setData(bannerFeedList, bannerTitleList)
                    setAdapter { _: BGABanner, view: ImageView, s: String?, i: Int ->
                        if (!s.isNullOrBlank())
                            GlideUtils.load(mContext, s, view)
                    }
                    setDelegate { _, _, _, position ->
                        var bannerData: OnlineClassBean.BannerBean? = bannerItemData!![position]
                        if (bannerData != null) {
                            when (bannerData.type) {
                                1 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                2 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                3 -> {
                                    val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                                    intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                            }
                        }
                    }
                }
                // Fills five cells from headerMenus[0] through headerMenus[4] in order, with the
                // same click, label and logo wiring as the four-cell row.
                data.headerMenus?.let { headerMenus ->
                    if(headerMenus.size != 5){
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu5).visibility = View.VISIBLE
                    }else{
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu5).visibility = View.VISIBLE
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu51).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[0].name,0,headerMenus[0].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu51).text = headerMenus[0].name
                        Picasso.get().load(headerMenus[0].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu51))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu52).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[1].name,0,headerMenus[1].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu52).text = headerMenus[1].name
                        Picasso.get().load(headerMenus[1].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu52))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu53).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[2].name,0,headerMenus[2].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu53).text = headerMenus[2].name
                        Picasso.get().load(headerMenus[2].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu53))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu54).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[3].name,0,headerMenus[3].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu54).text = headerMenus[3].name
                        Picasso.get().load(headerMenus[3].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu54))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu55).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[4].name,0,headerMenus[4].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu55).text = headerMenus[4].name
                        Picasso.get().load(headerMenus[4].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu55))
                    }
                }
            }
            // Six-cell variant of the header; getItemViewType chooses it only for exactly six
            // menus.
            getItemViewType(position) == ITEM_TYPE_BANNER3 -> {
                val bannerItemData = data.banners
                val bannerFeedList = ArrayList<String?>()
                val bannerTitleList = ArrayList<String?>()
                Observable.fromIterable(bannerItemData ?: ArrayList())
                        .subscribe { b ->
                            bannerFeedList.add(b.url)
                            bannerTitleList.add(b.title ?: "")
                        }
                holder.getView<BGABanner>(R.id.banner).apply {
                    setAutoPlayAble(bannerFeedList.size > 1)
                    setData(bannerFeedList, bannerTitleList)
                    setAdapter { _: BGABanner, view: ImageView, s: String?, i: Int ->
                        if (!s.isNullOrBlank())
                            GlideUtils.load(mContext, s, view)
                    }
                    setDelegate { _, _, _, position ->
                        var bannerData: OnlineClassBean.BannerBean? = bannerItemData!![position]
                        if (bannerData != null) {
                            when (bannerData.type) {
                                1 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                2 -> {
                                    val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                                    intent.putExtra(OnlineClassDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                                3 -> {
                                    val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                                    intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, bannerData.id)
                                    mContext.startActivity(intent)
                                }
                            }
                        }
                    }
                }
                // Fills six cells from indices 0 to 5. A first item with seven menus never reaches
                // this branch, because getItemViewType maps a count of seven to the plain banner
                // header.
                data.headerMenus?.let { headerMenus ->
                    if(headerMenus.size != 6){
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu6).visibility = View.GONE
                    }else{
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu6).visibility = View.VISIBLE
                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu61).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[0].name,0,headerMenus[0].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu61).text = headerMenus[0].name
                        Picasso.get().load(headerMenus[0].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu61))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu62).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[1].name,0,headerMenus[1].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu62).text = headerMenus[1].name
                        Picasso.get().load(headerMenus[1].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu62))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu63).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[2].name,0,headerMenus[2].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu63).text = headerMenus[2].name
                        Picasso.get().load(headerMenus[2].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu63))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu64).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[3].name,0,headerMenus[3].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu64).text = headerMenus[3].name
                        Picasso.get().load(headerMenus[3].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu64))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu65).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[4].name,0,headerMenus[4].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu65).text = headerMenus[4].name
                        Picasso.get().load(headerMenus[4].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu65))

                        holder.getView<LinearLayout>(R.id.ll_online_class_headmenu66).setOnClickListener {
                            OneContainActivity.stratInstance(mContext,"OnLineClassFragmentSub",headerMenus[5].name,0,headerMenus[5].ID)
                        }
                        holder.getView<TextView>(R.id.tv_online_class_headmenu66).text = headerMenus[5].name
                        Picasso.get().load(headerMenus[5].logo).into(holder.getView<ImageView>(R.id.iv_online_class_headmenu66))
                    }
                }
            }
            // No-picture row. The title is written only when it is non-null, and the creation time
            // is formatted by timeLongToString.
            getItemViewType(position) == ITEM_TYPE_NO_PIC -> {
                data.title?.let {
                    holder.setText(R.id.tv_no_img_title, it)
                }
                holder.setText(R.id.tv_stars_item_time, timeLongToString(data.createTime))
                // Types 0, 1 and 2 open the class detail screen and type 3 opens the video detail
                // screen, each given data.id. Example: an item of type 3 with two resources is
                // classified as no-picture by getItemViewType's else branch, lands here, and a tap
                // opens OnlineClassVideoDetailActivity.
                holder.itemView.setOnClickListener {
                    when (data.type) {
                        0, 1 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                            intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                    }
                }

            }
            // One-picture row, chosen for type 0 with exactly one resource, so resources[0] exists
            // and is loaded as the row thumbnail.
            getItemViewType(position) == ITEM_TYPE_ONE_PIC -> {
                data.title?.let {
                    holder.setText(R.id.tv_no_img_title, it)
                }
                holder.setText(R.id.tv_stars_item_time, timeLongToString(data.createTime))
                if (data.resources != null && data.resources?.get(0) != null) {
                    GlideUtils.load(mContext, data.resources?.get(0), holder.getView(R.id.iv_stars_item))
                }
                // Uses the same type-to-screen mapping as the no-picture row.
                holder.itemView.setOnClickListener {
                    when (data.type) {
                        0, 1 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                            intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                    }
                }

            }
            // Several-picture row, chosen for type 0 with two or more resources. Every resource
            // URL is copied into picList in order and handed to the nine-grid, which lays out the
            // images.
            getItemViewType(position) == ITEM_TYPE_MORE_PIC -> {
                data.title?.let {
                    holder.setText(R.id.tv_no_img_title, it)
                }
                holder.setText(R.id.tv_stars_item_time, timeLongToString(data.createTime))
                val mNineGridLayout: NineGridlayout<String> = holder.getViewGroup(R.id.ninegrid)
                var picList = ArrayList<String>()
                data.resources?.forEach {
                    picList.add(it)
                }
                mNineGridLayout.setImagesData(picList)
                // Taps on the grid background, on a single image and on the row itself all go to
                // the same screen, chosen by data.type. The image index and list passed to the
                // image listener are ignored, so tapping any picture opens the same detail screen.
                mNineGridLayout.setOnClickListener {
                    when (data.type) {
                        0, 1 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                            intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                    }

                }
                mNineGridLayout.setItemImageClickListener { context, imageView, index, list ->
                    when (data.type) {
                        0, 1 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                            intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                    }
                }

                holder.itemView.setOnClickListener {
                    when (data.type) {
                        0, 1 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                            intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
            // Audio (type 1) and video (type 2) rows share this branch and inflate different
            // layouts that both expose the same cover and text ids; the first resource is used as
            // the cover image.
            getItemViewType(position) == ITEM_TYPE_AUDIO || getItemViewType(position) == ITEM_TYPE_VIDEO -> {
                data.title?.let {
                    holder.setText(R.id.tv_no_img_title, it)
                }
                holder.setText(R.id.tv_stars_item_time, timeLongToString(data.createTime))
                if (data.resources != null && data.resources?.get(0) != null) {
                    GlideUtils.load(mContext, data.resources?.get(0), holder.getView(R.id.iv_stars_item_read_aloud_cover))
                }
                // Type 1 and type 2, the only types classified as audio or video, both open the
                // class detail screen with data.id.
                holder.itemView.setOnClickListener {
                    when (data.type) {
                        1 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(mContext, OnlineClassDetailActivity::class.java)
                            intent.putExtra(OnlineClassDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(mContext, OnlineClassVideoDetailActivity::class.java)
                            intent.putExtra(OnlineClassVideoDetailActivity.PARAM_ID, data.id)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Buckets a count into a short label: below 1000 the number itself, including any negative
     * value, then 1K+ up to 9999, 1W+ up to 99999, 10W+ up to 999999 and 100W+ above that.
     * Example: 45000 falls in 10000..99999 and gives 1W+. Every later branch is reached only with
     * count of at least 1000, where Math.abs returns the value unchanged.
     */
    private fun friendlyViewCount(count: Int): String {
        var str = ""
        when {
            count < 1000 -> str = "$count"
            Math.abs(count) in 1000..9999 -> str = "1K+"
            Math.abs(count) in 10000..99999 -> str = "1W+"
            Math.abs(count) in 100000..999999 -> str = "10W+"
            Math.abs(count) > 999999 -> str = "100W+"
        }
        return str
    }

    /**
     * Treats t as milliseconds since the epoch and formats it with a year-month-day, 24-hour
     * pattern in the device's default time zone. A new formatter is created on each call, so no
     * SimpleDateFormat instance is shared between calls.
     */
    private fun timeLongToString(t: Long): String {
        val date = Date(t)
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
    }

    /**
     * Uses the same buckets as friendlyViewCount and appends a fixed text suffix to the label. For
     * example, 500 gives the number 500 followed by that suffix, and 2500 gives 1K+ followed by
     * it.
     */
    private fun friendlyListenCount(count: Int): String {
        var str = ""
        when {
            count < 1000 -> str = "${count}人听过"
            Math.abs(count) in 1000..9999 -> str = "1K+人听过"
            Math.abs(count) in 10000..99999 -> str = "1W+人听过"
            Math.abs(count) in 100000..999999 -> str = "10W+人听过"
            Math.abs(count) > 999999 -> str = "100W+人听过"
        }
        return str
    }

    /**
     * All four header codes inflate the same header layout, which holds the carousel and every
     * menu row; bindData decides which menu row is filled. Codes outside the known set fall back
     * to a separate no-picture layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_TYPE_BANNER -> ViewHolder(inflaterView(R.layout.item_online_class_header, parent))
            ITEM_TYPE_BANNER1 -> ViewHolder(inflaterView(R.layout.item_online_class_header, parent))
            ITEM_TYPE_BANNER2 -> ViewHolder(inflaterView(R.layout.item_online_class_header, parent))
            ITEM_TYPE_BANNER3 -> ViewHolder(inflaterView(R.layout.item_online_class_header, parent))
            ITEM_TYPE_NO_PIC -> ViewHolder(inflaterView(R.layout.item_star_no_picture, parent))
            ITEM_TYPE_ONE_PIC -> ViewHolder(inflaterView(R.layout.item_online_class_one_picture, parent))
            ITEM_TYPE_MORE_PIC -> ViewHolder(inflaterView(R.layout.item_star_more_pictures, parent))
            ITEM_TYPE_AUDIO -> ViewHolder(inflaterView(R.layout.item_star_read_aloud, parent))
            ITEM_TYPE_VIDEO -> ViewHolder(inflaterView(R.layout.item_star_video, parent))
            else -> ViewHolder(inflaterView(R.layout.item_news_no_picture, parent))
        }
    }

    /**
     * Inflates against parent so the view gets the parent's layout params, but with attachToRoot
     * false, because RecyclerView attaches the returned view itself.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return mInflater?.inflate(mLayoutId, parent, false)!!
    }

    /**
     * Opens StarVideoDetailActivity for the given id with the transition extra set to true.
     */
    private fun goToVideoPlayer(activity: Activity,
                                view: View,
                                id: String) {
        val intent = Intent(activity, StarVideoDetailActivity::class.java)
        intent.putExtra(Constants.BUNDLE_STAR_ID, id)
        intent.putExtra(StarVideoDetailActivity.TRANSITION, true)
        // On Lollipop and later the passed view is paired with the shared transition name so it
        // animates into the new screen. Older versions get a plain start followed by the anim_in
        // and anim_out pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair(view, StarVideoDetailActivity.IMG_TRANSITION)).toBundle())
        } else {
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }
}
