/*
 * Drives a phone-number sign-up screen: a text watcher on the account field turns the get-code and
 * submit controls on or off, the get-code control starts a countdown and asks SignUpPresenter for
 * a code, and submit validates the form before passing phone, encrypted password and code to the
 * presenter. The presenter is attached when the activity is constructed and detached in onDestroy.
 * It calls back through the SignUpContract.View methods to toggle loading, show messages, or, on
 * success, store the returned user ID and close. The countdown timer and the Handler share
 * activity state, so a tick that arrives while the activity is finishing cancels the timer.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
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
import android.widget.TextView
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.MultipleStatusView
import cn.com.lorvavex.java.utils.DeviceUtils
import cn.com.lorvavex.java.utils.EncrypAES
import cn.com.lorvavex.java.utils.StringUtils
import cn.com.lorvavex.java.widget.XEditText
import cn.com.lorvavex.mvp.contract.SignUpContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.SignUpPresenter
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference

class SignUpActivity : BaseActivity(), SignUpContract.View {
	/**
	 * Created in initView; nullable so the click listener and the Handler can reference it before
	 * then.
	 */
	var mMyCountDownTimer: MyCountDownTimer<TextView>? = null
	/**
	 * Message code the Handler reacts to; onTick sends it once the activity is finishing.
	 */
	var mCountDownWhat = 1
	/**
	 * The cancel runs as a queued message, so it happens after the current onTick call has
	 * returned.
	 */
	var mHandler: Handler = object : Handler() {
		override fun handleMessage(msg: Message) {
			super.handleMessage(msg)
			if (msg.what == mCountDownWhat) {
				if(mMyCountDownTimer!=null){
					mMyCountDownTimer!!.cancel()
				}
			}
		}
	}
	private var alphaAnimation: AlphaAnimation? = null
	/**
	 * Reads and writes go through the Preference delegate under Constants.SP_USER_ID, defaulting
	 * to an empty value; setData is the only writer here.
	 */
	private var mUserID : String by Preference(Constants.SP_USER_ID, "")
	private val mPresenter: SignUpPresenter by lazy { SignUpPresenter() }

	/**
	 * Runs at construction, so the lazy presenter is created and attached before initView wires
	 * any listener that calls it.
	 */
	init {
		mPresenter.attachView(this)
	}

	override fun layoutId(): Int = R.layout.activity_sign_up

	override fun initData() {

	}

	@SuppressLint("SetTextI18n")
	override fun initView() {
		findViewById<LinearLayout>(R.id.ll_title_bar_back).visibility = View.VISIBLE
		findViewById<LinearLayout>(R.id.ll_title_bar_back).setOnClickListener {
			finish()
		}
		findViewById<TextView>(R.id.tv_title).text = "注册"
		findViewById<LinearLayout>(R.id.ll_title_bar_more).visibility = View.VISIBLE
		findViewById<LinearLayout>(R.id.ll_title_bar_more).setOnClickListener {
			val intent = Intent(this, SignInActivity::class.java)
			startActivity(intent)
			finish()
		}
		findViewById<TextView>(R.id.tv_title_bar_more).visibility = View.VISIBLE
		findViewById<TextView>(R.id.tv_title_bar_more).text = "登录"
		findViewById<XEditText>(R.id.xet_account).addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				// Enables the controls when the trimmed text passes StringUtils.isPhone or is
				// exactly 11 characters long. For example, a 10-digit entry that isPhone rejects
				// disables both, while any 11-character entry enables them, and the get-code click
				// then rechecks isPhone.
				if (!StringUtils.isPhone(s.toString().trim { it <= ' ' }) && s.toString().trim().length != 11) {
					findViewById<TextView>(R.id.tv_reg_getcode).isClickable = false
					findViewById<TextView>(R.id.tv_reg_getcode).setTextColor(ContextCompat.getColor(this@SignUpActivity, R.color.color_gray_text))
					findViewById<Button>(R.id.btn_submit_register).isClickable = false
					findViewById<Button>(R.id.btn_submit_register).background = ContextCompat.getDrawable(this@SignUpActivity, R.drawable.login_submit_button_normal)
				} else {
					findViewById<TextView>(R.id.tv_reg_getcode).isClickable = true
					findViewById<TextView>(R.id.tv_reg_getcode).setTextColor(ContextCompat.getColor(this@SignUpActivity, R.color.text_black_color))
					findViewById<Button>(R.id.btn_submit_register).isClickable = true
					findViewById<Button>(R.id.btn_submit_register).background = ContextCompat.getDrawable(this@SignUpActivity, R.drawable.login_submit_button_press)
				}
			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

			}
		})

		findViewById<TextView>(R.id.tv_reg_getcode).setOnClickListener {
			val tel = findViewById<XEditText>(R.id.xet_account).text.toString()
			if (StringUtils.isPhone(tel)) {
				// Blocks a second request until the countdown's onFinish makes the control
				// clickable again.
				findViewById<TextView>(R.id.tv_reg_getcode).isClickable = false
				mMyCountDownTimer?.start()
				mPresenter.getCode(tel)
			} else {
				showToast(this, "请输入正确的手机号")
			}
		}
		// Assigned after the listener above is registered; that listener reads the field only when
		// clicked, so by then it holds this timer.
		mMyCountDownTimer = MyCountDownTimer(findViewById(R.id.tv_reg_getcode) as TextView)
		// Checks run in order and stop at the first failure, showing a toast and moving focus to
		// the field to fix; an empty code moves focus to the get-code control instead.
		findViewById<Button>(R.id.btn_submit_register).setOnClickListener {
			val tel = findViewById<XEditText>(R.id.xet_account).text.toString()
			val code = findViewById<XEditText>(R.id.xet_reg_code).text.toString()
			val pwd = findViewById<XEditText>(R.id.xet_password).text.toString()
			val confiemPwd = findViewById<XEditText>(R.id.xet_confirm_password).text.toString()
			if(TextUtils.isEmpty(tel)){
				showToast(this, "请输入手机号")
				findViewById<XEditText>(R.id.xet_account).requestFocus()
				return@setOnClickListener
			}
			if(!StringUtils.isPhone(tel)){
				showToast(this, "请输入正确的手机号")
				findViewById<XEditText>(R.id.xet_account).requestFocus()
				return@setOnClickListener
			}
			if(TextUtils.isEmpty(code)){
				showToast(this, "请输入正确的验证码")
				findViewById<TextView>(R.id.tv_reg_getcode).requestFocus()
				return@setOnClickListener
			}
			if(TextUtils.isEmpty(pwd)){
				showToast(this, "密码不能为空")
				findViewById<XEditText>(R.id.xet_password).requestFocus()
				return@setOnClickListener
			}
			if(TextUtils.isEmpty(confiemPwd)){
				showToast(this, "确认密码不能为空")
				findViewById<XEditText>(R.id.xet_confirm_password).requestFocus()
				return@setOnClickListener
			}
			if(confiemPwd!=pwd){
				showToast(this, "两次输入的密码不一致")
				findViewById<XEditText>(R.id.xet_confirm_password).requestFocus()
				return@setOnClickListener
			}
			DeviceUtils.hideKeyboard(this)
			// Only the password goes through EncrypAES; phone and code are sent as typed.
			mPresenter.signUp(tel, EncrypAES.getInstance("").EncrytorString(pwd), code)
		}
	}

	override fun start() {
	}

	override fun showLoading() {
		findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
	}

	override fun dismissLoading() {
		findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
	}

	override fun showCodeMsg(msg: String) {
		showToast(this, msg)
	}

	/**
	 * Success callback: stores the user ID, then closes without opening another screen.
	 */
	override fun setData(bean: UserBean) {
		mUserID = bean.getID()
		finish()
	}

	override fun showError(msg: String, errorCode: Int) {
		showToast(this, msg)
	}

	// Counts down 60 seconds on the get-code button, one tick per second
	inner class MyCountDownTimer<out T>(text: T?) : CountDownTimer(60000, 1000) {

		/**
		 * T is only used to cast the argument to TextView; the null checks below guard every later
		 * use.
		 */
		private val mTextView: TextView? = text as TextView

		override fun onTick(millisUntilFinished: Long) {

			// Once the activity is finishing, this hands cancellation to mHandler and skips
			// updating the view.
			if (isFinishing) {
				mHandler.sendEmptyMessage(mCountDownWhat)
				return
			}
			if (mTextView != null) {
				mTextView.setTextColor(ContextCompat.getColor(this@SignUpActivity, R.color.text_blue_color))
			}
			if (mTextView != null) {
				// Integer division floors the remaining time, so 59500 ms shows 59 seconds.
				mTextView.text = "正在发送("+String.format("%s秒", millisUntilFinished / 1000)+")"
			}
		}

		/**
		 * Restores the label, colour and clickability so that another code can be requested.
		 */
		override fun onFinish() {
			if (isFinishing) {
				return
			}
			if (mTextView != null) {
				mTextView.setTextColor(ContextCompat.getColor(this@SignUpActivity,R.color.text_black_color))
			}
			if (mTextView != null) {
				mTextView.text = "获取验证码"
			}
			if (mTextView != null) {
				mTextView.isClickable = true
			}
		}
	}
	/**
	 * Detaches the view attached in the constructor before the base teardown runs.
	 */
	override fun onDestroy() {
		mPresenter.detachView()
		super.onDestroy()
	}
}
