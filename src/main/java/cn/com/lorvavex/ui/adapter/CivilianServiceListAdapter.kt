/*
 * Displays a list of NewsBean items in a RecyclerView using four row layouts: a banner carousel, a
 * news row with no picture, one with a single picture, and one with a nine-grid of pictures.
 * getItemViewType picks the layout from mType and the attachment count, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder hands each row to bindData, which works out the
 * type again, fills the views and sets tap handlers that open CivilianServiceDetailActivity. Rows
 * come from mData, which setItemData replaces and addItemData extends, each followed by a full
 * notifyDataSetChanged.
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
import cn.com.lorvavex.api.UriConstant
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.ninegrid.NineGridlayout
import cn.com.lorvavex.java.widget.recyclerview.MultipleType
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemLongClickListener
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.mvp.model.bean.NewsListBean
import cn.com.lorvavex.ui.activity.CivilianServiceDetailActivity

import io.reactivex.Observable

/**
 * When mType is 1, the row at position 0 shows a banner carousel built from that item's banners
 * field. Any other mType value gives a plain list with no banner.
 */
class CivilianServiceListAdapter(val mContext: Context, val mType: Int) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * 自定义的 item 长按事件监听器
     */
    private var mItemLongClickListener: OnItemLongClickListener? = null
    private var mTypeSupport: MultipleType<in NewsListBean>? = null
    /**
     * Adapter positions index straight into this list, so getItemViewType and bindData both read
     * mData[position].
     */
    private var mData: ArrayList<NewsBean> = ArrayList()

    /**
     * Set once in init from mContext and used only by inflaterView.
     */
    protected var mInflater: LayoutInflater?

    companion object {
        // These view type ids are returned by getItemViewType and matched in both
        // onCreateViewHolder and bindData, so the three places must stay in step.
        private val ITEM_TYPE_BANNER = 1
        private val ITEM_TYPE_NEWS_NO_PIC = 2
        private val ITEM_TYPE_NEWS_ONE_PIC = 3
        private val ITEM_TYPE_NEWS_MORE_PIC = 4
    }

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemBean = mData[position]
        bindData(holder, itemBean, position)
    }

    /**
     * Clears and notifies first, so an empty itemList leaves the list empty. A non-empty list is
     * then copied in and notified a second time.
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
     * An empty itemList is ignored. Otherwise the items are appended and the whole list is
     * refreshed, not just the inserted range.
     */
    fun addItemData(itemList: ArrayList<NewsBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Example: with mType 1, position 0 is a banner whatever its attachments are, and position 3
     * with 2 attachments is MORE_PIC. With any other mType, 1 attachment gives ONE_PIC and 0 gives
     * NO_PIC.
     */
    override fun getItemViewType(position: Int): Int {
        val selectItem = mData[position]
        // Null attachments count as 0, so such rows use the no-picture layout.
        val num = if (selectItem.attachments == null) 0 else selectItem.attachments!!.size

        if (mType == 1) {
            //轮播图
            return if (position == 0) {
                //首条位置显示轮播图
                ITEM_TYPE_BANNER
            } else {
                //后续非首条数据显示列表
                if (num == 0) {
                    ITEM_TYPE_NEWS_NO_PIC
                } else if (num == 1) {
                    ITEM_TYPE_NEWS_ONE_PIC
                } else if (num > 1) {
                    ITEM_TYPE_NEWS_MORE_PIC
                } else {
                    ITEM_TYPE_NEWS_NO_PIC
                }
            }
        } else {
            //列表
            return if (num == 1) {
                ITEM_TYPE_NEWS_ONE_PIC
            } else if (num >= 2) {
                ITEM_TYPE_NEWS_MORE_PIC
            } else {
                ITEM_TYPE_NEWS_NO_PIC
            }

        }

    }

    override fun getItemCount(): Int {
        return if (mData.isEmpty()) 0 else mData.size
    }

    /**
     * The view type is derived again from position, so position must be the same index that data
     * was read from.
     */
    fun bindData(holder: ViewHolder, data: NewsBean, position: Int) {
        val viewType = getItemViewType(position)
        val bannerItemData = data.banners
        val bannerFeedList = ArrayList<String>()//图片资源
        val bannerTitleList = ArrayList<String>()//标题
        // fromIterable with no scheduler calls subscribe on this thread, so both lists are
        // complete before the banner is set up. Null banners give empty lists, and a null name
        // becomes an empty title.
        if (viewType == ITEM_TYPE_BANNER) {
            //逐条添加轮播图地址和标题
            Observable.fromIterable(bannerItemData ?: ArrayList())
                    .subscribe { bannerBean ->
                        bannerFeedList.add(bannerBean.url)
                        bannerTitleList.add(bannerBean.name ?: "")
                    }
            //轮播图
            (holder.getView(R.id.banner_guide_content) as BGABanner).setAutoPlayAble(bannerFeedList.size > 1)
            (holder.getView(R.id.banner_guide_content) as BGABanner).setData(bannerFeedList, bannerTitleList)
            (holder.getView(R.id.banner_guide_content) as BGABanner)
                    .setAdapter(fun(banner: BGABanner?, view: ImageView?, feedImageUrl: String?, position: Int) {
                        if (!feedImageUrl.isNullOrBlank()) {
                            // Banner paths are joined to BASE_HTTP_IP. A null or blank path leaves
                            // that page's image unloaded.
                            val imageUrl = UriConstant.BASE_HTTP_IP + feedImageUrl
                            GlideUtils.load(mContext, imageUrl, view)
                        }

                    })
            (holder.getView(R.id.banner_guide_content) as BGABanner)
                    .setDelegate(fun(banner: BGABanner?, view: View?, model: Any?, idx: Int) {//轮播图点击事件
                        // idx is the clicked page, which lines up with bannerItemData because both
                        // lists were filled from it in order. This handler passes the banner's
                        // link as the third argument, while the list rows pass the news ID.
                        val bannerData = bannerItemData!![idx]
                        val mNewsTitle: String? = bannerData.name
                        val mNewsLink: String? = bannerData.link
                        if (mNewsTitle != null && mNewsLink != null) {
                            CivilianServiceDetailActivity.stratInstance(mContext, mNewsTitle,mNewsLink)
                        }
                    })
        } else if (viewType == ITEM_TYPE_NEWS_NO_PIC) {
            //布局1：无图时
            data.title?.let { holder.setText(R.id.tv_no_img_title, it) }//标题
            data.source?.let { holder.setText(R.id.tv_source, it) }//新闻来源
            data.createDate?.let { holder.setText(R.id.tv_comment, it) }//新闻发布时间

            // Opens the detail screen with the title and ID. If either one is null, the tap does
            // nothing.
            holder.itemView.setOnClickListener {
                val mNewsId: String? = data.ID
                val mNewsTitle: String? = data.title
                if (mNewsTitle != null && mNewsId != null) {
                    CivilianServiceDetailActivity.stratInstance(mContext, mNewsTitle,mNewsId)
                }
            }
        } else if (viewType == ITEM_TYPE_NEWS_ONE_PIC) {
            //布局2：1图时
            data.title?.let { holder.setText(R.id.tv_one_img_title, it) }//标题
            // Only the first attachment is shown. Its path is passed to Glide as it is, without
            // the BASE_HTTP_IP prefix the banner adds.
            if (data.attachments != null && data.attachments!![0].path != null) {
                val imgurl: String? = data.attachments!![0].path
                GlideUtils.load(mContext, imgurl, holder.getView(R.id.iv_one_img) as ImageView)
            }
            data.source?.let { holder.setText(R.id.tv_source, it) }//新闻来源
            data.createDate?.let { holder.setText(R.id.tv_comment, it) }//新闻发布时间
            holder.itemView.setOnClickListener {
                val mNewsId: String? = data.ID
                val mNewsTitle: String? = data.title
                if (mNewsTitle != null && mNewsId != null) {
                    CivilianServiceDetailActivity.stratInstance(mContext, mNewsTitle,mNewsId)
                }
            }
        } else if (viewType == ITEM_TYPE_NEWS_MORE_PIC) {
            //布局3：多图时
            data.title?.let { holder.setText(R.id.tv_more_img_title, it) }//标题
            data.source?.let { holder.setText(R.id.tv_source, it) }//新闻来源
            data.createDate?.let { holder.setText(R.id.tv_comment, it) }//新闻发布时间
            // Unchecked cast: the grid is treated as holding plain String paths, which matches the
            // imgArray passed in below.
            val ngl = holder.getViewGroup(R.id.nineGrideView) as NineGridlayout<String>
            val array = data.attachments

            //九宫格
            var imgArray = ArrayList<String>()
            //取出各附件的图片路径组装九宫格数据
            array?.let {
                // Attachments with a null path are skipped, so the grid can hold fewer images than
                // there are attachments. For example, 3 attachments with one null path give 2
                // images.
                for (img in array) {
                    img.path?.let {
                        imgArray.add(img.path!!)
                    }
                }
            }

            ngl.setImagesData(imgArray)
            // A tap on the grid background, on a single grid image, or on the row itself all open
            // the same detail screen with the same title and ID.
            ngl.setOnClickListener {
                //点击 item
                val mNewsId: String? = data.ID
                val mNewsTitle: String? = data.title
                if (mNewsTitle != null && mNewsId != null) {
                    CivilianServiceDetailActivity.stratInstance(mContext, mNewsTitle,mNewsId)
                }
            }
            ngl.setItemImageClickListener(fun(context: Context?, imageView: ImageView?, index: Int, lists: List<String>?) {//九宫格点击事件
                val mNewsId: String? = data.ID
                val mNewsTitle: String? = data.title
                if (mNewsTitle != null && mNewsId != null) {
                    CivilianServiceDetailActivity.stratInstance(mContext, mNewsTitle,mNewsId)
                }
            })

            holder.itemView.setOnClickListener {
                val mNewsId: String? = data.ID
                val mNewsTitle: String? = data.title
                if (mNewsTitle != null && mNewsId != null) {
                    CivilianServiceDetailActivity.stratInstance(mContext, mNewsTitle,mNewsId)
                }
            }
        }
    }

    /**
     * Any view type not listed here falls back to the no-picture layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == ITEM_TYPE_BANNER) {
            return ViewHolder(inflaterView(R.layout.item_banner, parent))
        } else if (viewType == ITEM_TYPE_NEWS_NO_PIC) {
            return ViewHolder(inflaterView(R.layout.item_news_no_picture, parent))
        } else if (viewType == ITEM_TYPE_NEWS_ONE_PIC) {
            return ViewHolder((inflaterView(R.layout.item_news_one_picture, parent)))
        } else if (viewType == ITEM_TYPE_NEWS_MORE_PIC) {
            return ViewHolder((inflaterView(R.layout.item_news_more_pictures, parent)))
        }
        return ViewHolder((inflaterView(R.layout.item_news_no_picture, parent)))
    }

    /**
     * attachToRoot is false so that RecyclerView attaches the row itself. The !! throws if
     * mInflater is null.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return mInflater?.inflate(mLayoutId, parent, false)!!
    }
}
