/*
 * Shows a paged list of comments for one item, identified by the id in the launching intent, and
 * lets the user post comments or replies to it. Every request goes through the presenter. The
 * presenter answers through setData, showError or showInsertComment, which close the refresh or
 * load-more animation, update the adapter and choose the state the multiple-status view shows. The
 * refresh listener and those callbacks share the paging fields: the page number is advanced before
 * a request and rolled back if that request fails. Posting goes through comment, and a reported
 * success reloads page 1.
 */
package cn.com.lorvavex.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.CommentDialog
import cn.com.lorvavex.java.widget.chat.MessageInput
import cn.com.lorvavex.mvp.contract.CommentListContract
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.presenter.CommentListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.CommentLvAdapter
import cn.com.lorvavex.ui.adapter.OnCommentItemClickListener
import cn.com.lorvavex.utils.Preference
import cn.com.lorvavex.showToast

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_comment_list.*

/**
 * 评论列表
 */
class CommentListActivity : BaseActivity(), CommentListContract.View, OnCommentItemClickListener<CommentBean>,
    MessageInput.InputListener, MessageInput.AttachmentsListener {


    companion object {

        /**
         * Packs title, type and id into extras under the keys below and starts the activity; when
         * context is null nothing is started.
         */
        fun stratInstance(context: Context?, title: String, type: Int, id: String) {
            val intent = Intent(context, CommentListActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_TYPE, type)
            intent.putExtra(PARAM_ID, id)
            context?.startActivity(intent)
        }

        const val PARAM_TITLE = "param_title"
        const val PARAM_TYPE = "param_type"
        const val PARAM_ID = "param_url"
    }

    // Created lazily on first use, which is in initView, where attachView binds it to this view
    // before any request is made.
    private val mPresenter by lazy {
        CommentListPresenter()
    }

    // Read through Preference under SP_USER_ID with an empty-string default; an empty value is
    // treated as logged out by comment and by the reply dialog.
    private var mUserID by Preference(Constants.SP_USER_ID, "")


    override fun layoutId(): Int = R.layout.activity_comment_list

    // True when the last page held fewer than mPageSize items; setData then switches load-more
    // off.
    private var isNotMore: Boolean = false
    private var isRefresh: Boolean = false
    private var loadingMore: Boolean = false


    private var mCommentLvAdapter: CommentLvAdapter? = null

    private var mType: Int = 0

    // 1-based page index sent with every request; a value of 1 makes setData replace the list
    // instead of appending to it.
    private var mPageNo = 1
    private var mPageSize = 10

    private var isFirstLoading = true

    private var mTitle: String = ""
    private var mID: String = ""


    override fun initData() {
        mTitle = intent.getStringExtra(PARAM_TITLE)
        mType = intent.getIntExtra(PARAM_TYPE, 0)
        mID = intent.getStringExtra(PARAM_ID)

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            finish()
        }
        tv_title.text = mTitle
    }

    override fun initView() {
        mPresenter.attachView(this)

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            finish()
        }
        if (null != mTitle) {
            tv_title.text = mTitle
        }

        mCommentLvAdapter = CommentLvAdapter(this)
        mCommentLvAdapter!!.setOnItemClickListener(this)

        lv_comment.adapter = mCommentLvAdapter

        commentInput.setInputListener(this)

        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Guards against a second load-more firing before the previous page arrives, which
                // would skip a page number; setData clears the flag, and showError rolls it back.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestCommentList(mID, mPageNo, mPageSize)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                mPageNo = 1
                mPresenter.requestCommentList(mID, mPageNo, mPageSize)
            }
        })
    }

    // The first request asks for page 1 of the id read in initData.
    override fun start() {
        mPresenter.requestCommentList(mID, mPageNo, mPageSize)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    // Only the very first page-1 load shows the full-screen loading view; later refreshes rely on
    // the refresh header's own animation.
    override fun showLoading() {
        if (mPageNo <= 1) {
            if (isFirstLoading) {
                isFirstLoading = false
                multipleStatusView?.showLoading()
            }
        }
    }

    override fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    // With mPageSize 10, a page of 7 items sets isNotMore and disables load-more. A full page of
    // 10 keeps it enabled even when nothing follows, so the next, empty page disables it and
    // appends nothing.
    override fun setData(newsBeans: ArrayList<CommentBean>) {
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        isNotMore = newsBeans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false


        // On page 1 an empty result shows the empty state and leaves the adapter as it was;
        // otherwise setList replaces all items. Later pages are appended.
        if (mPageNo <= 1) {
            if (newsBeans.size <= 0) {
                multipleStatusView?.showEmpty()
            } else {
                multipleStatusView?.showContent()
                mCommentLvAdapter?.setList(newsBeans)
            }
        } else {
            multipleStatusView?.showContent()
            mCommentLvAdapter?.append(newsBeans)
        }
    }

    // Each failure shows a toast. The error or no-network view appears only when page 1 failed. A
    // failed load-more from page 1 still has mPageNo at 2 here, so that check is skipped before
    // the rollback below.
    override fun showError(msg: String, errorCode: Int) {
        showToast(this, msg)
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        if (mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                multipleStatusView?.showNoNetwork()
            } else {
                multipleStatusView?.showError()
            }
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) { loadingMore = false; mPageNo-- }
    }

    /**
     * 评论提交成功后刷新列表
     */
    override fun showInsertComment(msg: String, errorCode: Int) {
        // Only code 1 counts as success: paging resets to 1 and the list reloads so the new
        // comment shows. Any other code is ignored without a message.
        when (errorCode) {
            1 -> {
                mPageNo = 1
                mPresenter.requestCommentList(mID, mPageNo, mPageSize)
                showToast(this, "提交成功")
            }
        }
    }


    override fun onAddAttachments() {
        TODO("not implemented")
    }

    // Text from the input bar is posted as a top-level comment, with an empty parent id.
    override fun onSubmit(input: CharSequence?): Boolean {
        comment("", input.toString())
        return true
    }

    // Both reply callbacks open the same dialog and use the tapped comment's ID as the parent id.
    override fun onReplyCommentItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(mID, t.ID, "回复", "回复")
    }

    override fun onReplyCommentReplyItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(mID, t.ID, "回复", "回复")
    }


    // 评论内容的字数限制
    private val COMMENT_LENGTH: Int = 250

    /**
     * 显示评论的对话框
     */
    private fun showCommentReplyDialog(
        id: String,
        replyCommentID: String, title: String, positiveButtonTitle: String
    ) {
        // The positive button checks the text in this order: empty, then trimmed length above
        // contentLength, then trimmed length below 4. Trimming drops characters at or below the
        // space character from both ends, so "  hi  " becomes "hi" and is rejected as too short.
        val builder = CommentDialog.Builder(this)
        builder.setTitle(title)
        builder.setContentLength(COMMENT_LENGTH)
        builder.setPositiveButton(
            positiveButtonTitle
        ) { di, i ->
            val content = builder.content
            if (content.isNullOrEmpty()) {
                showToast(this, "内容不能为空!")
                return@setPositiveButton
            }
            //去空格
            val trimComment = content.trim { it <= ' ' }
            //限制输入内容的字数
            if (trimComment.length > builder.contentLength) {
                showToast(this, "内容太长!")
                return@setPositiveButton
            }
            //最小字数限制
            if (trimComment.length < 4) {
                showToast(this, "内容太少!")
                return@setPositiveButton
            }

            // The keyboard is hidden and the dialog dismissed before the login check, so a
            // logged-out user leaves the dialog closed when sent to LoginActivity.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)

            di.dismiss()

            if (TextUtils.isEmpty(mUserID)) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                return@setPositiveButton
            }
            //提交请求
            comment(replyCommentID, trimComment)
        }
        builder.setNegativeButton(
            "取消"
        ) { di, i ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            di.dismiss()
        }

        builder.setCloseButton { di, i ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            di.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }


    // Runs its checks in this order: logged-in user, non-empty item id, non-empty content, then
    // trimmed length from 4 up to COMMENT_LENGTH (250). A 251-character trimmed text is rejected,
    // while a 4-character one is sent. The presenter reports the result through showInsertComment.
    fun comment( parentId: String, content: String){
        if (TextUtils.isEmpty(mUserID)) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            return
        }

        if(TextUtils.isEmpty(mID)) {
            showToast(this, "网络错误!")
            return
        }

        if(TextUtils.isEmpty(content)) {
            showToast(this, "内容不能为空!")
            return
        }

        val trimComment = content.trim { it <= ' ' }
        //限制输入内容的字数
        if (trimComment.length > COMMENT_LENGTH) {
            showToast(this, "内容太长!")
            return
        }
        //最小字数限制
        if (trimComment.length < 4) {
            showToast(this, "内容太少!")
            return
        }
        mPresenter.insertComment(mUserID, mID, parentId, trimComment)

    }
}
