/*
 * Shows a list of SubjectBean rows in a RecyclerView, each row built from the item_activities
 * layout with a name, picture, start time and banded join count. Callers fill the list with
 * setItemData, which replaces the contents, or addItemData, which appends, and each call notifies
 * the whole list as changed. RecyclerView then asks getItemCount and onCreateViewHolder, and
 * onBindViewHolder passes each row's bean to bindData, which writes the views. A listener set
 * through setOnItemClickListener reaches a row only when that row is next bound.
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
import cn.com.lorvavex.java.widget.recyclerview.MultipleType
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemClickListener
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemLongClickListener
import cn.com.lorvavex.mvp.model.bean.SubjectBean

class SubjectListAdapter(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        /**
         * The only view type: getItemViewType returns it for every position, so the type checks in
         * bindData and onCreateViewHolder always take the ITEM_TYPE branch.
         */
        private const val ITEM_TYPE = 1
    }

    protected var mInflater: LayoutInflater? = null
    /**
     * Backing list, changed in place and never reassigned, so getItemCount and the bind code
     * always read the same ArrayList.
     */
    private var mData = ArrayList<SubjectBean>()
    private var mItemLongClickListener: OnItemLongClickListener? = null
    private var mItemClickListener: OnItemClickListener? = null
    private var mTypeSupport: MultipleType<SubjectBean>? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Binds the bean at position, then attaches a click handler that passes the bean and position
     * to mItemClickListener; with no listener set, the row's earlier click handler is left as it
     * was.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindData(holder, mData[position], position)
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener {
                mItemClickListener!!.onItemClick(mData[position], position)
            }
        }
    }
     fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        mItemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        mItemLongClickListener = itemLongClickListener
    }
    /**
     * Clears and notifies before copying, so an empty itemList leaves no rows shown; items are
     * copied into mData, so later adds or removes on itemList are not seen here.
     */
    fun setItemData(itemList: ArrayList<SubjectBean>) {
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends after the current rows; an empty list changes nothing and sends no notification,
     * while a non-empty one notifies the whole list, not just the new range.
     */
    fun addItemData(itemList: ArrayList<SubjectBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }
    override fun getItemViewType(position: Int): Int {
        return ITEM_TYPE
    }
 /**
  * Equals mData.size, which is 0 for an empty list.
  */
 override fun getItemCount(): Int {
        return if (mData.isEmpty()) 0 else mData.size
    }

    /**
     * Fills the row only for ITEM_TYPE, which every position has, so each row is written on every
     * bind.
     */
    fun bindData(holder: ViewHolder, data: SubjectBean, position: Int) {
        val itemViewType = getItemViewType(position)
            if (itemViewType == ITEM_TYPE) {
                if (data != null) {
                    // Every field is set on each bind, so a reused row keeps nothing of its last
                    // item: a null name or time shows blank, a null picture the error drawable.
                    holder.setText(R.id.item_tv_activities, data.name ?: "")
                    GlideUtils.load(mContext, data.picUrl, holder.getView(R.id.item_iv_activities) as ImageView)
                    // The start time is shown with 开始 appended to it.
                    holder.setText(R.id.item_tv_activities_time, data.startTime?.let { it+"开始" } ?: "")
                    //TODO 结束时间加 结束

                    //计算参与人数样式
                    holder.setText(R.id.tv_jion_num, "")
                    // The count text was cleared just above, so a null joinCount also leaves the
                    // view blank instead of showing the previous row's count.
                    if (data.joinCount != null) {
                        var joinCount = data.joinCount
                        // Join count bands: 350 shows 350, 1500 shows 1K+, 25000 shows 1W+, and
                        // 100000 or more shows 10W+. Zero or a negative count stays blank.
                        if (joinCount != null && joinCount in 1..999) {
                            holder.setText(R.id.tv_jion_num, joinCount.toString() + "人参与")
                        } else if (joinCount != null && joinCount in 1000..9999) {
                            holder.setText(R.id.tv_jion_num, "1K+人参与")
                        } else if (joinCount != null && joinCount in 10000..99999) {
                            holder.setText(R.id.tv_jion_num, "1W+人参与")
                        } else if (joinCount!! >= 100000) {
                            holder.setText(R.id.tv_jion_num, "10W+人参与")
                        }
                    }
                }
            }

    }

    /**
     * Both branches inflate item_activities, so any view type gets the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var holder: ViewHolder?
        if (viewType == ITEM_TYPE) {
            holder = ViewHolder(inflaterView(R.layout.item_activities, parent))
        }else{
            holder = ViewHolder(inflaterView(R.layout.item_activities, parent))
        }
        return holder
    }
    /**
     * attachToRoot is false so RecyclerView adds the view itself while parent still supplies
     * layout params; mInflater is set in init, before any call can reach here.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return mInflater?.inflate(mLayoutId, parent, false)!!
    }
}
