/*
 * Shows GoodBean entries as cards inflated from item_home_shop_good, with name, description, a
 * ¥-prefixed price and a picture loaded through Fresco. setItemData replaces the list and
 * addItemData appends to it, and onBindViewHolder reads from that list by position. Tapping a card
 * opens the bean's url with an ACTION_VIEW intent started from mContext, or shows a toast when the
 * url is null or empty.
 */
package cn.com.lorvavex.ui.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.com.lorvavex.R
import cn.com.lorvavex.mvp.model.bean.GoodBean
import cn.com.lorvavex.showToast

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

class HomeItemGoodAdapter(mContext: Context) : RecyclerView.Adapter<HomeItemGoodAdapter.MyViewHolder>() {
    private val mInflater: LayoutInflater
    private var mData = ArrayList<GoodBean>()
    val mContext: Context = mContext
    var height: Int = 0
    private var isMeasure: Boolean = false

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    fun setItemData(itemList: ArrayList<GoodBean>) {
        mData.clear()
        // With an empty list, mData is cleared and no notify call follows.
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    fun addItemData(itemList: ArrayList<GoodBean>) {
        if (itemList.size > 0) {
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeItemGoodAdapter.MyViewHolder {
        val view = mInflater.inflate(R.layout.item_home_shop_good, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeItemGoodAdapter.MyViewHolder, position: Int) {

        var good = mData[position]
        if (good != null) {
            holder.tv_good_title.text = good.name
            holder.tv_good_desc.text = good.description
            // The price is concatenated as it is, e.g. a price of 12.5 shows as ¥12.5.
            holder.tv_good_price.text = "¥" + good.price
            // The controller is only replaced when picUrl is non-blank, so a recycled card with a
            // blank picUrl keeps the controller it already had.
            if (good.picUrl.isNullOrBlank().not()) {
                val uri = Uri.parse(good.picUrl)
                val controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri).build()
                holder.sdv_index.controller = controller
            }
            holder.itemView.setOnClickListener {
                // A null url counts as empty: the ?. call yields null and ?: turns it into true.
                if (good.url?.isEmpty() ?: true) {
                    showToast(mContext, "网络错误，请稍后重试")
                } else {

                    // Hands the parsed uri to whichever activity handles ACTION_VIEW for it.
                    val uri = Uri.parse(good.url)
                    // 创建Intent，使用默认的浏览器来打开地址
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    mContext.startActivity(intent)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Looks up the four child views once per inflated view, so binding only assigns text and the
     * image controller.
     */
    inner class MyViewHolder : RecyclerView.ViewHolder {
        var sdv_index: SimpleDraweeView
        var tv_good_title: TextView
        var tv_good_desc: TextView
        var tv_good_price: TextView

        constructor(view: View) : super(view) {
            sdv_index = view.findViewById(R.id.sdv_index)
            tv_good_title=view.findViewById(R.id.tv_good_title)
            tv_good_desc=view.findViewById(R.id.tv_good_desc)
            tv_good_price=view.findViewById(R.id.tv_good_price)
        }
    }
}
