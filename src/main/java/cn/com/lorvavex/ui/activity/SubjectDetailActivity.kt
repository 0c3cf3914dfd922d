/*
 * Shows one topic's detail (cover image, description text and up to five comments) and lets a
 * logged-in user post a comment or reply to one. The intent extras supply the title, type and
 * topic ID, and start asks the presenter for the detail using the topic ID and the stored user ID.
 * The presenter answers through the view callbacks: setData fills the cover and text and then
 * requests comment page 1 with size 5, and setCommentList hands the results to the adapter.
 * Posting goes from the dialog's checks to comment() and then to presenter.insertComment, and a
 * success code reloads the same comment page. An empty mUserID means no login, and every posting
 * path then opens LoginActivity instead.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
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
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.SubjectDetailContract
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.SubjectBean
import cn.com.lorvavex.mvp.presenter.SubjectDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.CommentLvAdapter
import cn.com.lorvavex.ui.adapter.OnCommentItemClickListener
import cn.com.lorvavex.utils.Preference
import cn.com.lorvavex.showToast
import kotlinx.android.synthetic.main.activity_subject_detail.*

import java.util.ArrayList

/**
 * 话题详情
 */
class SubjectDetailActivity : BaseActivity(), SubjectDetailContract.View, OnCommentItemClickListener<CommentBean> {
    /**
     * Only errorCode 1 counts as success; it re-requests page 1 of five comments so the new entry
     * shows up, and any other code is ignored without a message.
     */
    override fun showInsertComment(msg: String, errorCode: Int) {
        if (errorCode == 1){
            mPresenter.requestCommentList(mID,1,5)
            showToast(this, "提交成功")
        }

    }

    private val mPresenter by lazy { SubjectDetailPresenter() }

    /**
     * Creating the lazy presenter here attaches the activity as its view at construction time,
     * before any callback can arrive; onDestroy undoes this with detachView.
     */
    init {
        mPresenter.attachView(this)
    }

    private var mCommentLvAdapter: CommentLvAdapter? = null

    /**
     * Hides the "no comment" placeholder and shows the list; the !! depends on initView having
     * created the adapter before comments arrive.
     */
    override fun setCommentList(beans:ArrayList<CommentBean>) {
        ll_comment_content.visibility= View.VISIBLE
        tv_no_comment.visibility= View.GONE
        mCommentLvAdapter!!.setList(beans)
    }


    override fun layoutId(): Int {
        return R.layout.activity_subject_detail
    }

    /**
     * A failed comment load only clears the loading state, so the no-comment placeholder stays
     * visible.
     */
    override fun showCommentError(msg: String, errorCode: Int) {
        multipleStatusView.showContent()
    }


    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    /**
     * Cover and description are each applied only when non-null, and the comment request is
     * chained here so comments load after the detail.
     */
    override fun setData(bean: SubjectBean) {
        bean.picUrl?.let {
            GlideUtils.load(this, bean.picUrl, iv_subject_cover)
        }

        val description = bean.description
        description?.let {
            tv_subject_title.setText(it)
        }

        mPresenter.requestCommentList(mID,1,5)
    }

    override fun showError(msg: String, errorCode: Int) {
        // Network failures get their own no-network view, and every other code gets the generic
        // error view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    companion object {
        const val PARAM_TITLE = "param_title"
        const val PARAM_ID = "param_url"
        const val PARAM_TYPE = "param_type"

        /**
         * The three extras use the keys that initData reads back; if context is null, the intent
         * is built but nothing is started.
         */
        fun stratInstance(context: Context?, title: String,type:Int, id: String) {
            val intent = Intent(context, SubjectDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_TYPE, type)
            intent.putExtra(PARAM_ID, id)
            context?.startActivity(intent)

        }
    }

    private var mTitle: String = ""
    private  var mID: String = ""
    private  var mType: Int=0
    /**
     * Backed by a shared-preferences delegate with an empty default, so it reads the current
     * stored user ID each time it is accessed.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID,"")
    override fun initData() {
        mTitle = intent.getStringExtra(PARAM_TITLE)
        mType = intent.getIntExtra(PARAM_TYPE,0)
        mID = intent.getStringExtra(PARAM_ID)

        ll_title_bar_back.visibility= View.VISIBLE
        ll_title_bar_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        tv_title.setText(mTitle)
    }
    /**
     * Upper bound on the trimmed comment length, shared by the dialog check and comment().
     */
    private val COMMENT_LENGTH = 250
    @SuppressLint("SetTextI18n")
    override fun initView() {
        rl_my_commet.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // An empty replyCommentID marks a top-level comment rather than a reply.
                showCommentReplyDialog("","评论","提交")
            }
        })
        mCommentLvAdapter=CommentLvAdapter(this)
        mCommentLvAdapter!!.setOnItemClickListener(this)
        lv_comment.setAdapter(mCommentLvAdapter)
        tv_comment_more.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Without a stored user ID the full comment list is not opened, and the login
                // screen is shown instead.
                if (TextUtils.isEmpty(mUserID)) {
                    var intent=Intent(this@SubjectDetailActivity,LoginActivity::class.java)
                    startActivity(intent)
                }else{
                    CommentListActivity.stratInstance(this@SubjectDetailActivity,"话题评论",1,mID)
                }
            }

        })
    }

    override fun start() {
        mPresenter.requestData(mID,mUserID)

    }

    private fun showCommentReplyDialog(replyCommentID: String, title: String, positiveButtonTitle: String){
        // Checks login before building the dialog, so a logged-out user never sees the input.
        if (TextUtils.isEmpty(mUserID)) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        val builder = CommentDialog.Builder(this)
        builder.setTitle(title)
        builder.setContentLength(COMMENT_LENGTH)
        builder.setPositiveButton(positiveButtonTitle, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                val commentContent = builder.getContent()
                if (TextUtils.isEmpty(commentContent)) {
                    showToast(this@SubjectDetailActivity,"内容不能为空!")
                    return
                }
                // Trimming drops leading and trailing characters up to and including space, so "
                // ab  " becomes "ab", whose length of 2 falls below 4 and gives "内容太少!".
                val trimmedContent = commentContent.trim { it <= ' ' }
                // Measures the trimmed text against the dialog's own limit, which is set to
                // COMMENT_LENGTH just above.
                if (trimmedContent.length > builder.getContentLength()) {
                    showToast(this@SubjectDetailActivity,"内容太长!")
                    return
                }
                if (trimmedContent.length < 4) {
                    showToast(this@SubjectDetailActivity,"内容太少!")
                    return
                }
                /** 将软键盘隐藏 **/
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        window.decorView.windowToken, 0)
                di.dismiss()
                // Login is checked again at submit time because mUserID is read from preferences
                // on each access.
                if (TextUtils.isEmpty(mUserID)) {
                    var intent=Intent(this@SubjectDetailActivity,LoginActivity::class.java)
                    startActivity(intent)
                }else{
                    comment(replyCommentID, trimmedContent)
                }

            }
        })
        builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                // 将软键盘隐藏
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        window.decorView.windowToken, 0)
                di.dismiss()
            }
        })
        // The close button behaves the same as cancel: it hides the keyboard and dismisses without
        // posting.
        builder.setCloseButton(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                // 将软键盘隐藏
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        window.decorView.windowToken, 0)
                di.dismiss()
            }
        })
        builder.create().show()
    }

    /**
     * Replies to a comment and replies to a reply both pass the clicked item's ID as the parent.
     */
    override fun onReplyCommentItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(t.ID, "回复", "回复")
    }

    override fun onReplyCommentReplyItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(t.ID, "回复", "回复")
    }


       /**
        * Repeats the dialog's checks so that direct callers are held to the same rules, in this
        * order: login, topic ID, empty text, then length; for example, 251 trimmed characters give
        * "内容太长!".
        */
       fun  comment(parentId: String, content: String) {
        if (TextUtils.isEmpty(mUserID)) {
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
        val trimmedContent = content.trim { it <= ' ' }
        if (trimmedContent.length > COMMENT_LENGTH) {
            showToast(this, "内容太长!")
            return
        }
        if (trimmedContent.length < 4) {
            showToast(this, "内容太少!")
            return
        }

        // Sends the trimmed text, with parentId left empty for top-level comments.
        mPresenter.insertComment(mUserID,mID,parentId,trimmedContent)

    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into a destroyed
        // view.
        mPresenter.detachView()
        super.onDestroy()
    }
}
