/*
 * Lets the user change the phone number used as their account, or bind one when the account has
 * none, with a presenter doing the remote calls and calling back into this activity. start asks
 * the presenter for the user record under the saved user ID, and setInitUserInfoData chooses the
 * panel to show: the old-number panel when the username is a phone number, otherwise the
 * new-number panel. Submitting the old number leads to setOldUserInfoData, which switches to the
 * new-number panel. Submitting the new number leads to setNewUserInfoData, which closes the
 * screen. Each get-code link starts a 60-second timer that keeps it unclickable while the
 * countdown runs.
 */
package cn.com.lorvavex.ui.activity

import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.MultipleStatusView
import cn.com.lorvavex.java.utils.DeviceUtils
import cn.com.lorvavex.java.utils.StringUtils
import cn.com.lorvavex.java.widget.XEditText
import cn.com.lorvavex.mvp.contract.EditAccountContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.EditAccountPresenter
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference

/**
 * 修改手机号Activity
 */

class EditAccountActivity : BaseActivity(), EditAccountContract.View {

    /**
     * Created on first use; initView attaches this view to it and onDestroy detaches it, so
     * presenter callbacks are only expected between those two calls.
     */
    private val mPresenter: EditAccountPresenter by lazy { EditAccountPresenter() }
    /**
     * Reads and writes go through the Preference delegate under SP_USER_ID, so the assignment in
     * setInitUserInfoData goes through that key as well.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")
    private var mUserLoginType: Int by Preference(Constants.SP_USER_LOGIN_TYPE, 0)

    override fun start() {
        mPresenter.getUserInfo(mUserID)
    }

    override fun initData() {

    }

    override fun showOldPhoneCodeMsg(msg: String) {
        showToast(msg)
    }

    override fun showNewPhoneCodeMsg(msg: String) {
        showToast(msg)
    }

    /**
     * The status view is looked up on every call with a nullable type, so a layout without it
     * turns showLoading and dismissLoading into no-ops.
     */
    override fun showLoading() {
        findViewById<MultipleStatusView?>(R.id.multipleStatusView)?.showLoading()
    }

    override fun dismissLoading() {
        findViewById<MultipleStatusView?>(R.id.multipleStatusView)?.showContent()
    }

    /**
     * The non-null assertion is safe because TextUtils.isEmpty returns true for null and
     * short-circuits the condition; for example, a null or empty username goes straight to the
     * bind panel.
     */
    override fun setInitUserInfoData(bean: UserBean) {
        dismissLoading()
        mUserID = bean.ID
        mUserLoginType = bean.loginType

        //如果用户名字存在，且是手机号的时候，将转入修改页面
        if (!TextUtils.isEmpty(bean.username) && StringUtils.isPhone(bean.username!!)) {
            findViewById<TextView>(R.id.tv_title).text = "修改手机号"
            findViewById<LinearLayout>(R.id.ll_old_account).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_new_account).visibility = View.GONE
        } else {
            //用户名不存在或者不是手机号，直接绑定手机
            findViewById<TextView>(R.id.tv_title).text = "绑定手机号"
            findViewById<LinearLayout>(R.id.ll_old_account).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_new_account).visibility = View.VISIBLE
        }
    }

    /**
     * Only the login type is refreshed here; the user ID keeps the value set by
     * setInitUserInfoData, which submitNewPhone later sends.
     */
    override fun setOldUserInfoData(bean: UserBean) {
        dismissLoading()
        mUserLoginType = bean.loginType
        findViewById<LinearLayout>(R.id.ll_old_account).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_new_account).visibility = View.VISIBLE
    }

    override fun setNewUserInfoData(bean: UserBean) {
        dismissLoading()
        mUserLoginType = bean.loginType
        showToast("修改成功")
        finish()
    }

    /**
     * Hides loading first so the status view does not stay on its loading state after a failed
     * request.
     */
    override fun showError(msg: String, errorCode: Int) {
        dismissLoading()
        showToast(msg)
    }


    override fun layoutId(): Int {
        return R.layout.fragment_edit_account
    }


    override fun initView() {
        mPresenter.attachView(this)

        findViewById<LinearLayout?>(R.id.ll_title_bar_back).visibility = View.VISIBLE
        findViewById<LinearLayout?>(R.id.ll_title_bar_back).setOnClickListener {
            finish()
        }

        // Placeholder title; setInitUserInfoData overwrites it once the user record arrives.
        findViewById<TextView>(R.id.tv_title).text = "修改手机号"



        //------------------------------修改手机号------------------------------------------------------------

        findViewById<XEditText>(R.id.xet_old_account).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Enables the button when the trimmed text passes isPhone or has exactly 11
                // characters. For example, " 12345678901 " trims to 11 characters and enables it
                // whatever isPhone says. The click handler checks again with isPhone on the
                // untrimmed text.
                if (StringUtils.isPhone(s.toString().trim { it <= ' ' }) || s.toString().trim().length == 11) {
                    findViewById<Button>(R.id.btn_submit_old).isClickable = true
                    findViewById<Button>(R.id.btn_submit_old).background = ContextCompat.getDrawable(this@EditAccountActivity, R.drawable.login_submit_button_press)
                } else {
                    findViewById<Button>(R.id.btn_submit_old).isClickable = false
                    findViewById<Button>(R.id.btn_submit_old).background = ContextCompat.getDrawable(this@EditAccountActivity, R.drawable.login_submit_button_normal)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // The link is made unclickable and the timer started before the request is sent. Only the
        // timer's onFinish makes the link clickable again, so it stays locked for the full
        // countdown whether or not the request succeeds.
        findViewById<TextView>(R.id.tv_old_reg_getcode).setOnClickListener {
            val input_mobile = findViewById<XEditText>(R.id.xet_old_account).text.toString()
            //获取手机验证码
            if (StringUtils.isPhone(input_mobile)) {
                findViewById<TextView>(R.id.tv_old_reg_getcode).isClickable = false
                mMyCountDownTimerOld?.start()
                mPresenter.getOldPhoneCode(input_mobile)
            } else {
                showToast("请输入正确的手机号")
            }
        }
        // Assigned after the listener above is set but before any click can run, so
        // mMyCountDownTimerOld?.start() finds the timer. The same timer instance is reused for
        // every request.
        mMyCountDownTimerOld = MyCountDownTimer<TextView>(findViewById<TextView>(R.id.tv_old_reg_getcode))

        findViewById<Button>(R.id.btn_submit_old).setOnClickListener {
            //获取输入框中输入的手机号、验证码
            val account = findViewById<XEditText>(R.id.xet_old_account).text.toString()
            val code = findViewById<XEditText>(R.id.xet_old_reg_code).text.toString()

            // Checks run in order: empty number, then number format, then empty code. Each failure
            // shows a toast, moves focus, and returns before the presenter is called.
            if (TextUtils.isEmpty(account)) {
                showToast("手机号不能为空")
                findViewById<XEditText>(R.id.xet_old_account).requestFocus()
                return@setOnClickListener
            } else if (!StringUtils.isPhone(account)) {
                showToast("请输入正确的手机号")
                findViewById<XEditText>(R.id.xet_old_account).requestFocus()
                return@setOnClickListener
            } else if (TextUtils.isEmpty(code)) {
                showToast("验证码不能为空")
                findViewById<TextView>(R.id.tv_old_reg_getcode).requestFocus()
                return@setOnClickListener
            }
            // Hides the keyboard before the request so the loading and result views are not
            // covered.
            DeviceUtils.hideKeyboard(this@EditAccountActivity)
            mPresenter.submitOldPhone(account, code)
        }


        //----------------------------绑定手机号------------------------------------------------------------

        findViewById<XEditText>(R.id.xet_new_account).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Same enabling rule as the old-number field, applied to the new-number button.
                if (StringUtils.isPhone(s.toString().trim { it <= ' ' }) || s.toString().trim().length == 11) {
                    findViewById<Button>(R.id.btn_submit_new).isClickable = true
                    findViewById<Button>(R.id.btn_submit_new).background = ContextCompat.getDrawable(this@EditAccountActivity, R.drawable.login_submit_button_press)
                } else {
                    findViewById<Button>(R.id.btn_submit_new).isClickable = false
                    findViewById<Button>(R.id.btn_submit_new).background = ContextCompat.getDrawable(this@EditAccountActivity, R.drawable.login_submit_button_normal)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Mirrors the old-number link, using the new-number field and its own timer.
        findViewById<TextView>(R.id.tv_new_reg_getcode).setOnClickListener {
            //获取手机验证码
            val input_mobile = findViewById<XEditText>(R.id.xet_new_account).text.toString()
            if (StringUtils.isPhone(input_mobile)) {
                findViewById<TextView>(R.id.tv_new_reg_getcode).isClickable = false
                mMyCountDownTimerNew?.start()
                mPresenter.getOldPhoneCode(input_mobile)

            } else {
                showToast("请输入正确的手机号")
            }
        }
        mMyCountDownTimerNew = MyCountDownTimer<TextView>(findViewById<TextView>(R.id.tv_new_reg_getcode))

        findViewById<Button>(R.id.btn_submit_new).setOnClickListener {
            //获取输入框中输入的手机号、验证码
            val account = findViewById<XEditText>(R.id.xet_new_account).text.toString()
            val code = findViewById<XEditText>(R.id.xet_new_reg_code).text.toString()

            if (TextUtils.isEmpty(account)) {
                showToast("手机号不能为空")
                findViewById<XEditText>(R.id.xet_new_account).requestFocus()
                return@setOnClickListener
            } else if (!StringUtils.isPhone(account)) {
                showToast("请输入正确的手机号")
                findViewById<XEditText>(R.id.xet_new_account).requestFocus()
                return@setOnClickListener
            } else if (TextUtils.isEmpty(code)) {
                showToast("验证码不能为空")
                findViewById<TextView>(R.id.tv_new_reg_getcode).requestFocus()
                return@setOnClickListener
            }
            DeviceUtils.hideKeyboard(this@EditAccountActivity)
            // Unlike the old-number submit, this passes the user ID along with the new number and
            // code.
            mPresenter.submitNewPhone(mUserID, account, code)
        }
    }

    override fun onDestroy() {
        // Detaches before the base class tears down, so presenter results arriving later do not
        // reach a destroyed activity.
        mPresenter.detachView()
        super.onDestroy()
    }

    //---------------------------------------------------------------

    var mCountDownWhatOld = 0X000001
    /**
     * Message codes for mHandler; the two only need to differ so that handleMessage can tell which
     * timer to cancel.
     */
    var mCountDownWhatNew = 0X000002
    var mMyCountDownTimerOld: MyCountDownTimer<TextView>? = null
    var mMyCountDownTimerNew: MyCountDownTimer<TextView>? = null
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * cancel calls are posted to that thread rather than made inside onTick.
     */
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                mCountDownWhatOld -> {
                    if (mMyCountDownTimerOld != null)
                        mMyCountDownTimerOld!!.cancel()
                }
                mCountDownWhatNew -> {
                    if (mMyCountDownTimerNew != null)
                        mMyCountDownTimerNew!!.cancel()
                }
            }
        }
    }

    /**
     * Counts down 60,000 ms in 1,000 ms ticks. The generic argument is cast to TextView at
     * construction, so passing anything else throws ClassCastException there.
     */
    inner class MyCountDownTimer<T> constructor(text: T) : CountDownTimer(60 * 1000, 1000) {
        private val mTextView: TextView? = text as TextView

        override fun onTick(millisUntilFinished: Long) {
            //页面关闭时取消两个计时器，否则显示剩余秒数
            if (isFinishing) {
                mHandler.sendEmptyMessage(mCountDownWhatOld)
                mHandler.sendEmptyMessage(mCountDownWhatNew)
            } else {
                if (mTextView != null)
                    mTextView.setTextColor(ContextCompat.getColor(this@EditAccountActivity, R.color.text_blue_color))

                // Seconds come from integer division; for example, 45,300 ms remaining shows 45,
                // and the last ticks can show 0.
                if (mTextView != null) mTextView.text = "正在发送(" + String.format("%s秒", millisUntilFinished / 1000) + ")"
            }

        }

        override fun onFinish() {
            // Restores the label, colour and clickability only while the activity is still open,
            // so nothing is done to the views of a closing screen.
            if (!isFinishing) {
                if (mTextView != null)
                    mTextView.setTextColor(ContextCompat.getColor(this@EditAccountActivity, R.color.text_black_color))

                if (mTextView != null) mTextView.text = "获取验证码"
                if (mTextView != null) mTextView.isClickable = true
            }
        }
    }
}
