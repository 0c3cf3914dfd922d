/*
 * Shows a list of news items in a RecyclerView, with each row in one of three layouts: a banner
 * carousel, a text-only news row, or a news row with one picture. getItemViewType picks the layout
 * from mType, the row position and the item's picUrl. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands the item to bindData, which works out the same type again to
 * fill the views and attach click handlers. Rows come from mData, which setItemData replaces and
 * addItemData extends, each refreshing the whole list. Taps open LivingMuseumDetailActivity with a
 * title and either a banner link or the news ID.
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
import cn.com.lorvavex.java.widget.recyclerview.MultipleType
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemLongClickListener
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.mvp.model.bean.NewsListBean
import cn.com.lorvavex.ui.activity.LivingMuseumDetailActivity
import io.reactivex.Observable

class LivingMuseumListAdapter(val mContext: Context, val mType: Int) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        /**
         * View-type keys shared by getItemViewType, onCreateViewHolder and bindData; they only
         * need to differ from each other.
         */
        private val ITEM_TYPE_BANNER = 1
        private val ITEM_TYPE_NEWS_NO_PIC = 2
        private val ITEM_TYPE_NEWS_ONE_PIC = 3
    }

    /**
     * Set once in init from mContext; inflaterView throws NullPointerException if it is null.
     */
    protected var mInflater: LayoutInflater? = null
    /**
     * Adapter positions index this list directly, so the item count and every lookup depend on it.
     */
    private var mData: ArrayList<NewsBean> = ArrayList()
    private var mItemLongClickListener: OnItemLongClickListener? = null
    private var mTypeSupport: MultipleType<in NewsListBean>? = null


    init {
        this.mInflater = LayoutInflater.from(mContext)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = mData[position]
        bindData(holder, itemData,position)
    }

    /**
     * Clears and notifies before copying, so an empty input leaves the list empty; items are
     * copied into mData rather than keeping itemList itself.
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
     * Appends to the current rows; an empty input changes nothing and sends no notification.
     */
    fun addItemData(itemList: ArrayList<NewsBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Only with mType 1 does position 0 become the banner, whatever its picture. For example, with
     * mType 1, position 0 gives 1, and position 3 with a blank picUrl gives 2. With any other
     * mType, a banner is never produced.
     */
    override fun getItemViewType(position: Int): Int {
        val itemBean = mData[position]
        val item_type: Int
        val image_url = itemBean.picUrl
        if (mType == 1) {
            if (position == 0) {
                item_type = ITEM_TYPE_BANNER
            } else if (image_url.isNullOrBlank()) {
                item_type = ITEM_TYPE_NEWS_NO_PIC
            } else {
                item_type = ITEM_TYPE_NEWS_ONE_PIC
            }
        } else {
            if (image_url.isNullOrBlank()) {
                item_type = ITEM_TYPE_NEWS_NO_PIC
            } else {
                item_type = ITEM_TYPE_NEWS_ONE_PIC
            }
        }
        return item_type
    }

    override fun getItemCount(): Int {
        return if (mData.isEmpty()) 0 else mData.size
    }


    /**
     * Works out the type from position with the same rule as getItemViewType, so the branch taken
     * matches the layout that was inflated for this holder.
     */
    fun bindData(holder: ViewHolder, data: NewsBean,position:Int) {

        val itemType = getItemViewType(position)
        if (itemType == ITEM_TYPE_BANNER) {
            val bannerItemData = data.banners
            val bannerFeedList: ArrayList<String?> = ArrayList()
            val bannerTitleList: ArrayList<String> = ArrayList()
            // Without a scheduler, fromIterable emits synchronously during subscribe, so both
            // lists are full before setData. A null name becomes an empty string, so each title
            // stays paired with its URL.
            Observable.fromIterable(bannerItemData ?: ArrayList()).subscribe { item ->
                bannerFeedList.add(item.url)
                bannerTitleList.add(item.name ?:"")
            }
            (holder.getView(R.id.banner) as BGABanner).setAutoPlayAble(bannerFeedList.size > 1)
            (holder.getView(R.id.banner) as BGABanner).setData(bannerFeedList, bannerTitleList)
            (holder.getView(R.id.banner) as BGABanner).setAdapter(object : BGABanner.Adapter<ImageView, String> {
                override fun fillBannerItem(banner: BGABanner?, view: ImageView?, url: String?, position: Int) {
                    if (!url.isNullOrBlank()) {
                        GlideUtils.load(mContext, url, view)
                    }
                }
            })
            (holder.getView(R.id.banner) as BGABanner).setDelegate(object : BGABanner.Delegate<View, Any> {
                override fun onBannerItemClick(banner: BGABanner?, model: View?, data: Any?, position: Int) {
                    // The banner position indexes bannerItemData because the lists passed to
                    // setData were built from it one entry per item, in order.
                    val itemBannerBean = bannerItemData!![position]
                    val name = itemBannerBean.name
                    val linkUrl = itemBannerBean.link
                    if (name != null && linkUrl != null) {
                        LivingMuseumDetailActivity.stratInstance(mContext, name, linkUrl)
                    }
                }
            })

        } else if (itemType == ITEM_TYPE_NEWS_NO_PIC) {
            val newsTitle = data.title
            if (newsTitle != null) {
                holder.setText(R.id.tv_no_img_title, newsTitle)
            }
            val source = data.createDate
            if (source != null) {
                holder.setText(R.id.tv_source, source)
            }
            // Set again on every bind, so a recycled row opens the item it now shows; the title
            // and ID are read when the tap happens.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val newsTitle = data.title
                    val id = data.ID
                    if (newsTitle != null && id != null) {
                        LivingMuseumDetailActivity.stratInstance(mContext, newsTitle, id)
                    }
                }
            })
        } else if (itemType == ITEM_TYPE_NEWS_ONE_PIC) {
            val newsTitle = data.title
            if (newsTitle != null) {
                holder.setText(R.id.tv_img_title, newsTitle)
            }
            val imgUrl = data.picUrl
            // This branch runs only when getItemViewType found picUrl non-blank, so a URL is
            // always present here.
            GlideUtils.load(mContext, imgUrl, holder.getView(R.id.iv_img) as ImageView)
            val source = data.createDate
            if (source != null) {
                holder.setText(R.id.tv_source, source)
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val newsTitle = data.title
                    val id = data.ID
                    if (newsTitle != null && id != null) {
                        LivingMuseumDetailActivity.stratInstance(mContext, newsTitle, id)
                    }
                }
            })
        }
    }

    /**
     * An unrecognized view type falls back to the text-only layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == ITEM_TYPE_BANNER) {
            holder =  ViewHolder(inflaterView(R.layout.item_banner,parent))
        } else if (viewType == ITEM_TYPE_NEWS_NO_PIC) {
            holder = ViewHolder(inflaterView(R.layout.item_news_no_picture,parent))
        } else if (viewType == ITEM_TYPE_NEWS_ONE_PIC) {
            holder = ViewHolder(inflaterView(R.layout.item_news_one_picture, parent))
        } else {
            holder = ViewHolder(inflaterView(R.layout.item_news_no_picture, parent))
        }
        return holder
    }

    private fun inflaterView(mLayoutId: Int, parent: ViewGroup):View{
        // Passing parent with attachToRoot false gives the view its layout params while letting
        // RecyclerView attach it.
        return this.mInflater?.inflate(mLayoutId, parent, false) ?:throw NullPointerException()
    }

}
