/*
 * Feeds a RecyclerView with shop items in two layouts. Position 0 is a banner slider built from
 * that item's banners, and every later position is a single-picture row. Callers fill mData
 * through setItemData or addItemData; getItemViewType picks the type from position alone,
 * onCreateViewHolder inflates the matching layout and bindData fills it. Banner pages open
 * NewsDetailActivity with a name and link, and rows open it with a title and ID.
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
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.mvp.model.bean.ShopBean
import cn.com.lorvavex.ui.activity.NewsDetailActivity

import io.reactivex.Observable

class ShopListAdapter(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {
    protected var mInflater: LayoutInflater? = null
    private val mData = ArrayList<ShopBean>()

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindData(holder, mData[position], position)
    }

    /**
     * Replaces the list, notifying once after clearing and again after adding, so an empty
     * itemList shows an empty list.
     */
    fun setItemData(itemList: ArrayList<ShopBean>) {
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends items after the current ones; an empty list triggers no redraw.
     */
    fun addItemData(itemList: ArrayList<ShopBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Only position matters: the first item becomes the header even if it has a title or
     * attachments. For example, position 0 gives ITEM_TYPE_HEAD and position 5 gives
     * ITEM_TYPE_CHILD.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) ITEM_TYPE_HEAD else ITEM_TYPE_CHILD


    override fun getItemCount(): Int = if (mData.isEmpty()) 0 else mData.size

    fun bindData(holder: ViewHolder, data: ShopBean, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            ITEM_TYPE_HEAD -> {
                val bannerItemData = data.banners
                val bannerFeedList = java.util.ArrayList<String>()
                val bannerTitleList = java.util.ArrayList<String>()
                // Emits synchronously, so both lists are filled before setData; empty titles keep
                // the two lists the same length.
                Observable.fromIterable(bannerItemData ?: ArrayList())
                        .subscribe { t ->
                            bannerFeedList.add(t.url)
                            bannerTitleList.add(t.name ?: "")
                        }
                val banner = holder.getView(R.id.banner) as BGABanner
                // A banner with a single page does not auto-play.
                banner.setAutoPlayAble(bannerFeedList.size > 1)
                banner.setData(bannerFeedList, bannerTitleList)
                banner.setAdapter(BGABanner.Adapter<ImageView, String> { _, itemView, model, _ ->
                    if (!model.isNullOrBlank())
                        GlideUtils.load(mContext, model, itemView)
                })
                (holder.getView(R.id.banner) as BGABanner).setDelegate(BGABanner.Delegate<View, Any> { _, _, _, po ->
                    val t = bannerItemData!![po]
                    // Page index po maps back into bannerItemData; without both a name and a link
                    // the tap does nothing.
                    if (t.name != null && t.link != null)
                        NewsDetailActivity.stratInstance(mContext, t.name!!, t.link!!)

                })
            }
            ITEM_TYPE_CHILD -> {
                data.title?.let { holder.setText(R.id.iv_one_picture_title, it) }
                // Null attachments count as none. The image loads only when the first attachment
                // and its path are both non-null.
                if (data.attachments.orEmpty().size > 0)
                    data.attachments?.let {
                        it[0]?.let {
                            it.path?.let {
                                GlideUtils.load(mContext, data.attachments?.get(0)!!.path, holder.getView(R.id.iv_one_picture) as ImageView)
                            }
                        }
                    }
                data.source?.let { holder.setText(R.id.tv_source, it) }
                // Opening the detail screen needs both title and ID; otherwise the tap is ignored.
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
     * Unknown types fall back to the single-picture layout, the same one ITEM_TYPE_CHILD uses.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when {
            viewType == ITEM_TYPE_HEAD -> ViewHolder(inflaterView(R.layout.item_banner, parent))
            viewType == ITEM_TYPE_CHILD -> ViewHolder(inflaterView(R.layout.item_news_one_picture, parent))
            else -> ViewHolder(inflaterView(R.layout.item_news_one_picture, parent))
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row to the parent itself.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return mInflater!!.inflate(mLayoutId, parent, false)
    }


    /**
     * Type ids shared by getItemViewType, onCreateViewHolder and bindData; they only need to be
     * distinct.
     */
    companion object {
        private const val ITEM_TYPE_HEAD = 1
        private const val ITEM_TYPE_CHILD = 2
    }
}
