/*
 * Shows a list of StarBean items as a RecyclerView, giving each row one of six layouts and opening
 * a detail screen when a row is tapped. setItemData and addItemData fill mData. RecyclerView then
 * calls getItemViewType to pick a layout, onCreateViewHolder to inflate it through inflaterView,
 * and onBindViewHolder, which hands the item to bindData. bindData works out the view type again
 * and fills that layout's views. With mType 1 the first row becomes a banner carousel, and video
 * rows start their detail screen with a shared-element transition through goToVideoPlayer.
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

import cn.bingoogolapple.bgabanner.BGABanner
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.ninegrid.ItemImageClickListener
import cn.com.lorvavex.java.widget.ninegrid.NineGridlayout
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.ui.activity.StarPhotoTextDetailActivity
import cn.com.lorvavex.ui.activity.StarReadAloudDetailActivity
import cn.com.lorvavex.ui.activity.StarVideoDetailActivity

import io.reactivex.Observable

/**
 * mContext is used for inflating, image loading and starting activities; video rows cast it to
 * Activity on click, so it must be an Activity when such rows appear. mType 1 turns position 0
 * into a banner row.
 */
@Suppress("DEPRECATION")
class StarListAdapter(val mContext: Context, val mType: Int) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Set once in init and read only by inflaterView, which asserts it is non-null.
     */
    protected var mInflater: LayoutInflater? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Looks the item up by adapter position, so mData must still hold at least position + 1 items
     * when RecyclerView binds.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        bindData(holder, item, position)
    }

    /**
     * 设置新数据
     * @param itemList
     */
    fun setItemData(itemList: ArrayList<StarBean>) {
        // Clearing and notifying before adding means an empty itemList leaves the list empty
        // rather than keeping the old rows.
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * 加载更多数据
     * @param itemList
     */
    fun addItemData(itemList: ArrayList<StarBean>) {
        // Appends for paging; an empty itemList changes nothing and sends no notification. The
        // whole set is refreshed rather than just the new range.
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * The only backing store; only setItemData and addItemData change it.
     */
    private var mData = ArrayList<StarBean>()

    /**
     * Maps an item to a row type. Example with mType 1: position 0 with three resources gives
     * BANNER. Any other row with type 0 and one resource gives ONE_PIC, type 0 with four resources
     * gives MORE_PIC, type 1 gives AUDIO and type 2 gives VIDEO. Any other type gives NO_PIC.
     */
    override fun getItemViewType(position: Int): Int {
        val resources = mData[position].resources
        val size =
            if (resources != null) resources.size
            else 0
        // A null or empty resources list skips all the branches below and ends at NO_PIC, whatever
        // the type or mType; even position 0 then shows no banner.
        if (size > 0) {
            val type = mData[position].type
            // Only the first row differs in banner mode; every later row uses the same mapping as
            // the non-banner branch.
            if (mType == 1) {
                return if (position == 0) {
                    ITEM_TYPE_BANNER
                } else {
                    if (type == 0 && size == 0) {
                        ITEM_TYPE_NO_PIC
                    } else if (type == 0 && size == 1) {
                        ITEM_TYPE_ONE_PIC
                    } else if (type == 0 && size > 1) {
                        ITEM_TYPE_MORE_PIC
                    } else if (type == 1) {
                        ITEM_TYPE_AUDIO
                    } else if (type == 2) {
                        ITEM_TYPE_VIDEO
                    } else ITEM_TYPE_NO_PIC
                }
            }
            return if (type == 0 && size == 0) {
                ITEM_TYPE_NO_PIC
            } else if (type == 0 && size == 1) {
                ITEM_TYPE_ONE_PIC
            } else if (type == 0 && size > 1) {
                ITEM_TYPE_MORE_PIC
            } else if (type == 1) {
                ITEM_TYPE_AUDIO
            } else if (type == 2) {
                ITEM_TYPE_VIDEO
            } else ITEM_TYPE_NO_PIC
        }
        return ITEM_TYPE_NO_PIC
    }


    override fun getItemCount(): Int {
        return if (mData.isEmpty()) 0 else mData.size
    }

    /**
     * bindData  数据关联
     *
     * @param holder
     * @param data
     * @param position
     */
    fun bindData(holder: ViewHolder, data: StarBean, position: Int) {
        // The type is computed again from mData rather than read from the holder, so it matches
        // what onCreateViewHolder was given for this position.
        val itemViewType = getItemViewType(position)
        when(itemViewType) {
            ITEM_TYPE_BANNER -> {
                val bannerItemData = data.banners
                val bannerFeedList = ArrayList<String>()
                val bannerTitleList = ArrayList<String>()
                // With no scheduler set, fromIterable emits synchronously, so both lists are
                // filled before setData runs. A null banners list yields two empty lists, and a
                // null name becomes an empty title so both lists keep the same length.
                Observable
                    .fromIterable<StarBean.BannerBean>(bannerItemData ?: ArrayList())
                    .subscribe({ bannerBean ->
                        bannerFeedList.add(bannerBean.url)
                        bannerTitleList.add(bannerBean.name ?: "")
                    })
                val bannerHome = holder.getView<BGABanner>(R.id.banner_main_body)
                // Auto-play is switched on only when there is more than one image to cycle
                // through.
                bannerHome.setAutoPlayAble(bannerFeedList.size > 1)
                bannerHome.setData(bannerFeedList, bannerTitleList)
                bannerHome.setAdapter(object : BGABanner.Adapter<ImageView, String> {
                    override fun fillBannerItem(bga: BGABanner?,
                                                view: ImageView?,
                                                url: String?,
                                                position: Int) {
                        // Blank URLs are skipped, leaving the ImageView without a loaded image.
                        if (!url.isNullOrBlank())
                            GlideUtils.load(mContext, url, view)
                    }
                })
                bannerHome.setDelegate(object : BGABanner.Delegate<View, Any> {
                    override fun onBannerItemClick(banner: BGABanner?, itemView: View?, model: Any?, index: Int) {
                        // index refers to the carousel list, which was built in the same order as
                        // bannerItemData, so it picks the clicked banner. Types 5, 6 and 7 open
                        // the photo-text, read-aloud and video detail screens with bean.link as
                        // the id; any other type does nothing.
                        val bean = bannerItemData!![index]
                        if (bean != null) {
                            when (bean.type) {
                                5 -> {
                                    val intent = Intent(mContext, StarPhotoTextDetailActivity::class.java)
                                    intent.putExtra(Constants.BUNDLE_STAR_ID, bean.link)
                                    mContext.startActivity(intent)
                                }
                                6 -> {
                                    val intent = Intent(mContext, StarReadAloudDetailActivity::class.java)
                                    intent.putExtra(Constants.BUNDLE_STAR_ID, bean.link)
                                    mContext.startActivity(intent)
                                }
                                7 -> {
                                    val intent = Intent(mContext, StarVideoDetailActivity::class.java)
                                    intent.putExtra(Constants.BUNDLE_STAR_ID, bean.link)
                                    mContext.startActivity(intent)
                                }
                            }
                        }
                    }
                })
            }
            // Text rows open the photo-text detail with the item ID.
            ITEM_TYPE_NO_PIC -> {
                val title = data.name
                if (title != null) holder.setText(R.id.tv_no_img_title, title)
                val time = data.createTime
                // Shows only the first ten characters of createTime; a null or shorter value
                // leaves the view's existing text unchanged.
                if (time != null && time.length >= 10) {
                    val substring = time.substring(0, 10)
                    holder.setText(R.id.tv_stars_item_time, substring)
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext, StarPhotoTextDetailActivity::class.java)
                        intent.putExtra(Constants.BUNDLE_STAR_ID, data.ID)
                        mContext.startActivity(intent)
                    }
                })
            }
            ITEM_TYPE_ONE_PIC -> {
                val title = data.name
                if (title != null) holder.setText(R.id.tv_one_pic_text_title, title)
                val time = data.createTime
                if (time != null && time.length >= 10) {
                    val substring = time.substring(0, 10)
                    holder.setText(R.id.tv_stars_item_time, substring)
                }
                // Rows of this type always have at least one resource, so index 0 exists; the
                // first resource is used as the cover URL.
                if (data.resources?.get(0) != null) {
                    val coverUrl = data.resources?.get(0)
                    GlideUtils.load(mContext, coverUrl, holder.getView(R.id.iv_one_pic_cover))
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext, StarPhotoTextDetailActivity::class.java)
                        intent.putExtra(Constants.BUNDLE_STAR_ID, data.ID)
                        mContext.startActivity(intent)
                    }
                })
            }
            ITEM_TYPE_MORE_PIC -> {
                val title = data.name
                if (title != null) holder.setText(R.id.tv_picture_text_title, title)
                val time = data.createTime
                if (time != null && time.length >= 10) {
                    val substring = time.substring(0, 10)
                    holder.setText(R.id.tv_stars_item_time, substring)
                }

                // The nine-grid gets a copy of the resources as a new list; a null resources list
                // gives an empty grid.
                val gridlayout = holder.getViewGroup<NineGridlayout<String>>(R.id.nineGridlayout)

                val resources = data.resources
                val desResources = ArrayList<String>()
                if (resources != null) {
                    for (res in resources) {
                        desResources.add(res)
                    }
                }
                gridlayout.setImagesData(desResources)
                // The grid, each grid image and the whole row all open the same photo-text detail
                // for data.ID.
                gridlayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext, StarPhotoTextDetailActivity::class.java)
                        intent.putExtra(Constants.BUNDLE_STAR_ID, data.ID)
                        mContext.startActivity(intent)
                    }
                })
                gridlayout.setItemImageClickListener(object : ItemImageClickListener<String> {
                    override fun onItemImageClick(context: Context?, imageView: ImageView?, index: Int, list: MutableList<String>?) {
                        val intent = Intent(mContext, StarPhotoTextDetailActivity::class.java)
                        intent.putExtra(Constants.BUNDLE_STAR_ID, data.ID)
                        mContext.startActivity(intent)
                    }
                })

                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext, StarPhotoTextDetailActivity::class.java)
                        intent.putExtra(Constants.BUNDLE_STAR_ID, data.ID)
                        mContext.startActivity(intent)
                    }
                })
            }
            // Audio rows show the first resource as the cover and open the read-aloud detail
            // screen.
            ITEM_TYPE_AUDIO -> {
                val title = data.name
                if (title != null) holder.setText(R.id.tv_stars_item_read_aloud_title, title)
                val time = data.createTime
                if (time != null && time.length >= 10) {
                    val substring = time.substring(0, 10)
                    holder.setText(R.id.tv_stars_item_read_aloud_bottom_time, substring)
                }
                if (data.resources?.get(0) != null) {
                    val coverUrl = data.resources?.get(0)
                    GlideUtils.load(mContext, coverUrl, holder.getView(R.id.iv_stars_item_read_aloud_cover))
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext, StarReadAloudDetailActivity::class.java)
                        intent.putExtra(Constants.BUNDLE_STAR_ID, data.ID)
                        mContext.startActivity(intent)
                    }
                })
            }
            ITEM_TYPE_VIDEO -> {
                val title = data.name
                if (title != null) holder.setText(R.id.tv_star_video_title, title)
                val time = data.createTime
                if (time != null && time.length >= 10) {
                    val substring = time.substring(0, 10)
                    holder.setText(R.id.tv_star_video_bottom_time, substring)
                }
                // Only video rows show a description; a null description leaves the view as it
                // was.
                val strDes = data.description
                if (strDes != null) {
                    holder.setText(R.id.tv_star_video_description, strDes)
                }
                // The first resource serves as the video cover image.
                if (data.resources?.get(0) != null && data.resources != null) {
                    val coverUrl = data.resources?.get(0)

                    GlideUtils.load(mContext, coverUrl, holder.getView(R.id.iv_cover_feed))
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The cast fails with ClassCastException if mContext is not an Activity.
                        // The fr_stars_item_video view is the shared element that animates into
                        // the detail screen.
                        goToVideoPlayer(mContext as Activity, holder.getView(R.id.fr_stars_item_video), data.ID)
                    }
                })
            }
        }
    }

    /**
     * Turns a count into a rounded viewer label. Example: 999 gives "999人浏览", 1500 gives "1K+人浏览",
     * 25000 gives "1W+人浏览", 250000 gives "10W+人浏览" and 2000000 gives "100W+人浏览". Counts below
     * 1000, negatives included, are printed as they are.
     */
    private fun friendlyViewCount(count: Int): String? {
        if (count < 1000) return count.toString() + "人浏览"
        if (1000 <= count && 9999 >= count) {
            return "1K+人浏览"
        }
        if (10000 <= count && 99999 >= count) {
            return "1W+人浏览"
        }
        if (100000 <= count && 999999 >= count) {
            return "10W+人浏览"
        }
        return if (count > 999999) {
            "100W+人浏览"
        } else ""
    }

    /**
     * Uses the same thresholds as friendlyViewCount with a listener suffix. Example: 1200 gives
     * "1K+人听过" and 120000 gives "10W+人听过".
     */
    private fun friendlyListenCount(count: Int): String? {
        if (count < 1000) return count.toString() + "人听过"
        if (1000 <= count && 9999 >= count) {
            return "1K+人听过"
        }
        if (10000 <= count && 99999 >= count) {
            return "1W+人听过"
        }
        if (100000 <= count && 999999 >= count) {
            return "10W+人听过"
        }
        return if (count > 999999) {
            "100W+人听过"
        } else ""
    }

    /**
     * Row-type codes returned by getItemViewType and matched in onCreateViewHolder and bindData;
     * the values must stay distinct.
     */
    companion object {
        private val ITEM_TYPE_BANNER = 1
        private val ITEM_TYPE_NO_PIC = 2
        private val ITEM_TYPE_ONE_PIC = 3
        private val ITEM_TYPE_MORE_PIC = 4
        private val ITEM_TYPE_AUDIO = 5
        private val ITEM_TYPE_VIDEO = 6
    }

    /**
     * Each type code gets its own layout; an unknown code falls back to the news no-picture
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if(viewType == ITEM_TYPE_BANNER) {
            return ViewHolder(inflaterView(R.layout.item_banner, parent))
        }
        else if(viewType == ITEM_TYPE_NO_PIC) {
            return ViewHolder(inflaterView(R.layout.item_star_no_picture, parent))
        }
        else if(viewType == ITEM_TYPE_ONE_PIC) {
            return ViewHolder(inflaterView(R.layout.item_star_one_picture, parent))
        }
        else if(viewType == ITEM_TYPE_MORE_PIC) {
            return ViewHolder(inflaterView(R.layout.item_star_more_pictures, parent))
        }
        else if(viewType == ITEM_TYPE_AUDIO) {
            return ViewHolder(inflaterView(R.layout.item_star_read_aloud, parent))
        }
        else if(viewType == ITEM_TYPE_VIDEO) {
            return ViewHolder(inflaterView(R.layout.item_star_video, parent))
        }
        else {
            return ViewHolder(inflaterView(R.layout.item_news_no_picture, parent))
        }
    }

    private fun inflaterView(mLayoutId:Int, parent: ViewGroup): View {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        return mInflater?.inflate(mLayoutId, parent, false)!!
    }

    /**
     * Adds the star id and the TRANSITION flag to the intent so the detail screen knows a
     * transition was requested.
     */
    private fun goToVideoPlayer(activity: Activity, view: View, id: String) {
        val intent = Intent(activity, StarVideoDetailActivity::class.java)
        intent.putExtra(Constants.BUNDLE_STAR_ID, id)
        intent.putExtra(StarVideoDetailActivity.TRANSITION, true)
        // From Lollipop on, the given view is paired with the IMG_TRANSITION name for a
        // shared-element animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(
                            activity, Pair.create(view, StarVideoDetailActivity.IMG_TRANSITION)
                    )
            ActivityCompat.startActivity(activity, intent, options.toBundle())
        } else {
            // On older versions the screen starts plainly, with the custom enter and exit
            // animations applied right after.
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
    }
}
