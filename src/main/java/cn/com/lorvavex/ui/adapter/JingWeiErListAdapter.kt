/*
 * Lists JingWeiErBean entries with the item_activities layout, filling in title, picture and
 * creation date and hiding the join-count text and sign-up tip that the layout also carries. The
 * caller fills the list through setItemData or addItemData and may register click and long-click
 * listeners. onBindViewHolder attaches these to each row's itemView, and they receive the bean at
 * the bound position. Every position reports the single view type ITEM_TYPE, so bindData's type
 * check always passes and both branches of onCreateViewHolder inflate the same layout.
 */
package cn.com.lorvavex.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.com.lorvavex.R
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.recyclerview.MultipleType
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemClickListener
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemLongClickListener
import cn.com.lorvavex.mvp.model.bean.JingWeiErBean

class JingWeiErListAdapter(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {
    private var mTypeSupport: MultipleType<in JingWeiErBean>? = null
    companion object {
        private val ITEM_TYPE = 1
    }
    private var mInflater: LayoutInflater? = LayoutInflater.from(mContext)
    private var mData = ArrayList<JingWeiErBean>()
    private var mItemClickListener: OnItemClickListener? = null//子条目点击事件
    private var mItemLongClickListener: OnItemLongClickListener? = null//子条目长点击事件

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        bindData(holder, item, position)
        // Handlers are attached only if a listener is set before binding; rows bound before that
        // get no handler until they are bound again.
        if(mItemClickListener!=null){
            holder.itemView.setOnClickListener { v -> mItemClickListener!!.onItemClick(mData[position],position) }
        }
        if(mItemLongClickListener!=null){
            // The Boolean returned by the listener decides whether the long press is consumed.
            holder.itemView.setOnLongClickListener { mItemLongClickListener!!.onItemLongClick(mData[position],position) }
        }
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.mItemClickListener = itemClickListener
    }
    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener
    }


    /**
     * Replaces the current entries. An empty list clears them.
     */
    fun setItemData(itemList: ArrayList<JingWeiErBean>) {
        // Notifies once after clearing and a second time after refilling when the list is
        // non-empty.
        this.mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            this.mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }
    fun addItemData(itemList: ArrayList<JingWeiErBean>) {
        if (itemList.size > 0) {
            this.mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_TYPE
    }

    override fun getItemCount(): Int {
        // Gives the same result as mData.size, since an empty list also yields 0.
        return if (mData.isEmpty()) {
            0
        } else {
            mData.size
        }
    }

    fun bindData(holder: ViewHolder, data: JingWeiErBean, position: Int) {
        val type = getItemViewType(position)
        if (type == ITEM_TYPE) {
            // Null fields are skipped rather than cleared, so a recycled row can still show the
            // previous bean's title, picture or date; the title is trimmed of surrounding
            // whitespace before display.
            if(data.title!=null ) {
                holder.setText(R.id.item_tv_activities_title, data.title!!.trim())
            }
            if(data.picUrl!=null) {
                GlideUtils.load(mContext, data.picUrl, holder.getView(R.id.item_iv_activities) as ImageView)
            }
            if(data.createDate!=null) {
                holder.setText(R.id.tv_time, data.createDate!!)
            }
            (holder.getView(R.id.tv_jion_num) as TextView).visibility=View.GONE
            (holder.getView(R.id.item_iv_activities_sign_up_tip) as ImageView).visibility=View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if(viewType == ITEM_TYPE)
        return ViewHolder(inflaterView(R.layout.item_activities, parent))
        else
            return ViewHolder(inflaterView(R.layout.item_activities, parent))
    }

    /**
     * Throws NullPointerException if mInflater is null.
     */
    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        return (mInflater?.inflate(mLayoutId, parent, false)) ?: throw NullPointerException()
    }



}
