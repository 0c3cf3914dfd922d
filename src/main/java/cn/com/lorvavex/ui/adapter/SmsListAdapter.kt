/*
 * A RecyclerView adapter that lists SMS rows and lets each row be either sent or selected for
 * deletion. The adapter owns its row list: setItemData replaces it and addItemData appends to it.
 * changeType puts every row into send mode (0) or delete mode (2), and bindData shows the matching
 * control for each row. Checkbox taps write each row's check flag. isCheckSms, getCheckSmsId and
 * deleteSms then read that flag, so they reflect whatever was ticked since the last changeType.
 */
package cn.com.lorvavex.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout

import cn.com.lorvavex.R
import cn.com.lorvavex.java.widget.recyclerview.MultipleType
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemSendSmsListener
import cn.com.lorvavex.mvp.model.bean.SmsBean
import cn.com.lorvavex.mvp.model.bean.StarBean

class SmsListAdapter(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {

    private var mItemSendSmsListener: OnItemSendSmsListener? = null
    fun setOnItemClickListener(itemSendSmsListener: OnItemSendSmsListener) {
        mItemSendSmsListener = itemSendSmsListener
    }

    private var mTypeSupport: MultipleType<in StarBean>? = null

    private var mData: ArrayList<SmsBean> = arrayListOf()

    /**
     * These are the operation codes that bindData and changeType compare against. A row whose
     * operation matches neither code keeps whatever visibility its send and check frames already
     * had.
     */
    var mSendType: Int = 0//发送为0
    var mDeleteType: Int = 2//删除为2

    protected var mInflater: LayoutInflater? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var data = mData[position]
        bindData(holder, data, position)
    }


    // 返回布局的视图类型
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * The list is cleared and notified even when itemList is empty, so passing an empty list
     * empties the screen. The rows are copied into the adapter's own list, not kept by reference.
     */
    fun setItemData(itemList: ArrayList<SmsBean>) {
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    fun addItemData(itemList: ArrayList<SmsBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * 切换发送和删除模式
     */
    fun changeType(type: Int) {
        if (type == mSendType) {
            if (mData.size > 0) {
                for (data in mData) {
                    data.operation = mSendType
                    data.check = false
                }
                notifyDataSetChanged()
            }
        } else if (type == mDeleteType) {
            if (mData.size > 0) {
                for (data in mData) {
                    data.operation = mDeleteType
                    data.check = false
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * 是否有选中
     */
    fun isCheckSms(): Boolean {
        var isCheck = false
        if (mData.size > 0) {
            for (data in mData) {
                if (data.check) {
                    isCheck = true
                    break
                }
            }
        }
        return isCheck
    }

    /**
     * 获取选中短信id
     */
    fun getCheckSmsId(): ArrayList<String> {
        var list: ArrayList<String> = arrayListOf()
        if (mData.size > 0) {
            for (data in mData) {
                if (data.check) {
                    list.add(data.ID)
                }
            }
        }
        return list
    }

    /**
     * 删除选中短信
     */
    fun deleteSms() {
        if (mData.size > 0) {
            var temp: ArrayList<SmsBean> = arrayListOf()
            for (data in mData) {
                if (!data.check) {
                    temp.add(data)
                }
            }
            mData = temp
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        if (mData.isEmpty()) {
            return 0
        }
        return mData.size
    }

    /**
     * When type or content is null, setText is skipped, so a recycled view keeps the text it last
     * showed.
     */
    fun bindData(holder: ViewHolder, data: SmsBean, position: Int) {

        data.type?.let {
            holder.setText(R.id.tv_sms_name, data.type!!)
        }
        data.content?.let {
            holder.setText(R.id.tv_sms_content, data.content!!)
        }
        when {
            data.operation == mSendType -> {
                holder.getView<FrameLayout>(R.id.fr_sms_send).visibility = View.VISIBLE;
                holder.getView<FrameLayout>(R.id.fr_sms_check).visibility = View.GONE;
            }
            data.operation == mDeleteType -> {
                holder.getView<FrameLayout>(R.id.fr_sms_send).visibility = View.GONE;
                holder.getView<FrameLayout>(R.id.fr_sms_check).visibility = View.VISIBLE;
            }
        }
        // The old listener is removed first. Otherwise setting isChecked on a recycled box would
        // fire the previous row's listener and overwrite that row's check.
        holder. getView<CheckBox>(R.id.cb_sms_select).setOnCheckedChangeListener(null)
        holder. getView<CheckBox>(R.id.cb_sms_select).isChecked = data.check
        // Later taps on the box are copied into this row's data.check, which getCheckSmsId and
        // deleteSms read.
        holder. getView<CheckBox>(R.id.cb_sms_select).setOnCheckedChangeListener{ _, isChecked ->
            data.check  = isChecked
        }
        // The click listener is attached only if a listener was registered before binding. It
        // looks the row up by the position that was bound.
        if (mItemSendSmsListener != null) {
            holder. getView<FrameLayout>(R.id.fr_sms_send).setOnClickListener {
                mItemSendSmsListener!!.onItemSendSms(mData[position], position)
            }
        }

    }


    /**
     * Every row uses this one layout, because getItemViewType always returns 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflaterView(R.layout.item_emergency_sms, parent))
    }

    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        // attachToRoot is false because RecyclerView attaches the view itself. The parent is
        // passed only so the layout params can be resolved.
        return mInflater!!.inflate(mLayoutId, parent, false);
    }

}
