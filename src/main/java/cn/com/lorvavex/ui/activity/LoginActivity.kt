/*
 * Drives a login screen with two paths, and both end in the presenter's login call: phone plus
 * verification code, which uses type 0, and WeChat, which uses type 2. On the phone path, a text
 * watcher turns the submit button on or off, the code button starts a 60-second countdown while
 * the presenter requests a code, and the submit button checks the phone and code before calling
 * login. On the WeChat path, an auth request is sent and the auth code comes back through a
 * broadcast. Two background GETs follow, one for the token exchange and one for user info, and a
 * main-thread Handler chains them before logging in with the openid. On success, setData stores
 * the user ID and login type, sends an RxBus event and closes the screen.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.com.lorvavex.api.UriConstant
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.utils.DeviceUtils
import cn.com.lorvavex.java.utils.StringUtils
import cn.com.lorvavex.java.utils.WeChatShareUtil
import cn.com.lorvavex.java.widget.XEditText
import cn.com.lorvavex.mvp.contract.LoginContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.LoginPresenter
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

/**
 * 登陆
 */
class LoginActivity : BaseActivity(), LoginContract.View {

    // 登陆后的 userID
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    /**
     * Stored by the Preference delegate under SP_USER_LOGIN_TYPE, defaulting to 0; only setData
     * writes it, from bean.loginType.
     */
    private var mUserLoginType: Int by Preference(Constants.SP_USER_LOGIN_TYPE, 0)

    /**
     * Filled by init3thLogin, which runs first in initView; while it is null, the WeChat click
     * shows loading but sendReq is skipped by the safe call.
     */
    var mIWXAPI: IWXAPI? = null

    //验证码 倒计时
    inner class MyCountDownTimer<T>(text: T) : CountDownTimer(60000, 1000) {

        /**
         * The label this timer rewrites on each tick and restores when the countdown ends.
         */
        private var mTextView: TextView? = null

        init {
            // An unchecked cast, so constructing the timer with anything other than a TextView
            // throws ClassCastException.
            mTextView = text as TextView
        }

        override fun onFinish() {
            // The label is restored and made clickable again only if the activity is not
            // finishing, so a closing screen is not touched.
            if (!this@LoginActivity.isFinishing) {
                mTextView?.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.text_black_color))
                mTextView?.text = "获取验证码"
                mTextView?.isClickable = true
            }
        }

        /**
         * Runs once per second across 60000 ms; for example, millisUntilFinished 59000 shows 59
         * seconds, since 59000 / 1000 = 59.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (this@LoginActivity.isFinishing) {
                // While the activity is finishing, this posts a cancel request to mHandler instead
                // of updating the label.
                mHandler.sendEmptyMessage(mCountDownWhat)
            } else {
                mTextView?.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.text_blue_color))
                mTextView?.text = "正在发送(%s秒)".format(millisUntilFinished / 1000)
            }
        }

    }


    /**
     * Created in initView and reused for every request; start() restarts the same 60-second run.
     */
    var mMyCountDownTimer: MyCountDownTimer<TextView>? = null

    /**
     * The message code that mHandler treats as a request to cancel the countdown.
     */
    var mCountDownWhat: Int = 0x01

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * cancel runs on that thread.
     */
    var mHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == mCountDownWhat) {
                mMyCountDownTimer?.cancel()
            }
        }

    }

    private var alphaAnimation: AlphaAnimation? = null

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
    }

    private val mPresenter: LoginPresenter by lazy { LoginPresenter() }

    /**
     * Runs during construction, so the lazy presenter is created and attached before any lifecycle
     * callback can reach it.
     */
    init {
        mPresenter.attachView(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Registers the WeChat receiver before the WeChat button can be clicked; onDestroy
        // unregisters it.
        init3thLogin()
        findViewById<LinearLayout>(R.id.ll_title_bar_back).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.ll_title_bar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "登录"
        findViewById<ImageView>(R.id.login_with_wechat).setOnClickListener {
            showLoading()
            // The result does not come back here; it arrives as a broadcast handled by
            // WXLoginReceiver, and loading stays visible until an error, a cancel or the end of
            // the login.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "l_wx_login"
            req.transaction = "YOUR_WECHAT_APP_ID"
            mIWXAPI?.sendReq(req)
        }
        //随便看看
        findViewById<LinearLayout>(R.id.ll_login_kankan).setOnClickListener {
            finish()
        }

        //手机号码监听
        findViewById<XEditText>(R.id.xet_account).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Text is trimmed of every character at or below a space; the button is enabled when
            // isPhone accepts the text or when the trimmed length is exactly 11, so the submit
            // handler validates again.
            override fun afterTextChanged(s: Editable) {
                var str = s.toString().trim {
                    it <= ' '
                }
                if (StringUtils.isPhone(str)) {
                    findViewById<Button>(R.id.btn_submit_login).isClickable = true
                    findViewById<Button>(R.id.btn_submit_login).background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.login_submit_button_press)
                    findViewById<TextView>(R.id.tv_reg_getcode).setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.text_black_color))
                } else {
                    if (s.toString().trim().length == 11) {
                        findViewById<Button>(R.id.btn_submit_login).isClickable = true
                        findViewById<Button>(R.id.btn_submit_login).background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.login_submit_button_press)
                        findViewById<TextView>(R.id.tv_reg_getcode).setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.text_black_color))
                    } else {
                        findViewById<Button>(R.id.btn_submit_login).isClickable = false
                        findViewById<Button>(R.id.btn_submit_login).background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.login_submit_button_normal)
                        findViewById<TextView>(R.id.tv_reg_getcode).setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.color_gray_text))
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        //获取验证码
        findViewById<TextView>(R.id.tv_reg_getcode).setOnClickListener {
            // Reads the untrimmed text, unlike the watcher, so surrounding spaces reach isPhone
            // here.
            val phone = findViewById<XEditText>(R.id.xet_account).text.toString()
            if (StringUtils.isPhone(phone)) {
                // The button stays unclickable until the timer's onFinish restores it.
                findViewById<TextView>(R.id.tv_reg_getcode).isClickable = false
                mMyCountDownTimer?.start()
                mPresenter.getCode(phone)
            } else {
                showToast(this,"请输入正确的手机号")
            }
        }
        // Built after the listener above is attached, but before any click can happen, because
        // clicks only arrive after initView returns.
        mMyCountDownTimer = MyCountDownTimer(findViewById(R.id.tv_reg_getcode))

        //登陆提交
        findViewById<Button>(R.id.btn_submit_login).setOnClickListener {
            // Checks run in order (phone empty, phone format, code empty), and the first failure
            // shows a toast and stops; a valid pair logs in with type 0.
            val phone = findViewById<XEditText>(R.id.xet_account).text.toString()
            val code = findViewById<XEditText>(R.id.xet_reg_code).text.toString()
            if (TextUtils.isEmpty(phone)) {
                showToast(this,"请输入手机号")
                findViewById<XEditText>(R.id.xet_account).requestFocus()
                return@setOnClickListener
            }
            if (!StringUtils.isPhone(phone)) {
                showToast(this,"请输入正确的手机号")
                findViewById<XEditText>(R.id.xet_account).requestFocus()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                showToast(this,"验证码不能为空")
                findViewById<TextView>(R.id.tv_reg_getcode).requestFocus()
                return@setOnClickListener
            }
            DeviceUtils.hideKeyboard(this)
            mPresenter.login(phone, code, 0)
        }
    }

    /**
     * A single instance, so the same object that init3thLogin registers is the one onDestroy
     * unregisters.
     */
    private val wxLoginReceiver = WXLoginReceiver()

    /**
     * 自定义广播接收器
     */
    inner class WXLoginReceiver : BroadcastReceiver() {
        // The login action passes the code extra to wxLogin, the cancel action only hides loading,
        // and any other action does nothing.
        override fun onReceive(context: Context, intent: Intent) {
            Log.i("WXLoginReceiver", "start")
            if ("wx.action.login" == intent.action) {
                val code = intent.getStringExtra("wx.login.code")
                wxLogin(code)
                Log.i("WXLoginReceiver", "code received")
            } else if ("wx.action.logincancel" == intent.action) {
                dismissLoading()
            }
        }
    }

    override fun start() {

    }

    /**
     * 登陆后的操作
     */
    override fun setData(bean: UserBean) {
        /** 保存用户ID*/
        mUserID = bean.ID
        // Stored together with the ID so later reads see the way this user signed in.
        mUserLoginType = bean.loginType
        // Sends 1007 on RxBus before closing, so subscribers are told while this screen is still
        // alive.
        RxBus.get().send(1007)
        finish()
    }

    /**
     * Called when the openid has no bound phone; it hands the openid to LoginBindPhoneActivity and
     * closes this screen.
     */
    override fun setWxNoBindPhone(openId: String?) {
        val intent = Intent(this@LoginActivity, LoginBindPhoneActivity::class.java)
        intent.putExtra("openId", openId)
        startActivity(intent)
        finish()
    }

    override fun showCodeMsg(msg: String) {
        showToast(this,msg)
    }

    /**
     * Hides loading so that any failure, from either path, leaves the screen usable; errorCode is
     * not used.
     */
    override fun showError(msg: String, errorCode: Int) {
        dismissLoading()
        showToast(this,msg)
    }

    override fun showLoading() {
        findViewById<RelativeLayout>(R.id.layout_loading).visibility = View.VISIBLE
    }

    override fun dismissLoading() {
        findViewById<RelativeLayout>(R.id.layout_loading).visibility = View.GONE
    }

    override fun onDestroy() {
        // Unregisters before detaching the presenter; each registerReceiver in init3thLogin needs
        // exactly one matching call here.
        unregisterReceiver(wxLoginReceiver)
        mPresenter.detachView()
        super.onDestroy()
    }

    private fun init3thLogin() {
        mIWXAPI = WeChatShareUtil.getInstance(this).api
        val filter = IntentFilter()
        filter.addAction("wx.action.login")
        val wxFilter = IntentFilter("wx.action.login")
        wxFilter.addAction("wx.action.logincancel")
        // Only senders holding this package's broadcast permission can deliver the login or cancel
        // actions to the receiver.
        registerReceiver(wxLoginReceiver, wxFilter, "$packageName.permission.BROADCAST", null)
    }

    private fun wxLogin(code: String) {
        // The auth code is put into the token-exchange query without encoding.
        val url = "${UriConstant.WX_API_HOST}/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=$code&grant_type=authorization_code"
        getWXAsynHttp(url)
    }

    /**
     * The GET runs on a new thread because network access on the main thread throws; its result,
     * null on failure, goes to mLoginHandler as message 1.
     */
    private fun getWXAsynHttp(url: String) {
        Thread(Runnable {
            val result = sendGet(url)
            val tag = "WXLoginReceiversns"
            Log.i(tag, if (result == null) "no response" else "response received")
            val msg = mLoginHandler.obtainMessage()
            msg.what = 1
            msg.obj = result
            mLoginHandler.sendMessage(msg)
        }).start()
    }

    /**
     * Message 1 carries the token response, which is parsed and starts the user-info GET on
     * another thread; message 2 carries that response and leads to loginWXtoServer.
     */
    private inner class LoginHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val str = msg.obj as String?
                    if (str.isNullOrEmpty()) {
                        dismissLoading()
                        showToast(this@LoginActivity, "网络错误")
                        return
                    }
                    try {
                        // optString gives an empty string for a missing key, so the user-info URL
                        // is still built and requested without a token or openid.
                        val jsonobject = JSONObject(str)
                        val access_token = jsonobject.optString("access_token")
                        val openid = jsonobject.optString("openid")
                        val url = "${UriConstant.WX_API_HOST}/sns/userinfo?access_token=" + access_token + "&openid=" + openid
                        val thread = Thread(Runnable {
                            val result2 = sendGet(url)
                            val msg = obtainMessage()
                            msg.what = 2
                            msg.obj = result2
                            sendMessage(msg)
                        })
                        thread.start()
                    } catch (e: JSONException) {
                        dismissLoading()
                        Toast.makeText(this@LoginActivity, "网络错误", Toast.LENGTH_SHORT).show()
                    }

                }
                2 -> {
                    // A null response becomes an empty string, and JSONObject on it throws
                    // JSONException, which ends in the network-error toast.
                    val str2 = msg.obj as String? ?: ""
                    try {
                        val jsonobject = JSONObject(str2)
                        // An absent openid becomes an empty string and is still passed to the
                        // server login.
                        val openid = jsonobject.optString("openid")
                        loginWXtoServer(openid)
                    } catch (e: JSONException) {
                        dismissLoading()
                        showToast(this@LoginActivity,"网络错误")
                    }

                }
                else -> {
                }
            }
        }
    }


    /**
     * Returns only the first line of the body, and only for HTTP 200; any other status or any
     * exception returns null.
     */
    fun sendGet(requestUrl: String): String? {
        /*
	     *    1 . 根据URL地址,加载这个资源,获取到一个HttpURlconnection对象
	     */
        val content: String
        try {
            val url = URL(requestUrl) //创建URL对象
            val connection = url.openConnection()
            val con = connection as HttpURLConnection//由于home多态,不能够直接调用子类方法
            con.requestMethod = "GET"//一定要用大写,因为源码中就是用大写GET,POST
            con.doOutput = false//是否向httpURLconnetion对象输出数据,因为这里是向服务器取数据,所以用get方法的话这里就为false
            con.doInput = true//从连接读取响应
            // Both the connect and read timeouts are 8000 ms, so a stalled request fails after
            // about 8 seconds and returns null.
            con.connectTimeout = 8000//设置连接主机的超时时间,
            con.readTimeout = 8000//设置从主机读取数据的超时时间单位毫秒
            con.connect()//建立连接,从上述几个参数配置好后建立连接

            if (HttpURLConnection.HTTP_OK == con.responseCode) {//当改请求码为被接收时
                val sb = StringBuffer()//创建StringBuffer
                val bf = BufferedReader(InputStreamReader(con.inputStream))//输入流获取响应信息
                content = bf.readLine()//单行直接获取
                sb.append(content)//由于下面有可能会输出多行,所以要append,虽然这里就一行
                bf.close()//关闭输入流

                return sb.toString()//抓取的结果由上述的一行变为sb.toString()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null


    }


    /**
     * Initialized during construction on the main thread, so both background threads post their
     * results back to that thread.
     */
    private val mLoginHandler = LoginHandler()

    /**
     * The openid goes in as the account, with an empty code and type 2.
     */
    fun loginWXtoServer(openid: String) {
        // WeChat's answer can come after the screen closed, when its presenter is detached.
        if (isDestroyed) return
        mPresenter.login(openid, "", 2)
    }

}
