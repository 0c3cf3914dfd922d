/*
 * Callbacks for tapping a comment's reply item or a reply's own reply.
 */
package cn.com.lorvavex.ui.adapter

import android.view.View

interface OnCommentItemClickListener<in T>{
    fun onReplyCommentItemClick(position:Int ,data:T ,itemview:View)
    fun onReplyCommentReplyItemClick(position:Int ,data:T ,itemview:View)
}
