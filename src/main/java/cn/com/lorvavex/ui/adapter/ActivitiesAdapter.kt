/*
 * Feeds a RecyclerView with ActivityBean rows, all inflated from one item layout and filled with
 * name, picture, start time, participant count and a sign-up state icon. Callers replace the list
 * with setItemData or append to it with addItemData, and each change triggers
 * notifyDataSetChanged. After that, the RecyclerView calls getItemCount, onCreateViewHolder and
 * onBindViewHolder. onBindViewHolder hands the filling to bindData and attaches any click and
 * long-click listeners registered beforehand. The adapter keeps its own list and copies the
 * caller's elements into it rather than holding the caller's list.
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
import cn.com.lorvavex.mvp.model.bean.ActivityBean

class ActivitiesAdapter(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Listeners are only read during binding, so one set after rows are bound reaches those rows
     * only when they are bound again.
     */
    private var mItemClickListener: OnItemClickListener? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null
    private var mTypeSupport: MultipleType<ActivityBean>? = null

    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return mInflater!!.inflate(mLayoutId, parent, false)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        bindData(holder, item, position)
        if (null != mItemClickListener) {
            // The lambda looks up mData by the bound position when clicked, so it reports
            // whichever item sits at that index at click time.
            holder.itemView.setOnClickListener { mItemClickListener!!.onItemClick(mData[position], position) }
        }
        if (null != mItemLongClickListener) {
            holder.itemView.setOnLongClickListener tap@ {
                // Returns the listener's result, which decides whether the long press counts as
                // handled.
                return@tap mItemLongClickListener!!.onItemLongClick(mData[position], position)
            }
        }
    }

    /**
     * 设置Item点击事件
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * 设置Item长按点击事件
     */
    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        mItemLongClickListener = itemLongClickListener
    }

    // 数据源
    private var mData: ArrayList<ActivityBean> = ArrayList()

    // 布局填充器
    private var mInflater: LayoutInflater? = LayoutInflater.from(mContext)


    /**
     * 设置数据,如果为新数据，需要调用notifyDataSetChanged更新数据
     * @param itemList data 数据源
     */
    fun setItemData(itemList: ArrayList<ActivityBean>) {
        // Clearing first means an empty itemList leaves the adapter empty rather than keeping the
        // old rows.
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    fun addItemData(itemList: ArrayList<ActivityBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    // 不同布局类型
    override fun getItemViewType(position: Int): Int {
        // Every position reports the same type, so the check in bindData always passes and
        // onCreateViewHolder always inflates item_activities.
        return ITEM_TYPE
    }

    override fun getItemCount(): Int {
        return if (mData.isEmpty()) {
            0
        } else mData.size
    }

    fun bindData(holder: ViewHolder, data: ActivityBean, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ITEM_TYPE) {
            if (data.name != null) {
                // Leading and trailing whitespace is trimmed from the name; a null name leaves the
                // text view as the recycled holder had it.
                holder.setText(R.id.item_tv_activities_name, data.name!!.trim())
            }
            if (data.picUrl != null) {
                GlideUtils.load(mContext, data.picUrl, holder.getView(R.id.item_iv_activities) as ImageView)
            }
            if (data.startTime != null) {
                holder.setText(R.id.item_tv_activities_content, data.startTime + "开始")
            }
            // Blanked before the count checks because holders are recycled: a row whose count is
            // null or not positive would otherwise show the previous item's count.
            holder.setText(R.id.tv_jion_num, "")
            if (data.joinCount != null) {
                val joinCount = data.joinCount
                // Counts are grouped for display: 850 shows "850人参与", 2500 "1K+人参与", 45000
                // "1W+人参与", 120000 "10W+人参与". A count of zero or below matches no branch and
                // keeps the count blank.
                when (joinCount) {
                    in 1..999 -> {
                        holder.setText(R.id.tv_jion_num, joinCount.toString() + "人参与")
                    }
                    in 1000..9999 -> {
                        holder.setText(R.id.tv_jion_num, "1K+人参与")
                    }
                    in 10000..99999 -> {
                        holder.setText(R.id.tv_jion_num, "1W+人参与")
                    }
                    else -> if (joinCount!! >= 100000) holder.setText(R.id.tv_jion_num, "10W+人参与")
                }
            }
            if (data.status != null) {
                val status = data.status
                // Status 1 shows the signing-up icon; any other value, or a null status, shows the
                // ended icon, which also overwrites whatever a recycled holder showed.
                if (status != null && status == 1) {
                    (holder.getView(R.id.item_iv_activities_sign_up_tip) as ImageView).setImageResource(R.drawable.icon_activities_sign_up)//报名中
                } else {
                    (holder.getView(R.id.item_iv_activities_sign_up_tip) as ImageView).setImageResource(R.drawable.icon_activities_end_sign_up)//已结束
                }
            } else {
                (holder.getView(R.id.item_iv_activities_sign_up_tip) as ImageView).setImageResource(R.drawable.icon_activities_end_sign_up)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ITEM_TYPE) {
            ViewHolder(inflaterView(R.layout.item_activities, parent))
        } else {
            ViewHolder(inflaterView(R.layout.item_activities, parent))
        }
    }

    companion object {

        /**
         * The single view type value returned for all rows.
         */
        private val ITEM_TYPE = 1

    }
}
