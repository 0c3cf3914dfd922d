/*
 * Shows one travel activity's details and lets a logged-in user sign up for it. stratInstance
 * packs the title, type and id into the Intent; initData reads them back, initView wires the
 * buttons, and start asks TravelDetailPresenter for the detail. The presenter answers through the
 * contract callbacks. setData fills the page and decides the bottom button's state, and setSign or
 * showSignError report a sign-up. The presenter is attached when the object is built and detached
 * in onDestroy, and the phone feature reads mTel, which only setData fills.
 */
package cn.com.lorvavex.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.TipDialog
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.TravelDetailContract
import cn.com.lorvavex.mvp.model.bean.TravelDetailBean
import cn.com.lorvavex.mvp.presenter.TravelDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference

import kotlinx.android.synthetic.main.activity_activity_detail.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class TravelDetailActivity:BaseActivity(),TravelDetailContract.View{

    private var mType:Int =0
    /**
     * Parses the startTime and endTime strings in setData; it is built lazily on first use.
     */
    private val simpleDateFormat:SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd hh:mm:ss",Locale.CHINESE)
    }
    /**
     * Output format for the shown range, day precision only; setData joins the formatted start and
     * end with "-".
     */
    private val simpleDateFormat2:SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy年MM月dd日",Locale.CHINESE)
    }
    /**
     * Stays empty until setData sees a non-null tel; both the call dialog and the info dialog read
     * it.
     */
    private var mTel = ""
    private  var mTitle = ""
    private var mID = ""

    private val mPresenter:TravelDetailPresenter by lazy {
        TravelDetailPresenter()
    }
    /**
     * Runs at construction, so the presenter is bound before start() calls requestData; onDestroy
     * undoes it.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    /**
     * This overlay is separate from multipleStatusView, so a sign-up request in flight leaves the
     * loaded page visible.
     */
    override fun showSignLoading() {
        layout_loading.visibility = View.VISIBLE
    }

    override fun dismissSignLoading() {
        layout_loading.visibility = View.GONE
    }

    /**
     * Puts the page in the same signed-up state setData uses when users is non-empty: the form is
     * hidden and the button is disabled and reads "已报名".
     */
    override fun setSign() {
        ll_activity_sign_content.visibility = View.GONE
        rl_bottom_menu_right.isClickable = false
        rl_bottom_menu_right.background = ContextCompat.getDrawable(this,R.color.rl_bottom_menu_right_bg_normal)
        tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this,R.color.color_989898))
        tv_bottom_menu_right.text = "已报名"
    }

    /**
     * Sign-up failures use the full-page status view, like showError: the network error code gives
     * the no-network screen, and any other code gives the generic error.
     */
    override fun showSignError(msg: String, errorCode: Int) {
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    /**
     * Optional fields make their rows visible only when non-null, so a missing address, count or
     * price leaves that row as the layout set it.
     */
    override fun setData(bean: TravelDetailBean) {
        bean.picUrl?.let {
            GlideUtils.load(this,it,iv_activity)
        }
        bean.name?.let { name ->
            tv_activity_title.text=name
        }
        // Unlike the other rows, the time row is always shown, and both times are parsed without a
        // null check.
        ll_activity_detail_time.visibility = View.VISIBLE
        val startDate:Date = simpleDateFormat.parse(bean.startTime)
        val endDate:Date = simpleDateFormat.parse(bean.endTime)
        tv_activity_detail_time.text = simpleDateFormat2.format(startDate)+"-"+simpleDateFormat2.format(endDate)

        bean.address?.let {
            ll_activity_detail_location.visibility = View.VISIBLE
            tv_activity_detail_location.text =it
        }
        bean.joinCount?.let {
            ll_activity_detail_count.visibility = View.VISIBLE
            tv_activity_detail_count.text =it.toString()
        }
        bean.free?.let {
            ll_activity_detail_price.visibility = View.VISIBLE
            // Appends the per-person unit, so a free value of 50 shows "50元／人".
            tv_activity_detail_price.text =it.toString()+"元／人"
        }

        if(bean.content!=null){
            // Loads the HTML body with a null base URL, so it is rendered as a plain string.
            webview_content.loadDataWithBaseURL(null,bean.content,"text/html","utf-8",null)
        }

        bean.tel?.let {
            mTel = it
        }

        // Status 1 with a non-empty users list means already signed up and disabled. Status 1 with
        // users null or empty shows the form and enables "我要参加". Any other status, or a null
        // status, disables the button as "已结束".
        bean.status?.let { status ->
            if (status==1) {
                if (bean.users!=null&&bean.users.size>0) {
                    ll_activity_sign_content.visibility = View.GONE
                    rl_bottom_menu_right.isClickable = false
                    rl_bottom_menu_right.background = ContextCompat.getDrawable(this,R.color.rl_bottom_menu_right_bg_normal)
                    tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this,R.color.color_989898))
                    tv_bottom_menu_right.text = "已报名"
                } else {
                    ll_activity_sign_content.visibility = View.VISIBLE
                    rl_bottom_menu_right.isClickable = true
                    rl_bottom_menu_right.background = ContextCompat.getDrawable(this,R.color.rl_bottom_menu_right_bg_selected)
                    tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this,R.color.white))
                    tv_bottom_menu_right.text = "我要参加"
                }
            } else {
                ll_activity_sign_content.visibility = View.GONE
                rl_bottom_menu_right.isClickable = false
                rl_bottom_menu_right.background = ContextCompat.getDrawable(this,R.color.rl_bottom_menu_right_bg_normal)
                tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this,R.color.color_989898))
                tv_bottom_menu_right.text = "已结束"
            }
        } ?: run {
            ll_activity_sign_content.visibility = View.GONE
            rl_bottom_menu_right.isClickable = false
            rl_bottom_menu_right.background = ContextCompat.getDrawable(this,R.color.rl_bottom_menu_right_bg_normal)
            tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this,R.color.color_989898))
            tv_bottom_menu_right.text = "已结束"
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        if (errorCode== ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun initData() {
        // The extras come from stratInstance; mID is needed later by start() and by the sign-up
        // call.
        mTitle = intent.getStringExtra(PARAM_TITLE)
        mType = intent.getIntExtra(PARAM_TYPE,0)
        mID = intent.getStringExtra(PARAM_ID)

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            finish()
        }
        tv_title.text = mTitle
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        ll_bottom_menu.visibility = View.GONE

        tv_bottom_menu_left1.setOnClickListener {
            // Above LOLLIPOP_MR1 (22) means API 23 and up, where CALL_PHONE has to be requested at
            // runtime. Older versions go straight to callPhone.
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(perms,PERMS_REQUEST_CODE_CALL);
            } else {
                callPhone()
            }
        }

        // Only shows the phone number in a tip; it never dials.
        tv_bottom_menu_left2.setOnClickListener {
            val builder = TipDialog.Builder(this)
            builder.setTitle("提示")
            builder.setContent("详细情况，请拨打$mTel")
            builder.setPositiveButton("确定") { dialog, _ -> dialog.dismiss() }
            builder.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        }

        iv_activity_sign_enrollment_num_desc.setOnClickListener {
            // Reads the count back from the TextView, so the text must stay an integer. The count
            // is clamped at 1: "1" gives a toast, and "3" becomes "2".
            val num = Integer.parseInt(tv_activity_sign_enrollment_num.text.toString())
            if (num <= 1) {
                showToast("不能小于1")
            } else {
                tv_activity_sign_enrollment_num.text = (num-1).toString()
            }
        }

        // The count has no upper bound.
        iv_activity_sign_enrollment_num_asc.setOnClickListener {
            val num = Integer.parseInt(tv_activity_sign_enrollment_num.text.toString())
            tv_activity_sign_enrollment_num.text = (num+1).toString()
        }

        // The button starts disabled and grey so it can't be tapped before setData decides its
        // state.
        rl_bottom_menu_right.isClickable = false
        rl_bottom_menu_right.background = ContextCompat.getDrawable(this,R.color.rl_bottom_menu_right_bg_normal)
        tv_bottom_menu_right.setTextColor(ContextCompat.getColor(this,R.color.color_989898))

        rl_bottom_menu_right.setOnClickListener {
            // An empty stored user id means not logged in, so the tap opens LoginActivity instead
            // of validating.
            if (mUserID.isEmpty()) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                var username = et_activity_sign_username.text.toString()
                val tel  = et_activity_sign_phone.text.toString()
                val num  = Integer.parseInt(tv_activity_sign_enrollment_num.text.toString())

                if (username.isEmpty()) {
                    showToast("请填写姓名")
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                    et_activity_sign_username.requestFocus()
                    return@setOnClickListener
                } else {
                    // Collapses each run of whitespace into a single space before the checks, so
                    // "a   b" becomes "a b" and the length checks count it as three characters.
                    val m = Pattern.compile("\\s+").matcher(username)//替换连续空格为一个
                    if (m.find()) {
                        username = m.replaceAll(" ")
                    }

                    val pattern0 = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"\'\':;?<>]+$")
                    val matcher0 = pattern0.matcher(username)
                    if(!matcher0.find()) {
                        showToast("请规范填写姓名")
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                        et_activity_sign_username.requestFocus()
                        return@setOnClickListener
                    }

                    // The two length checks keep the collapsed name between 2 and 10 characters,
                    // so "张三" passes and a single character fails.
                    if (username.length > 10) {
                        showToast("请规范填写姓名")
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                        et_activity_sign_username.requestFocus()
                        return@setOnClickListener
                    }

                    if (username.length < 2) {
                        showToast("请规范填写姓名")
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                        et_activity_sign_username.requestFocus()
                        return@setOnClickListener
                    }

                }
                // Sends at least 1 even if the count text somehow holds a smaller number.
                val number = if (num < 1) 1 else num
                // Only the length is checked, 11 characters, and not whether they are digits.
                if (tel.length != 11) {
                    showToast("请输入正确的手机号")
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                    et_activity_sign_phone.requestFocus()
                    return@setOnClickListener
                }

                // 隐藏软键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard through the decor view's window token before the request
                // starts.
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)

                // Sends the collapsed name, not the raw text. The result comes back through
                // showSignLoading, setSign and showSignError.
                mPresenter.travelUserSign(mID, mUserID, username, tel, number)
            }
        }
    }

    override fun start() {
        // Sends the user id with the activity id; the users list in the reply is what setData uses
        // to decide the signed-up state.
        mPresenter.requestData(mID,mUserID)
    }

    override fun layoutId(): Int = R.layout.activity_activity_detail

    override fun onDestroy() {
        // Detaches before super.onDestroy so the presenter no longer holds this view.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(permsRequestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Dials only for this request code when the first result is granted; a denial does
        // nothing.
        if(permsRequestCode == PERMS_REQUEST_CODE_CALL && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            callPhone()
        }
    }

    private fun callPhone(){
        // Checks the permission again, because older versions reach here without a runtime
        // request; if it isn't granted, nothing happens.
        if (ActivityCompat.checkSelfPermission(this,perms[0]) == PackageManager.PERMISSION_GRANTED) {
            // With no number loaded, shows a tip dialog instead of dialing.
            if (mTel.isEmpty()) {
                val builder = TipDialog.Builder(this)
                builder.setTitle("提示")
                builder.setContent("请授予拨打电话的权限")
                builder.setPositiveButton("确定") { dialog, _ -> dialog.dismiss() }
                builder.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                builder.create().show()
            } else {
                val builder = TipDialog.Builder(this)
                builder.setTitle("提示")
                builder.setContent("确定拨打${mTel}吗？")
                // Dials only after the user confirms, with ACTION_CALL on a tel: URI built from
                // mTel.
                builder.setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$mTel")
                    startActivity(intent)
                }
                builder.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                builder.create().show()
            }
        }

    }

    /**
     * Holds one permission; callPhone checks perms[0].
     */
    private val perms = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * Matched in onRequestPermissionsResult to recognise the CALL_PHONE request.
     */
    private val PERMS_REQUEST_CODE_CALL = 200


    //储存用户ID
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")


    companion object {

        // These keys are written by stratInstance and read by initData, so each pair must match.
        const val PARAM_ID = "param_url"
        const val  PARAM_TITLE = "param_title"
        const val  PARAM_TYPE = "param_type"

        // With a null context the Intent is still built, but nothing is started.
        fun stratInstance(context: Context?, title:String,type:Int,id:String) {
            val intent = Intent(context, TravelDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE,title)
            intent.putExtra(PARAM_TYPE,type)
            intent.putExtra(PARAM_ID,id)
            context?.startActivity(intent)
        }

    }
}
