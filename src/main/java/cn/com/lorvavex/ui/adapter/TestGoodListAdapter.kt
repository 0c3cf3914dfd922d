/*
 * Shows a list of TestGoodBean rows, each inflated from item_test_good and filled with a title,
 * summary, first attachment image and count. setItemData replaces and addItemData appends the
 * backing list, and each call notifies the whole list. getItemViewType returns
 * ITEM_TYPE_NEWS_ONE_PIC for every position, so bindData takes its one-picture branch for each
 * row. Tapping a row opens TestGoodDetailActivity through stratInstance with the bean's title,
 * content and ID, and only when all three are non-null.
 */
package cn.com.lorvavex.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.com.lorvavex.R
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemLongClickListener
import cn.com.lorvavex.mvp.model.bean.TestGoodBean
import cn.com.lorvavex.ui.activity.TestGoodDetailActivity

class TestGoodListAdapter(val mContext: Context,val mType: Int) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        private const val ITEM_TYPE_BANNER = 1 // banner

        private val ITEM_TYPE_NEWS_NO_PIC = 2 //() 新闻
        /**
         * The type getItemViewType returns for every position.
         */
        private val ITEM_TYPE_NEWS_ONE_PIC = 3

        private const val ITEM_TYPE_NEWS_MORE_PIC = 4
    }

    protected var mInflater: LayoutInflater? = null
    private var mData = ArrayList<TestGoodBean>()
    private var mItemLongClickListener: OnItemLongClickListener? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Does no click wiring itself; bindData attaches each row's click handler.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindData(holder, mData[position], position)
    }

    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        mItemLongClickListener = itemLongClickListener
    }
    /**
     * Clears and notifies first, so an empty itemList leaves no rows; otherwise the items are
     * copied in and the list is notified again.
     */
    fun setItemData(itemList: ArrayList<TestGoodBean>) {
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends to the current rows; an empty list sends no notification.
     */
    fun addItemData(itemList: ArrayList<TestGoodBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

     override fun getItemViewType(position: Int): Int {

            //TODO 新闻里没有图片的判断只有标题 有图片的
            return ITEM_TYPE_NEWS_ONE_PIC
    }

    override fun getItemCount(): Int {
        return if (mData.isEmpty()) 0 else mData.size
    }

    /**
     * Chooses fields by view type: the no-picture branch writes title and date into
     * tv_no_img_title and tv_source, the one-picture branch writes title, summary, first image and
     * count, and both attach the same click handler.
     */
    fun bindData(holder: ViewHolder, data: TestGoodBean, position: Int) {
        val itemViewType = getItemViewType(position)
            //新闻样式
        if (itemViewType == ITEM_TYPE_NEWS_NO_PIC) {
            if (data != null) {
                //标题
                data.title?.let { holder.setText(R.id.tv_no_img_title, it) }
                data.createDate?.let { holder.setText(R.id.tv_source, it) }
            }
            // The handler uses the bean captured at bind time, so it opens the item this row was
            // last bound to; the !! calls follow the non-null checks in the same condition.
            holder.itemView.setOnClickListener {
                if (data.title!=null&&data.content!=null&&data.ID!=null){
                    TestGoodDetailActivity.stratInstance(mContext,data.title!!,data.content!!,data.ID!!)
                }
            }

        }else if (itemViewType == ITEM_TYPE_NEWS_ONE_PIC){
            if (data != null) {
                //标题
                data.title?.let { holder.setText(R.id.tv_big_img_title, it) }
                //摘要
                data.summary?.let { holder.setText(R.id.tv_big_img_content, it) }
                // Only the first attachment is shown; a null or empty list, a null first entry or
                // a null path skips the Glide call.
                if (data.attachments!=null && data.attachments!!.isNotEmpty()){
                    if (data.attachments!![0]!=null && data.attachments!![0]!!.path!=null)
                    GlideUtils.load(mContext, data.attachments!![0]!!.path, holder.getView(R.id.iv_big_pic) as ImageView)
                }

                // Written on every bind through toString, unlike title and summary, which are
                // written only when non-null.
                holder.setText(R.id.tv_count, data.count.toString())
            }

            holder.itemView.setOnClickListener {
                if (data.title!=null&&data.content!=null&&data.ID!=null){
                    TestGoodDetailActivity.stratInstance(mContext,data.title!!,data.content!!,data.ID!!)
                }
            }
        }

    }

    /**
     * Ignores viewType and always inflates item_test_good, so both news branches in bindData work
     * on the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(inflaterView(R.layout.item_test_good, parent))
    }
    /**
     * attachToRoot is false so RecyclerView adds the view itself; mInflater is set in init, before
     * any call can reach here.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return mInflater?.inflate(mLayoutId, parent, false)!!
    }
}
