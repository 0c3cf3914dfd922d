/*
 * Shows a ranked list of goods in a RecyclerView, one row per GoodBean with image, title,
 * description, price and a rank badge. setItemData replaces the rows and addItemData appends to
 * them, and both redraw the whole list. onBindViewHolder fills the views cached in MyViewHolder,
 * hands the picture URL to Fresco through a drawee controller, and makes a tap open the good's url
 * with an ACTION_VIEW intent. The badge depends only on adapter position, so the first three rows
 * in mData are shown as the top three.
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
import android.widget.ImageView

class MallItemTopGoodAdapter(val mContext: Context): RecyclerView.Adapter<MallItemTopGoodAdapter.MyViewHolder>() {

    private val mInflater: LayoutInflater
    private var mData:ArrayList<GoodBean> = ArrayList()
    var height: Int = 0
    private var isMeasure = false

    init {
        this.mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Clears and notifies first, so an empty input leaves an empty list; otherwise the items are
     * copied into mData.
     */
    fun setItemData(itemList: ArrayList<GoodBean>){
        mData.clear()
        notifyDataSetChanged()
        if (itemList.size > 0){
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends after the current rows; an empty input is ignored with no notification.
     */
    fun addItemData(itemList: ArrayList<GoodBean>){
        if (itemList.size > 0){
            mData.addAll(itemList)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = mInflater.inflate(R.layout.item_mall_top_shop_good, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val good = mData[position]
        if (good != null){
            holder.tv_good_title.text = good.name
            holder.tv_good_desc.text = good.description
            holder.tv_good_price.text = "¥"+good.price
            val picUrl = good.picUrl
            // Fresco's builder makes a controller for the parsed URI; assigning it to the
            // SimpleDraweeView starts the image load.
            if (!picUrl.isNullOrBlank()){
                val uri = Uri.parse(good.picUrl)
                //construct的类,它有很多选项,我们可以在这里对它进行一些基本的配置:
                val controller = Fresco.newDraweeControllerBuilder()
                controller.setUri(uri)
                holder. sdv_index.controller = controller.build()
            }
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Only a null or empty url shows the toast; any other string is parsed and
                    // handed to whichever app handles ACTION_VIEW.
                    if (!good.url.isNullOrEmpty()){
                        val uri = Uri.parse(good.url)
                        val intent = Intent(Intent.ACTION_VIEW,uri)
                        mContext.startActivity(intent)
                    } else {
                        showToast(mContext, "网络错误，请稍后重试")
                    }
                }
            })
            // Positions 0, 1 and 2 get the top1, top2 and top3 badges; later rows none.
            if (position == 0){
                holder.iv_mall_top_good_tip.visibility = View.VISIBLE
                holder.iv_mall_top_good_tip.setImageResource(R.drawable.icon_mall_top1)
            }else if(position == 1){
                holder.iv_mall_top_good_tip.visibility = View.VISIBLE
                holder.iv_mall_top_good_tip.setImageResource(R.drawable.icon_mall_top2)
            }else if(position == 2){
                holder.iv_mall_top_good_tip.visibility = View.VISIBLE
                holder.iv_mall_top_good_tip.setImageResource(R.drawable.icon_mall_top3)
            }else{
                // Hiding is needed because a recycled holder may still show the badge from a
                // top-three row.
                holder.iv_mall_top_good_tip.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Looks up each child view once when the row is inflated, so binding reuses these references
     * instead of searching the layout again.
     */
    inner class MyViewHolder(view:View): RecyclerView.ViewHolder(view){
        var sdv_index: SimpleDraweeView
        var tv_good_title:TextView
        var tv_good_desc:TextView
        var tv_good_price:TextView
        var iv_mall_top_good_tip:ImageView

        init {
            sdv_index = view.findViewById(R.id.sdv_index)
            tv_good_title = view.findViewById(R.id.tv_good_title)
            tv_good_desc = view.findViewById(R.id.tv_good_desc)
            tv_good_price = view.findViewById(R.id.tv_good_price)
            iv_mall_top_good_tip = view.findViewById(R.id.iv_mall_top_good_tip)
        }
    }
}
