/*
 * Shows a list of ContactBean rows, each inflated from item_emergency_sms, and switches every row
 * between a send mode and a select-for-delete mode. The caller loads rows with setItemData or
 * addItemData and flips the mode with changeType. It then calls isCheckSms and deleteSms, which
 * read and remove the rows whose check flag was set through each row's CheckBox. The beans in
 * mData are shared state: bindData writes the checkbox state straight back into them, so a
 * selection survives scrolling and rebinding. A tap on the send frame goes to the listener given
 * to setOnItemClickListener, together with the bean and its position.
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
import cn.com.lorvavex.java.widget.recyclerview.ViewHolder
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemSendSmsListener
import cn.com.lorvavex.mvp.model.bean.ContactBean

class ContactListAdapter(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {
    protected var mInflater: LayoutInflater? = LayoutInflater.from(mContext)
    private var mData = ArrayList<ContactBean>()
    private var mItemSendSmsListener: OnItemSendSmsListener? = null

    /**
     * Mode codes compared with ContactBean.type; for a type matching neither code, bindData leaves
     * both frames' visibility as it was.
     */
    var mSendType = 0;
    var mDeleteType = 2;
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        bindData(holder, item, position)
    }

    fun setOnItemClickListener(itemSendSmsListener: OnItemSendSmsListener) {
        this.mItemSendSmsListener = itemSendSmsListener
    }

    /**
     * Clears before refilling, so an empty list leaves the adapter empty; the first notify runs
     * even when nothing is added afterwards.
     */
    fun setItemData(itemList: ArrayList<ContactBean>) {
        this.mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0) {
            this.mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }


    fun addItemData(itemList: ArrayList<ContactBean>) {
        if (itemList.size > 0) {
            this.mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * A type equal to neither code does nothing; switching to either mode resets every check flag,
     * so any selection is dropped.
     */
    fun changeType(type: Int) {
        if (type == mSendType) {
            if (this.mData != null && this.mData.size > 0) {
                for (s in this.mData) {
                    s.type=mSendType
                    s.check=false
                }
                notifyDataSetChanged()
            }
        } else if (type == mDeleteType) {
            if (this.mData != null && this.mData.size > 0) {
                for (s in this.mData) {
                    s.type=mDeleteType
                    s.check=false
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns true as soon as one bean is checked; an empty list gives false.
     */
    fun isCheckSms(): Boolean {
        if (this.mData != null && this.mData.size > 0) {
            for (s in this.mData) {
                if (s.check) {
                    return true
                }
            }
            return false
        }
        return false
    }

    fun deleteSms() {
        if (this.mData != null && this.mData.size > 0) {
            // Removes every bean whose check is true, e.g. rows A (checked), B, C (checked) leave
            // only B.
            this.mData.removeAll { it.check }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return if (mData.isEmpty()) {
            0
        } else {
            mData.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    fun bindData(holder: ViewHolder, data: ContactBean, position: Int) {
        // A null content throws NullPointerException, so every bean must carry content before it
        // is bound.
        data.content?.let { holder.setText(R.id.tv_sms_content, it) }
            ?: throw NullPointerException()
        // Send mode shows fr_sms_send and hides fr_sms_check, delete mode the reverse; further
        // down, the checkbox listener is dropped before isChecked is set, so restoring a recycled
        // view's state does not fire the listener left over from its previous bean.
        if(data.type==mSendType){
            (holder.getView(R.id.fr_sms_send) as FrameLayout).visibility = View.VISIBLE
            (holder.getView(R.id.fr_sms_check) as FrameLayout).visibility = View.GONE
        }else if(data.type==mDeleteType){
            (holder.getView(R.id.fr_sms_send) as FrameLayout).visibility = View.GONE
            (holder.getView(R.id.fr_sms_check) as FrameLayout).visibility = View.VISIBLE
        }
        (holder.getView(R.id.cb_sms_select) as CheckBox).setOnCheckedChangeListener(null)
        (holder.getView(R.id.cb_sms_select) as CheckBox).isChecked = data.check
        (holder.getView(R.id.cb_sms_select) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            data.check = isChecked
        }
        // With no listener set, fr_sms_send gets no click handler; the handler reads mData at the
        // bound position only when clicked.
        if (mItemSendSmsListener != null) {
            (holder.getView(R.id.fr_sms_send) as FrameLayout).setOnClickListener { v -> this.mItemSendSmsListener!!.onItemSendSms(this.mData[position], position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflaterView(R.layout.item_emergency_sms, parent))
    }

    private fun inflaterView(mLayoutId: Int, parent: ViewGroup): View {
        // Throws NullPointerException if mInflater is null.
        return (mInflater?.inflate(mLayoutId, parent, false)) ?: throw NullPointerException()
    }


}
