/*
 * Shows one event's details and lets the user sign up for it or phone the organiser. The view is
 * attached to ActivityDetailPresenter at construction and detached in onDestroy. initData reads
 * the title, type and ID from the launch intent, and start() asks the presenter for details using
 * that ID and the stored user ID. The presenter's callbacks drive loading states, fill the page
 * through setData, and lock the button through setSign. The bottom button checks the form and
 * sends a sign-up. The call button asks for the runtime permission if needed, then confirms and
 * dials.
 */
package cn.com.lorvavex.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.TipDialog
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.ActivityDetailContract
import cn.com.lorvavex.mvp.model.bean.ActivityDetailBean
import cn.com.lorvavex.mvp.presenter.ActivityDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference
import kotlinx.android.synthetic.main.activity_activity_detail.*
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

class ActivityDetailActivity : BaseActivity(), ActivityDetailContract.View {
    private var mActivityDetailBean: ActivityDetailBean? = null
    private var mType: Int = 0
    /**
     * Parses the server's startTime and endTime in setData; a string that doesn't match this
     * pattern makes parse throw ParseException.
     */
    private val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINESE)
    }
    /**
     * Output format; two formatted dates are joined with a hyphen to show the event's time span.
     */
    private val simpleDateFormat2: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE)
    }
    /**
     * Stays empty until setData receives a non-null tel; the call and info dialogs read it.
     */
    private var mTel: String = ""
    private var mTitle: String = ""
    private var mID: String = ""

    private val mPresenter: ActivityDetailPresenter by lazy {
        ActivityDetailPresenter()
    }
    /**
     * Backed by shared preferences under SP_USER_ID; an empty value is treated as logged out, and
     * the value is sent with both the detail request and the sign-up.
     */
    private var mUserID by Preference(Constants.SP_USER_ID, "")

    companion object {
        const val PARAM_TITLE = "param_title"
        const val PARAM_TYPE = "param_type"
        const val PARAM_ID = "param_url"
        // Packs the three extras that initData reads back; if context is null, nothing is started.
        fun stratInstance(context: Context?, title: String, type: Int, id: String) {
            val it = Intent(context, ActivityDetailActivity::class.java)
            it.putExtra(PARAM_TITLE, title)
            it.putExtra(PARAM_TYPE, type)
            it.putExtra(PARAM_ID, id)
            context?.startActivity(it)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_activity_detail
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun showSignLoading() {
        layout_loading.visibility = View.VISIBLE
    }

    override fun dismissSignLoading() {
        layout_loading.visibility = View.GONE
    }

    /**
     * Hides the sign-up form and puts the button into the same disabled, grey "signed up" state as
     * setData's already-signed branch.
     */
    override fun setSign() {
        ll_activity_sign_content.visibility = View.GONE
        rl_bottom_menu_right.isClickable = false
        rl_bottom_menu_right.background = ContextCompat.getDrawable(this, R.color.rl_bottom_menu_right_bg_normal)
        tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this, R.color.color_989898))
        tv_bottom_menu_right.text = "已报名"
    }

    override fun showSignError(msg: String, errorCode: Int) {
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    /**
     * Optional fields are shown only when non-null, but the time row is always shown and its
     * strings are parsed without a null check. The button state is then chosen in order: any
     * status other than 1 means ended; otherwise, a non-empty users list means signed up;
     * otherwise, the form is open.
     */
    override fun setData(bean: ActivityDetailBean) {
        if (null != bean.picUrl) {
            GlideUtils.load(this, bean.picUrl, findViewById<ImageView>(R.id.iv_activity))
        }

        bean.name?.let {
            val title = findViewById<TextView>(R.id.tv_activity_title)
            title.text = it
        }
        val startTime = bean.startTime
        val endTime = bean.endTime
        ll_activity_detail_time.visibility = View.VISIBLE
        val date = simpleDateFormat.parse(startTime)
        val date1 = simpleDateFormat.parse(endTime)
        tv_activity_detail_time.text = "${simpleDateFormat2.format(date)}-${simpleDateFormat2.format(date1)}"

        bean.address?.let {
            ll_activity_detail_location.visibility = View.VISIBLE
            tv_activity_detail_location.text = it
        }
        bean.joinCount?.let {
            ll_activity_detail_count.visibility = View.VISIBLE
            tv_activity_detail_count.text = it.toString()
        }
        bean.free?.let {
            ll_activity_detail_price.visibility = View.VISIBLE
            tv_activity_detail_price.text = it.toString() + "元／人"
        }

        // Renders the HTML body with a null base URL, so relative links in the content have
        // nothing to resolve against.
        bean.content?.let {
            webview_content
                    .loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
        }
        bean.tel?.let {
            mTel = it
        }

        // 仅 status 为 1 时可报名，其余显示为已结束
        if (bean.status == null || bean.status != 1) {
            ll_activity_sign_content.visibility = View.GONE
            rl_bottom_menu_right.isClickable = false
            rl_bottom_menu_right.background = ContextCompat.getDrawable(this, R.color.rl_bottom_menu_right_bg_normal)
            tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this, R.color.color_989898))
            tv_bottom_menu_right.text = "已结束"
            // Returning early skips the users check, so an ended event never shows "signed up" or
            // an open form.
            return
        }

        // Any entry in users counts as already signed up; null and empty lists both fall through
        // to the open form.
        if (bean.users != null && bean.users.size > 0) {
            ll_activity_sign_content.visibility = View.GONE
            rl_bottom_menu_right.isClickable = false
            rl_bottom_menu_right.background = ContextCompat.getDrawable(this, R.color.rl_bottom_menu_right_bg_normal)
            tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this, R.color.color_989898))
            tv_bottom_menu_right.text = "已报名"
        } else {
            ll_activity_sign_content.visibility = View.VISIBLE
            rl_bottom_menu_right.isClickable = true
            rl_bottom_menu_right.background = ContextCompat.getDrawable(this, R.color.rl_bottom_menu_right_bg_selected)
            tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_bottom_menu_right.text = "我要参加"
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    /**
     * Runs at construction, before any lifecycle callback, so presenter callbacks can reach this
     * view from the first request on.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * Both string extras go into non-null properties, so launching without them throws here;
     * stratInstance always supplies them.
     */
    override fun initData() {
        mTitle = intent.getStringExtra(PARAM_TITLE)
        mType = intent.getIntExtra(PARAM_TYPE, 0)
        mID = intent.getStringExtra(PARAM_ID)

        ll_title_bar_back.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_title_bar_back).setOnClickListener { _ ->
            finish()
        }

        findViewById<TextView>(R.id.tv_title).text = mTitle
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Above API 22, CALL_PHONE must be granted at runtime; the answer arrives in
        // onRequestPermissionsResult, which then calls callPhone. Older versions call it directly.
        tv_bottom_menu_left1.setOnClickListener { _ ->
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {   //android 6.0 以上
                requestPermissions(perms, PERMS_REQUEST_CODE_CALL)
            } else {
                callPhone()
            }
        }
        // An information dialog only; both buttons just dismiss it.
        tv_bottom_menu_left2.setOnClickListener { _ ->
            val builder = TipDialog.Builder(this)
            builder.setTitle("提示")
            builder.setContent("详细情况，请拨打$mTel")
            builder.setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            builder.setNegativeButton("取消")
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            builder.create().show()
        }

        // The count never goes below 1: a count of 2 becomes 1, and at 1 a toast appears and the
        // count stays put.
        iv_activity_sign_enrollment_num_desc.setOnClickListener { _ ->
            val num = tv_activity_sign_enrollment_num.text.toString().toInt()
            if (num <= 1) {
                showToast(this, "不能小于1")
                return@setOnClickListener
            }

            tv_activity_sign_enrollment_num.text = "${num - 1}"
        }

        iv_activity_sign_enrollment_num_asc.setOnClickListener { _ ->
            val num = tv_activity_sign_enrollment_num.text.toString().toInt()
            tv_activity_sign_enrollment_num.text = "${num + 1}"
        }

        // The button starts disabled and grey until setData decides whether sign-up is open.
        rl_bottom_menu_right.isClickable = false
        rl_bottom_menu_right.background = ContextCompat.getDrawable(this, R.color.rl_bottom_menu_right_bg_normal)
        tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this, R.color.color_989898))
        // Requires a login, then checks the name and the phone in turn. Each failure shows a
        // toast, scrolls to the form and focuses the bad field.
        findViewById<LinearLayout>(R.id.rl_bottom_menu_right).setOnClickListener { _ ->
            if (mUserID.isEmpty()) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                return@setOnClickListener
            }

            var realname = et_activity_sign_username.text.toString()
            val tel = et_activity_sign_phone.text.toString()

            val enteredNum = tv_activity_sign_enrollment_num.text.toString().toInt()
            if (realname.isEmpty()) {
                showToast(this, "请填写姓名")
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)//滚动到底部

                et_activity_sign_username.requestFocus()
                return@setOnClickListener
            }

            // Collapses each run of whitespace into one space, so "a   b" becomes "a b"; leading
            // or trailing runs become a single space but are kept.
            if (Pattern.compile("\\s+").matcher(realname).find()) {
                realname = Pattern.compile("\\s+").matcher(realname).replaceAll(" ")
            }

            // The whole string must consist of ASCII letters, digits, CJK ideographs in the range
            // 4E00–9FA5, spaces, or the listed Chinese and ASCII punctuation.
            val realnameFind = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"\'\':;?<>]+\$").matcher(realname).find()
            if (!realnameFind) {
                showToast(this, "请规范填写姓名")
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)//滚动到底部

                et_activity_sign_username.requestFocus()
                return@setOnClickListener
            }

            // Length is measured after whitespace is collapsed and must be 2 to 10 characters; for
            // example, two characters with a space between them count as 3.
            if (realname.length > 10) {
                showToast(this, "请规范填写姓名")
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)//滚动到底部

                et_activity_sign_username.requestFocus()
                return@setOnClickListener
            }

            if (realname.length < 2) {
                showToast(this, "请规范填写姓名")
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)//滚动到底部

                et_activity_sign_username.requestFocus()
                return@setOnClickListener
            }

            // Any count below 1 is raised to 1, so 0 is submitted as 1.
            val num: Int
            if (enteredNum < 1) {
                num = 1
            } else {
                num = enteredNum
            }

            // Only the length is checked: any 11 characters pass.
            if (tel.length != 11) {
                showToast(this, "请输入正确的手机号")
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)//滚动到底部

                et_activity_sign_phone.requestFocus()
                return@setOnClickListener
            }

            //关闭软键盘
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            // Sends the cleaned name, the phone, the count, the event ID and the user ID, after
            // the soft keyboard has been closed.
            mPresenter.activityUserSign(mID, mUserID, realname, tel, num)
        }
    }

    /**
     * Depends on initData having already set mID from the intent.
     */
    override fun start() {
        mPresenter.requestData(mID, mUserID)
    }

    /**
     * Used to match this request in onRequestPermissionsResult.
     */
    private val PERMS_REQUEST_CODE_CALL = 200
    private val perms = arrayOf(Manifest.permission.CALL_PHONE)
    override fun onDestroy() {
        // Undoes the attachView done in init before the activity is torn down.
        mPresenter.detachView()

        super.onDestroy()
    }

    /**
     * Only the first result is checked, since perms holds a single permission; a denial is just
     * logged.
     */
    override fun onRequestPermissionsResult(permsRequestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permsRequestCode == PERMS_REQUEST_CODE_CALL) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获得授权
                callPhone()
            } else {    // 没有授权
                Log.i("MainActivity", "没有权限操作这个请求")
            }
        }
    }

    /**
     * Checks the permission again, so on any path nothing happens unless it is granted. With a
     * number set, a confirm dialog starts ACTION_CALL with a tel: URI when the user presses OK.
     */
    private fun callPhone() {
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            if (mTel.isEmpty()) {
                val builder = TipDialog.Builder(this)
                builder.setTitle("提示")
                builder.setContent("请授予拨打电话的权限")
                builder.setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                builder.setNegativeButton("取消")
                { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                builder.create().show()
            } else {
                val builder = TipDialog.Builder(this)
                builder.setTitle("提示")
                builder.setContent("确定拨打${mTel}吗？")
                builder.setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()

                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$mTel")
                    startActivity(intent)
                }
                builder.setNegativeButton("取消")
                { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                builder.create().show()
            }
        }
    }
}
