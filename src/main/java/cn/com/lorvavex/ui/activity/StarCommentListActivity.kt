/*
 * Shows a paged, pull-to-refresh list of comments for one target and lets the user post top-level
 * comments or replies. Intent extras give the target ID and the title. The presenter fills the
 * list through setData, reports failures through showError and confirms posts through
 * showInsertComment. The paging state (mPageNo, loadingMore, isNotMore) is shared between the
 * refresh-layout callbacks and those presenter callbacks. Every post, whether from the bottom
 * input or the reply dialog, passes through comment(), which checks login and content before
 * calling the presenter.
 */
package cn.com.lorvavex.ui.activity

import android.content.Context
import android.content.DialogInterface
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
import cn.com.lorvavex.mvp.presenter.StarCommentListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.adapter.CommentLvAdapter
import cn.com.lorvavex.ui.adapter.OnCommentItemClickListener
import cn.com.lorvavex.utils.Preference
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.activity_comment_list.*
import java.util.ArrayList

/**
 * Acts as the presenter's view and as the listener for list-item reply clicks and for the bottom
 * MessageInput.
 */
class StarCommentListActivity : BaseActivity(), CommentListContract.View, OnCommentItemClickListener<CommentBean>,
    MessageInput.InputListener, MessageInput.AttachmentsListener {
    companion object {
        /**
         * @param context 上下文
         * @param title   标题
         * @param type    类型
         * @param id      评论对象 ID
         */
        fun stratInstance(context: Context?, title: String, type: Int, id: String) {
            // The title, type and target ID travel as extras, and initData reads them back with
            // the same keys.
            val intent = Intent(context, StarCommentListActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_TYPE, type)
            intent.putExtra(PARAM_ID, id)
            context?.startActivity(intent)
        }

        /**
         * These keys are shared by stratInstance and initData, so renaming one needs both sides
         * kept in step.
         */
        const val PARAM_TITLE = "param_title"
        const val PARAM_TYPE = "param_type"
        const val PARAM_ID = "param_url"
    }

    /**
     * This is true when the last page came back with fewer than mPageSize items, which disables
     * load-more until a refresh returns a full page.
     */
    private var isNotMore: Boolean = false
    private var isRefresh: Boolean = false
    private var loadingMore: Boolean = false
    private var mCommentLvAdapter: CommentLvAdapter? = null
    private var mType: Int = 0
    private val mPresenter by lazy { StarCommentListPresenter() }
    /**
     * The page number is 1-based; refresh and a successful post reset it to 1, and load-more
     * increments it.
     */
    private var mPageNo: Int = 1
    private var mPageSize: Int = 10
    /**
     * This ensures the full-screen loading view appears only for the very first request, not for
     * later refreshes.
     */
    private var isFirstLoading: Boolean = true
    private var mTitle: String = ""
    private var mID: String = ""
    /**
     * The user ID is read from stored preferences; an empty string means not logged in, and both
     * comment paths send the user to LoginActivity in that case.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")
    /**
     * This upper limit applies to the trimmed text; the lower limit of 4 characters is hard-coded
     * beside each check.
     */
    private val COMMENT_LENGTH = 250
    override fun onSubmit(input: CharSequence?): Boolean {
        comment("", input.toString())
        return true
    }

    override fun onAddAttachments() {
        TODO("not implemented")
    }

    /**
     * For a top-level comment, the clicked comment's ID becomes the parent of the reply.
     */
    override fun onReplyCommentItemClick(position: Int, t: CommentBean, view: View) {
        //回复1级评论
        showCommentReplyDialog(mID, t.ID, "回复", "回复")
    }

    /**
     * For a reply, the reply's own ID is used as the parent, so the new reply attaches to it
     * rather than to the top-level comment.
     */
    override fun onReplyCommentReplyItemClick(position: Int, t: CommentBean, view: View) {
        //回复2级评论
        showCommentReplyDialog(mID, t.ID, "回复", "回复")
    }

    /**
     * The checks run in this order: login, target ID, emptiness, then trimmed length. Emptiness is
     * tested before trimming, so "   " passes that check but trims to length 0 and gets "内容太少!".
     * Likewise "  abc " trims to "abc" (3 characters) and is rejected, while "abcd" is sent. An
     * empty parentId posts a top-level comment.
     */
    fun comment(parentId: String, content: String) {
        if (TextUtils.isEmpty(mUserID)) { //未登录
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        if (TextUtils.isEmpty(mID)) {
            showToast(this, "网络错误!")
            return
        }
        if (TextUtils.isEmpty(content)) {
            showToast(this, "内容不能为空!")
            return
        }
        // 去掉首尾的空白及控制字符
        val value = content.trim { it <= ' ' }
        if (value.length > COMMENT_LENGTH) {
            showToast(this@StarCommentListActivity, "内容太长!")
        } else if (value.length < 4) {
            showToast(this@StarCommentListActivity, "内容太少!")
        } else {
            mPresenter.insertComment(
                mUserID,
                mID,
                parentId,
                value
            )
        }

    }

    /**
     * This only acts on the first page, so load-more requests never replace the list with the
     * loading view.
     */
    override fun showLoading() {
        if (mPageNo <= 1) {//第一次显示Loading视图
            if (isFirstLoading) {
                isFirstLoading = false
                multipleStatusView?.showLoading()
            }
        }
    }

    override fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    /**
     * Only code 1 counts as success; it reloads page 1 so the new comment shows, and any other
     * code leaves the screen unchanged.
     */
    override fun showInsertComment(msg: String, errorCode: Int) {
        if (errorCode == 1) {//提交成功
            mPageNo = 1
            mPresenter.requestCommentList(mID, mPageNo, mPageSize)
            showToast(this, "提交成功")
        }
    }

    /**
     * Any active refresh or load-more animation is stopped first. With mPageSize 10, a page of 7
     * sets isNotMore and disables load-more. A page of exactly 10 keeps load-more on, even if the
     * next page turns out empty; in that case the empty page appends nothing and then disables it.
     */
    override fun setData(newsBeans: ArrayList<CommentBean>) {
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        isNotMore = newsBeans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false
        // On page 1 the list is replaced, while later pages are appended to what is already shown.
        if (mPageNo <= 1) {//第一次加载或下拉刷新
            if (newsBeans.size <= 0) {//第一次加载、下拉刷新，没有数据，显示空内容时的视图
                multipleStatusView?.showEmpty()
            } else {//第一次加载、下拉刷新，有数据，显示内容视图
                multipleStatusView?.showContent()
                mCommentLvAdapter?.setList(newsBeans)//设置首次/刷新数据
            }
        } else { //上拉加载更多
            multipleStatusView?.showContent()
            mCommentLvAdapter?.append(newsBeans)
        }
    }

    /**
     * This always shows the message as a toast. Only a page-1 failure swaps the list for a
     * full-screen error view, and NETWORK_ERROR gets its own no-network view.
     */
    override fun showError(msg: String, errorCode: Int) {
        showToast(this, msg)
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        if (mPageNo == 1) {//错误页面
            //显示错误信息界面
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                multipleStatusView?.showNoNetwork()
            } else {
                multipleStatusView?.showError()
            }
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) { loadingMore = false; mPageNo-- }
    }

    override fun onDestroy() {
        // The presenter is detached before the activity is torn down, so late responses do not
        // reach a destroyed view.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun initView() {
        // The presenter is attached first, so it has a view before any list request made after
        // this point.
        mPresenter.attachView(this)
        ll_title_bar_back.setVisibility(View.VISIBLE)
        ll_title_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@StarCommentListActivity.finish()
            }
        })
        if (mTitle != null) {
            tv_title.setText(mTitle)
        }
        // The activity is the adapter's click listener, which routes reply taps to
        // onReplyComment*ItemClick.
        mCommentLvAdapter = CommentLvAdapter(this);
        mCommentLvAdapter!!.setOnItemClickListener(this)
        lv_comment.setAdapter(mCommentLvAdapter);
        commentInput.setInputListener(this)
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {

            // Pull-to-refresh always restarts from page 1; setData then replaces the list instead
            // of appending to it.
            override fun onRefresh(refreshlayout: RefreshLayout) {
                mPageNo = 1
                mPresenter.requestCommentList(mID, mPageNo, mPageSize)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // This guards against repeated load-more callbacks, so mPageNo is not advanced
                // twice before setData clears the flag or showError rolls it back.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestCommentList(mID, mPageNo, mPageSize)
                }
            }
        })
    }

    override fun layoutId(): Int = R.layout.activity_comment_list

    override fun start() {
        // This is the initial request, using mPageNo as it stands, which is 1 on a fresh start.
        mPresenter.requestCommentList(mID, mPageNo, mPageSize)
    }

    override fun initData() {
        // mType is stored here, but the requests in this activity send only mID, the page number
        // and the page size.
        mTitle = intent.getStringExtra(PARAM_TITLE)
        mType = intent.getIntExtra(PARAM_TYPE, 0)
        mID = intent.getStringExtra(PARAM_ID)
        ll_title_bar_back.setVisibility(View.VISIBLE)
        ll_title_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@StarCommentListActivity.finish()
            }
        })
        tv_title.setText(mTitle)
    }

    private fun showCommentReplyDialog(
        id: String, replyCommentID: String, title: String,
        positiveButtonTitle: String
    ) {
        // The dialog's length limit is set to COMMENT_LENGTH, so both input paths enforce the same
        // upper bound.
        val builder = CommentDialog.Builder(this)
        builder.setTitle(title)
        builder.setContentLength(COMMENT_LENGTH)
        builder.setPositiveButton(
            positiveButtonTitle,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // In the too-empty, too-long and too-short branches only a toast is shown and
                    // dismiss is not called, so the text stays open for editing.
                    val content = builder.getContent();
                    if (TextUtils.isEmpty(content)) {
                        showToast(this@StarCommentListActivity, "内容不能为空!")
                    } else {
                        val value = content.trim { it <= ' ' }
                        if (value.length > builder.getContentLength()) {
                            showToast(this@StarCommentListActivity, "内容太长!")
                        } else if (value.length < 4) {
                            showToast(this@StarCommentListActivity, "内容太少!")
                        } else {
                            // The keyboard is hidden and the dialog dismissed before login is
                            // checked, so the keyboard does not remain over LoginActivity. The
                            // checks inside comment() then run again on the already trimmed value.
                            val imm =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(
                                getWindow().getDecorView().getWindowToken(),
                                0
                            )
                            dialog.dismiss();
                            if (TextUtils.isEmpty(mUserID)) { //未登录
                                val intent =
                                    Intent(this@StarCommentListActivity, LoginActivity::class.java)
                                startActivity(intent)
                            } else {
                                comment(replyCommentID, value)
                            }
                        }
                    }
                }
            }
        )
        // Cancel and close do the same thing: hide the keyboard and dismiss without posting.
        builder.setNegativeButton(
            "取消",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0)
                    dialog.dismiss()
                }
            }
        )
        builder.setCloseButton(object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0)
                dialog.dismiss()
            }
        })
        builder.create().show()
    }

}
