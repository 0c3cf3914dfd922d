/*
 * Binds comment rows in a list: each row shows the commenter's avatar, nickname and reply text,
 * plus a reply-to nickname when the comment targets another user. getView inflates a row only when
 * none is offered for reuse. It keeps the row's child views in a ViewHolder stored in the row's
 * tag, then fills them from getItem(position). Taps on the content area or on the user-info block
 * both go to the listener given to setOnItemClickListener. While no listener is set, taps do
 * nothing.
 */
package cn.com.lorvavex.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.api.UriConstant
import cn.com.lorvavex.java.adpter.BaseArrayAdapter
import cn.com.lorvavex.java.widget.CircleImageView
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.utils.Preference

import com.squareup.picasso.Picasso

class CommentLvAdapter(private val context: Context) : BaseArrayAdapter<CommentBean>() {
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")
    /**
     * Stays null until setOnItemClickListener runs. The click lambdas read it at tap time, so a
     * listener set later also works for rows that are already bound.
     */
    protected var mOnItemClickListener: OnCommentItemClickListener<CommentBean>? = null

    fun setOnItemClickListener(onItemClickListener: OnCommentItemClickListener<CommentBean>) {
        this.mOnItemClickListener = onItemClickListener
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var holder: ViewHolder
        // A recycled row is expected to carry a ViewHolder in its tag. Only rows inflated here set
        // that tag, so any view passed back in must come from this adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.item_lv_comment, parent, false)
            holder = ViewHolder()
            holder.ll_content = convertView!!.findViewById(R.id.ll_content) as LinearLayout
            holder.rl_user_info = convertView.findViewById(R.id.rl_user_info) as RelativeLayout
            holder.iv_avatar = convertView.findViewById(R.id.iv_avatar) as CircleImageView
            holder.tv_nick = convertView.findViewById(R.id.tv_nick) as TextView
            holder.ll_reply_comment_nick = convertView.findViewById(R.id.ll_reply_comment_nick) as LinearLayout
            holder.tv_comment_nick = convertView.findViewById(R.id.tv_comment_nick) as TextView
            holder.tv_comment = convertView.findViewById(R.id.tv_comment) as TextView
            holder.ll_shai_old_comment = convertView.findViewById(R.id.ll_shai_old_comment) as LinearLayout
            holder.iv_avatar2 = convertView.findViewById(R.id.iv_avatar2) as CircleImageView
            holder.tv_nick2 = convertView.findViewById(R.id.tv_nick2) as TextView
            holder.tv_comment2 = convertView.findViewById(R.id.tv_comment2) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val entity = getItem(position)

        // The tag ties the avatar view to the photo path it should show
        holder.iv_avatar!!.tag = entity.szUser?.userInfo?.photo
        // The tag was just set to this same photo path, so the branch depends on whether the path
        // is null or empty. For example, a user with no photo gets the default avatar.
        if (TextUtils.isEmpty(entity.szUser?.userInfo?.photo) || holder.iv_avatar!!.tag == null ||
                holder.iv_avatar!!.tag != entity.szUser?.userInfo?.photo) {
            // Setting the default explicitly matters because a recycled row may still show the
            // previous commenter's avatar.
            holder.iv_avatar!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_default_avatar))
        } else {
            // The stored photo is a path that is appended to UriConstant.BASE_HTTP_IP to form the
            // URL. The placeholder shows until Picasso finishes loading.
            Picasso.get().load(UriConstant.BASE_HTTP_IP + entity.szUser?.userInfo?.photo).placeholder(R.drawable.icon_default_avatar).into(holder.iv_avatar)
        }
        holder.tv_nick!!.text = entity.szUser?.nickName
        holder.tv_comment!!.text = entity.replyContent


        val rzUser = entity.rzUser
        // This is true when rzUser is null or its ID is empty. Both branches set the visibility,
        // so a recycled row never keeps another comment's reply-to line.
        if (TextUtils.isEmpty(rzUser?.ID)) {
            holder.ll_reply_comment_nick!!.visibility = View.GONE
        } else {
            holder.ll_reply_comment_nick!!.visibility = View.VISIBLE
            holder.tv_comment_nick!!.text = entity.rzUser?.nickName
        }
        // The lambdas capture this val copy rather than the reassigned var. The listeners are
        // replaced on every bind, so a tap reports this row's current position and entity.
        val tmpView = convertView
        holder.ll_content!!.setOnClickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onReplyCommentItemClick(position, entity, tmpView)
            }
        }

        holder.rl_user_info!!.setOnClickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onReplyCommentItemClick(position, entity, tmpView)
            }
        }
        return convertView
    }

    /**
     * Holds the child views looked up when a row is first inflated, so reused rows skip
     * findViewById.
     */
    inner class ViewHolder {
        internal var ll_content: LinearLayout? = null
        internal var rl_user_info: RelativeLayout? = null
        internal var iv_avatar: CircleImageView? = null
        internal var tv_nick: TextView? = null
        var ll_comment_zan: LinearLayout? = null
        var iv_comment_zan: ImageView? = null
        var tv_comment_zan_num: TextView? = null
        internal var iv_rank: ImageView? = null
        internal var ll_reply_comment_nick: LinearLayout? = null
        internal var tv_comment_nick: TextView? = null
        internal var tv_comment: TextView? = null
        internal var ll_shai_old_comment: LinearLayout? = null
        internal var iv_avatar2: CircleImageView? = null
        internal var tv_nick2: TextView? = null
        internal var iv_rank2: ImageView? = null
        internal var tv_comment2: TextView? = null

    }
}
