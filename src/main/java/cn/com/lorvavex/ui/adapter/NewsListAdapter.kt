/*
 * Feeds a RecyclerView with news items and gives each one of four row layouts: a banner slider, a
 * text-only row, a row with one image, or a nine-grid of images. Callers fill the shared mData
 * list through setItemData or addItemData. getItemViewType classifies each position,
 * onCreateViewHolder inflates the matching layout, and bindData works out the same type again to
 * fill titles, sources and images. When mType is 1, the first item is always shown as the banner,
 * built from that item's banners list. Tapping a row, a grid image or a banner page opens
 * NewsDetailActivity with a title and an ID or link.
 */
package cn.com.lorvavex.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.com.lorvavex.R
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.ninegrid.ItemImageClickListener
import cn.com.lorvavex.java.widget.ninegrid.NineGridlayout
import cn.com.lorvavex.java.widget.recyclerview.MultipleType
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemLongClickListener
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.mvp.model.bean.NewsListBean
import cn.com.lorvavex.ui.activity.NewsDetailActivity

import io.reactivex.Observable

/**
 * mType selects the classification rule in getItemViewType; only the value 1 reserves position 0
 * for the banner.
 */
class NewsListAdapter(val mContext: Context, val mType: Int) : RecyclerView.Adapter<ViewHolder>() {
    protected var mInflater: LayoutInflater? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null
    /**
     * Backing list for every position; each adapter position indexes straight into it, so the item
     * count and positions follow this list.
     */
    private val mData = ArrayList<NewsBean>()
    private var mTypeSupport: MultipleType<in NewsListBean>? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindData(holder, mData[position], position)
    }


    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener
    }

    /**
     * Replaces the whole list. It clears and notifies first, so an empty itemList leaves an empty
     * list on screen, then appends and notifies again when there is anything to show.
     */
    fun setItemData(itemList: ArrayList<NewsBean>) {
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends a page after the current items; an empty page changes nothing and triggers no
     * redraw.
     */
    fun addItemData(itemList: ArrayList<NewsBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Example with mType 1: position 0 is the banner whatever it holds, and an item at position 3
     * with two attachments gets ITEM_TYPE_NEWS_MORE_PIC. With any other mType there is no banner,
     * and null attachments fall through to the text-only type.
     */
    override fun getItemViewType(position: Int): Int = if (mType == 1) {
        when {
            position == 0 -> ITEM_TYPE_BANNER
            // Null or empty attachments are caught here first, so the !! calls in the later
            // branches only run on a non-null list.
            mData[position].attachments == null || mData[position].attachments!!.size == 0 -> ITEM_TYPE_NEWS_NO_PIC
            mData[position].attachments?.size == 1 -> ITEM_TYPE_NEWS_ONE_PIC
            mData[position].attachments!!.size > 1 -> ITEM_TYPE_NEWS_MORE_PIC
            else -> ITEM_TYPE_NEWS_NO_PIC
        }
    } else {
        when {
            mData[position].attachments?.size == 1 -> ITEM_TYPE_NEWS_ONE_PIC
            mData[position].attachments != null && mData[position].attachments!!.size >= 2 -> ITEM_TYPE_NEWS_MORE_PIC
            else -> ITEM_TYPE_NEWS_NO_PIC
        }
    }


    override fun getItemCount(): Int = if (mData.isEmpty()) 0 else mData.size

    /**
     * Works out the view type again from position instead of reading it from the holder, so it
     * matches the layout onCreateViewHolder inflated as long as mData has not changed in between.
     */
    fun bindData(holder: ViewHolder, data: NewsBean, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            ITEM_TYPE_BANNER -> {
                val bannerItemData = data.banners
                val bannerFeedList = ArrayList<String>()
                val bannerTitleList = ArrayList<String>()
                // With no scheduler the Observable emits synchronously, so both lists are filled
                // before setData below; null names become empty strings so the titles list stays
                // the same length as the URL list.
                Observable.fromIterable(bannerItemData ?: ArrayList())
                        .subscribe { t ->
                            bannerFeedList.add(t.url)
                            bannerTitleList.add(t.name ?: "")
                        }
                val banner = holder.getView(R.id.banner) as BGABanner
                // Auto-play runs only with more than one page; for example, a single URL gives a
                // static banner.
                banner.setAutoPlayAble(bannerFeedList.size > 1)
                banner.setData(bannerFeedList, bannerTitleList)
                banner.setAdapter(BGABanner.Adapter<ImageView, String> { _, itemView, model, _ ->
                    if (!model.isNullOrBlank())
                        GlideUtils.load(mContext, model, itemView)
                })
                (holder.getView(R.id.banner) as BGABanner).setDelegate(BGABanner.Delegate<View, Any> { _, _, _, po ->
                    val t = bannerItemData!![po]
                    // Banner page po maps back to the same index in bannerItemData; a page without
                    // both a name and a link opens nothing.
                    if (t.name != null && t.link != null)
                        NewsDetailActivity.stratInstance(mContext, t.name!!, t.link!!)

                })
            }
            ITEM_TYPE_NEWS_NO_PIC -> {
                data.title?.let {
                    holder.setText(R.id.tv_no_img_title, it)
                }
                data.source?.let {
                    holder.setText(R.id.tv_source, it)
                }
                // The detail screen needs both title and ID; if either is null the tap does
                // nothing.
                holder.itemView.setOnClickListener({
                    data.title?.let { t ->
                        data.ID?.let { i ->
                            NewsDetailActivity.stratInstance(mContext, t, i)
                        }
                    }
                })
            }
            ITEM_TYPE_NEWS_ONE_PIC -> {
                data.title?.let { holder.setText(R.id.iv_one_picture_title, it) }
                data.attachments?.let {
                    // This type means exactly one attachment, so index 0 exists; the image loads
                    // only when that entry and its path are non-null.
                    it[0]?.let {
                        it.path?.let {
                            GlideUtils.load(mContext, data.attachments!![0]!!.path, holder.getView(R.id.iv_one_picture) as ImageView)
                        }
                    }
                }
                data.source?.let { holder.setText(R.id.tv_source, it) }
                holder.itemView.setOnClickListener({
                    data.title?.let { t ->
                        data.ID?.let { i ->
                            NewsDetailActivity.stratInstance(mContext, t, i)
                        }
                    }
                })
            }
            ITEM_TYPE_NEWS_MORE_PIC -> {
                data.title?.let {
                    holder.setText(R.id.tv_more_pictures_title, it)
                }
                data.source?.let { holder.setText(R.id.tv_source, it) }
                val gridlayout = holder.getViewGroup(R.id.ninegrid) as NineGridlayout<String>
                val imgs = ArrayList<String>()
                // Attachments with null paths are skipped, so the grid can show fewer images than
                // the item has attachments.
                data.attachments?.forEach {
                    it.path?.let {
                        imgs.add(it)
                    }
                }
                gridlayout.setImagesData(imgs)
                // The grid, each grid image and the row itself all open the same detail screen, so
                // a tap goes there wherever it lands.
                gridlayout.setOnClickListener {
                    data.title?.let { t ->
                        data.ID?.let { i ->
                            NewsDetailActivity.stratInstance(mContext, t, i)
                        }
                    }
                }
                gridlayout.setItemImageClickListener(ItemImageClickListener<String> { _, _, _, _ ->
                    data.title?.let { t ->
                        data.ID?.let { i ->
                            NewsDetailActivity.stratInstance(mContext, t, i)
                        }
                    }
                })
                holder.itemView.setOnClickListener({
                    data.title?.let { t ->
                        data.ID?.let { i ->
                            NewsDetailActivity.stratInstance(mContext, t, i)
                        }
                    }
                })
            }
        }
    }


    /**
     * Maps each view type to its layout; any unknown type falls back to the text-only row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when {
            viewType == ITEM_TYPE_BANNER -> ViewHolder(inflaterView(R.layout.item_banner, parent))
            viewType == ITEM_TYPE_NEWS_NO_PIC -> ViewHolder(inflaterView(R.layout.item_news_no_picture, parent))
            viewType == ITEM_TYPE_NEWS_ONE_PIC -> ViewHolder(inflaterView(R.layout.item_news_one_picture, parent))
            viewType == ITEM_TYPE_NEWS_MORE_PIC -> ViewHolder(inflaterView(R.layout.item_news_more_pictures, parent))
            else -> ViewHolder(inflaterView(R.layout.item_news_no_picture, parent))
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
     * still passed so the layout's params are resolved against it.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return mInflater!!.inflate(mLayoutId, parent, false)
    }


    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and bindData;
     * they only need to be distinct.
     */
    companion object {
        private const val ITEM_TYPE_BANNER = 1
        private const val ITEM_TYPE_NEWS_NO_PIC = 2
        private const val ITEM_TYPE_NEWS_ONE_PIC = 3
        private const val ITEM_TYPE_NEWS_MORE_PIC = 4
    }
}
