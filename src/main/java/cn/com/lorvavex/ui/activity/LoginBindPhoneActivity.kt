/*
 * Lets a user bind a phone number to the account identified by an openId passed in the starting
 * intent. initData reads the openId, and initView wires the screen: a text watcher styles the
 * submit button, the code link requests an SMS code and starts a 60-second countdown, and the
 * submit button validates input before calling the presenter. On success the presenter calls
 * setData, which saves the user ID and login type, sends 1007 on RxBus and closes the screen. The
 * presenter is attached during construction and detached in onDestroy, and the countdown is
 * cancelled through mHandler once the activity is finishing.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.utils.DeviceUtils
import cn.com.lorvavex.java.utils.StringUtils
import cn.com.lorvavex.java.widget.XEditText
import cn.com.lorvavex.mvp.contract.BindPhoneContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.BindPhonePresenter
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference

class LoginBindPhoneActivity : BaseActivity(), BindPhoneContract.View {

    var mMyCountDownTimer: MyCountDownTimer<TextView>? = null
    private var alphaAnimation: AlphaAnimation? = null
    private var mUserID by Preference(Constants.SP_USER_ID, "")
    private var mUserLoginType by Preference(Constants.SP_USER_LOGIN_TYPE, 0)
    private var openId = ""
    /**
     * Saves the values through the Preference delegates, then sends 1007 on RxBus so other
     * subscribers learn of the login before this screen closes.
     */
    override fun setData(bean: UserBean) {
        mUserID = bean.ID
        mUserLoginType = bean.loginType
        RxBus.get().send(1007)
        finish()
    }

    override fun showCodeMsg(msg: String) {
        showToast(this, msg)
    }

    /**
     * Hides the loading overlay before showing the message, so a failed request does not leave the
     * overlay covering the form.
     */
    override fun showError(msg: String, errorCode: Int) {
        val layout_loading = findViewById<RelativeLayout>(R.id.layout_loading)
        layout_loading.visibility = View.GONE
        showToast(this, msg)
    }

    override fun showLoading() {
        val layout_loading = findViewById<RelativeLayout>(R.id.layout_loading)
        layout_loading.visibility = View.VISIBLE
    }

    override fun dismissLoading() {
        val layout_loading = findViewById<RelativeLayout>(R.id.layout_loading)
        layout_loading.visibility = View.GONE
    }

    override fun initData() {
        // The openId is sent again with bindPhone on submit.
        openId = intent.getStringExtra("openId")
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val ll_title_bar_back = findViewById<LinearLayout>(R.id.ll_title_bar_back)
        ll_title_bar_back.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_title_bar_back).setOnClickListener {
            finish()
        }
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "绑定手机号"

        findViewById<XEditText>(R.id.xet_account).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The button is disabled only when the text fails isPhone and its trimmed length
                // is not 11. For example, "12345678901" has length 11, so it takes the else branch
                // even if isPhone rejects it, and the submit handler checks the number again. Only
                // the code link's colour changes here, not whether it can be clicked.
                if (!StringUtils.isPhone(s.toString().trim { it <= ' ' }) && s.toString().trim().length != 11) {
                    findViewById<Button>(R.id.btn_submit_login).isClickable = false
                    findViewById<Button>(R.id.btn_submit_login).background = ContextCompat.getDrawable(this@LoginBindPhoneActivity, R.drawable.login_submit_button_normal)
                    findViewById<TextView>(R.id.tv_reg_getcode).setTextColor(ContextCompat.getColor(this@LoginBindPhoneActivity, R.color.color_gray_text))
                } else {
                    findViewById<Button>(R.id.btn_submit_login).isClickable = true
                    findViewById<Button>(R.id.btn_submit_login).background = ContextCompat.getDrawable(this@LoginBindPhoneActivity, R.drawable.login_submit_button_press)
                    findViewById<TextView>(R.id.tv_reg_getcode).setTextColor(ContextCompat.getColor(this@LoginBindPhoneActivity, R.color.text_black_color))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        /*
        验证码
         */
        findViewById<TextView>(R.id.tv_reg_getcode).setOnClickListener {
            val account = findViewById<XEditText>(R.id.xet_account).text.toString()
            // The link is made unclickable before the countdown starts, so repeated taps send no
            // more code requests until onFinish enables it again.
            if (StringUtils.isPhone(account)) {
                findViewById<TextView>(R.id.tv_reg_getcode).isClickable = false
                mMyCountDownTimer?.start()
                mPresenter.getCode(account)
            } else {
                showToast(this, "请输入正确的手机号")
            }
        }
        // The timer is created after the click listener is registered, but the listener reads it
        // only when clicked, by which time it is set.
        mMyCountDownTimer = MyCountDownTimer(findViewById<TextView>(R.id.tv_reg_getcode))

        /*
        提交登录
         */
        findViewById<Button>(R.id.btn_submit_login).setOnClickListener {
            val account = findViewById<XEditText>(R.id.xet_account).text.toString()
            val code = findViewById<XEditText>(R.id.xet_reg_code).text.toString()
            // The checks run in order (empty number, bad format, empty code), and each one returns
            // early with its own message and focus target.
            if (TextUtils.isEmpty(account)) {
                showToast(this, "请输入手机号")
                findViewById<XEditText>(R.id.xet_account).requestFocus()
                return@setOnClickListener
            }

            if (!StringUtils.isPhone(account)) {
                showToast(this, "请输入正确的手机号")
                findViewById<XEditText>(R.id.xet_account).requestFocus()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                showToast(this, "验证码不能为空")
                findViewById<TextView>(R.id.tv_reg_getcode).requestFocus()
                return@setOnClickListener
            }
            // The keyboard is hidden before the bind request, so it does not cover the loading
            // overlay.
            DeviceUtils.hideKeyboard(this@LoginBindPhoneActivity)
            mPresenter.bindPhone(account, code, openId, 2)
        }
    }

    var mCountDownWhat = 0x0001
    /**
     * Handles the mCountDownWhat message that onTick sends once the activity is finishing, and
     * cancels the timer so it stops ticking.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == mCountDownWhat) {
                if (mMyCountDownTimer != null) mMyCountDownTimer!!.cancel()
            }
        }
    }

    private val mPresenter: BindPhonePresenter by lazy {
        BindPhonePresenter()
    }

    /**
     * Property initializers and init blocks run in declaration order, so the lazy delegate exists
     * here and this access creates and attaches the presenter during construction.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_login_wechat_bind_phone
    override fun start() {

    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    /**
     * Runs for 60000 ms in 1000 ms steps. The argument is cast to TextView in init, so passing a
     * value of any other type throws at construction.
     */
    inner class MyCountDownTimer<T>(text_get_cetify_code: T)
        : CountDownTimer(60000L, 1000L) {
        private val mTextView: TextView

        /**
         * Shows whole seconds left; for example, 59500 ms gives 59500 / 1000 = 59, so the text
         * reads "正在发送(59秒)".
         */
        override fun onTick(millisUntilFinished: Long) {
            if (isFinishing) {
                mHandler.sendEmptyMessage(mCountDownWhat)
            } else {
                if (mTextView != null) {
                    mTextView.setTextColor(ContextCompat.getColor(this@LoginBindPhoneActivity, R.color.text_blue_color))
                }
                if (mTextView != null) mTextView.text = String.format("正在发送(%s秒)",
                        millisUntilFinished / 1000)
            }
        }

        /**
         * Restores the link's label, colour and clickability, but only while the activity is not
         * finishing.
         */
        override fun onFinish() {
            if (!isFinishing) {
                if (mTextView != null) {
                    mTextView.setTextColor(ContextCompat.getColor(this@LoginBindPhoneActivity, R.color.text_black_color))
                }
                if (mTextView != null) mTextView.text = "获取验证码"
                if (mTextView != null) mTextView.isClickable = true
            }
        }

        init {
            mTextView = text_get_cetify_code as TextView
        }
    }
}
