/*
 * Shows TravelBean rows in the item_activities layout with a name, picture, start time, banded
 * join count and sign-up status icon. setItemData replaces and addItemData appends the backing
 * list, and each call notifies the whole list. onBindViewHolder hands each row's bean to bindData,
 * then attaches click and long-click handlers that pass the bean and its position to whichever
 * listeners were set before that row was bound. getItemViewType returns ITEM_TYPE for every
 * position, so one layout and one bind path serve all rows.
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
import cn.com.lorvavex.mvp.model.bean.TravelBean

class TravelListAdapter(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        /**
         * The only view type, returned by getItemViewType for every position.
         */
        private const val ITEM_TYPE = 1
    }

    protected var mInflater: LayoutInflater? = null
    /**
     * Backing list, changed in place and never reassigned, so getItemCount and the bind code
     * always read the same ArrayList.
     */
    private var mData = ArrayList<TravelBean>()
    private var mItemLongClickListener: OnItemLongClickListener? = null
    private var mItemClickListener: OnItemClickListener? = null
    private var mTypeSupport: MultipleType<TravelBean>? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Listeners are attached on each bind, so one set after rows are shown reaches those rows only
     * once they are bound again, such as after setItemData notifies.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindData(holder, mData[position], position)
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener {
                mItemClickListener!!.onItemClick(mData[position], position)
            }

        }
        // 设置ItemView的长按事件
        if (mItemLongClickListener != null) {
            // The lambda returns onItemLongClick's result, which tells Android whether the long
            // press was consumed.
            holder.itemView.setOnLongClickListener {
                mItemLongClickListener!!.onItemLongClick(mData[position], position)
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
     * Clears and notifies first, so an empty itemList leaves no rows; otherwise the items are
     * copied in and the list is notified again.
     */
    fun setItemData(itemList: ArrayList<TravelBean>) {
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends to the current rows; an empty list changes nothing and sends no notification.
     */
    fun addItemData(itemList: ArrayList<TravelBean>) {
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
     * Name, picture and start time are written only when non-null, so a null field leaves that
     * view as it was, while the join count is cleared and the status icon set on every bind.
     */
    fun bindData(holder: ViewHolder, data: TravelBean, position: Int) {
        val itemViewType = getItemViewType(position)
            if (itemViewType == ITEM_TYPE) {
                    data.name?.let { holder.setText(R.id.item_tv_activities, it) }

                    data.picUrl?.let {
                        GlideUtils.load(mContext, it, holder.getView(R.id.item_iv_activities) as ImageView)
                    }
                    // A non-null start time is shown with 开始 appended to it.
                    data.startTime?.let { holder.setText(R.id.item_tv_activities_time, it+"开始") }



                    //计算参与人数样式
                    holder.setText(R.id.tv_jion_num, "")
                    // The count text was cleared just above, so a null joinCount leaves the view
                    // blank.
                    if (data.joinCount != null) {
                        var joinCount = data.joinCount
                        // Join count bands: 350 shows 350, 1500 shows 1K+, 25000 shows 1W+, and
                        // 100000 or more shows 10W+. Zero or a negative count keeps the count blank.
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
                    //设置进行中报名状态
                    if (data.status != null && data.status==1) {
                        (holder.getView(R.id.item_iv_activities_sign_up_tip) as ImageView).setImageResource(R.drawable.icon_activities_sign_up)

                    } else {
                        (holder.getView(R.id.item_iv_activities_sign_up_tip) as ImageView).setImageResource(R.drawable.icon_activities_end_sign_up)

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
