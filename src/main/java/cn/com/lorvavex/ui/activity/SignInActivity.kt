/*
 * Sign-in screen that checks a phone number and password, encrypts the password and passes both to
 * SignInPresenter, which reports back through the View callbacks. On success the returned user ID
 * is saved to preferences and the screen closes. A broadcast receiver registered in initView also
 * accepts a WeChat authorization code. That code starts two HTTP GETs on background threads, each
 * posting its result to mLoginHandler on the main thread: first the code is exchanged for an
 * access token, then the user profile is fetched. The presenter is attached when the activity is
 * built, and both it and the receiver are released in onDestroy.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Toast

import cn.com.lorvavex.api.UriConstant
import cn.com.lorvavex.Constants
import cn.com.lorvavex.showToast
import cn.com.lorvavex.MyApplication
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.utils.DeviceUtils
import cn.com.lorvavex.java.utils.EncrypAES
import cn.com.lorvavex.java.utils.StringUtils
import cn.com.lorvavex.mvp.contract.SignInContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.SignInPresenter
import cn.com.lorvavex.utils.Preference

import com.tencent.mm.opensdk.openapi.IWXAPI

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_sign_in.*

import org.json.JSONException
import org.json.JSONObject

class SignInActivity : BaseActivity(), SignInContract.View {

    /**
     * Backed by Preference, so assigning it persists the ID under Constants.SP_USER_ID; reading it
     * before any sign-in gives the empty default.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun setData(bean: UserBean) {
        // The ID is written through the delegate before finish() closes this screen.
        mUserID = bean.ID
        finish()
    }

    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
    }

    fun login() {
        // Ends the WeChat chain by hiding the loading view; the parsed profile fields are not
        // passed anywhere.
        dismissLoading()
    }

    private val mPresenter: SignInPresenter by lazy {
        SignInPresenter()
    }

    /**
     * Runs during construction, before onCreate, so the lazily created presenter is attached
     * before any view callback can fire.
     */
    init {
        mPresenter.attachView(this)
    }

    private val wxLoginReceiver = WXLoginReceiver()
    var mIWXAPI: IWXAPI? = null
    private var mUserLoginType:Int by Preference(Constants.SP_USER_LOGIN_TYPE, 0)
    /**
     * Created without an explicit Looper, so it binds to the thread constructing the activity, the
     * main thread; background threads post here so view calls run on the UI thread. Message 1
     * carries the token response, message 2 the profile response.
     */
    private val mLoginHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // A null body from sendGet becomes "", which JSONObject rejects with a
                    // JSONException, so a failed request ends in the catch that hides loading and
                    // shows a toast.
                    val s = msg.obj as String? ?: ""
                    try {
                        val obj = JSONObject(s)
                        val accessToken = obj.optString("access_token")
                        val openId = obj.optString("openid")
                        val unionID = obj.optString("unionid")
                        // optString returns "" for a missing key, so a response lacking these keys
                        // still yields a URL, just with empty parameters.
                        val userInfoUrl = "${UriConstant.WX_API_HOST}/sns/userinfo?access_token=$accessToken&openid=$openId"

                        // The request must stay off the main thread; obtainMessage and sendMessage
                        // belong to this Handler, so the profile response returns here as what =
                        // 2.
                        thread {
                            val data = sendGet(userInfoUrl);
                            val message = obtainMessage()
                            message.what = 2
                            message.obj = data
                            sendMessage(message)
                        }
                    } catch (e: JSONException) {
                        dismissLoading()
                        Toast.makeText(this@SignInActivity, "网络错误", Toast.LENGTH_SHORT).show()
                    }
                }
                2 -> {
                    val s = msg.obj as String? ?: ""
                    try {
                        val obj = JSONObject(s)

                        val openId: String = obj.optString("openid")
                        val unionID: String = obj.optString("unionid")
                        val nickname: String = obj.optString("nickname")
                        val sex: Int = obj.optInt("sex")
                        val logo: String = obj.optString("headimgurl")
                        login()
                    } catch (e: JSONException) {
                        dismissLoading()
                        showToast("网络错误")
                    }
                }
            }
        }
    }

    override fun start() {
    }

    /**
     * 初始化第三方登陆
     */
    private fun init3thLogin() {
        mIWXAPI = MyApplication.mWeChatShareUtil.api
        val intentFilter = IntentFilter()
        intentFilter.addAction("wx.action.login")
        // The permission argument restricts delivery to senders holding
        // "$packageName.permission.BROADCAST"; the filter lists only the login action.
        registerReceiver(wxLoginReceiver, intentFilter, "$packageName.permission.BROADCAST", null)
    }

    /**
     * access_token, openid    用户凭证code
     */
    private fun wxLogin(code: String) {
        showLoading()
        // Exchanges the authorization code for an access token; the response is handled as message
        // 1.
        val getAccessTokenURL = "${UriConstant.WX_API_HOST}/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code"
        getWXAsynHttp(getAccessTokenURL)
    }

    private fun getWXAsynHttp(url: String) {
        // Runs sendGet off the main thread; a null result is forwarded unchanged and handled by
        // the parser's catch.
        thread {
            val data = sendGet(url);
            // The response carries the access token, so only its size is logged
            Log.i("WXLoginReceiversns", "response length: ${data?.length}")

            val message = mLoginHandler.obtainMessage()
            message.what = 1
            message.obj = data
            mLoginHandler.sendMessage(message)
        }
    }

    /**
     * 通过get获取网络数据
     */
    fun sendGet(requestUrl: String): String? {
        try {
            val url = URL(requestUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.doOutput = false
            urlConnection.doInput = true
            // Connection and read each time out after 8 * 1000 = 8000 ms, raising an exception
            // that the catch turns into null.
            urlConnection.connectTimeout = 8 * 1000
            urlConnection.readTimeout = 8 * 1000
            urlConnection.connect()
            val responseCode = urlConnection.responseCode
            // Only HTTP 200 yields a body; any other code falls through to the final return null.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                val result = StringBuffer()
                val reader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                var s = reader.readLine()
                while (s != null) {
                    // readLine strips line endings, so a newline is added after each line; a
                    // one-line body "{}" comes back as "{}\n", which JSONObject still parses.
                    result.append(s).append("\n")
                    s = reader.readLine()
                }
                reader.close()
                return result.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()

            return null
        }

        return null
    }

    override fun layoutId(): Int {
        return R.layout.activity_sign_in
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        init3thLogin()

        ll_title_bar_back.setVisibility(View.VISIBLE)
        ll_title_bar_back.setOnClickListener {
            finish()
        }

        tv_title.text = "登录"


        ll_title_bar_more.setVisibility(View.VISIBLE)
        ll_title_bar_more.setOnClickListener {
            val intent = Intent(this@SignInActivity, SignUpActivity::class.java)
            startActivity(intent)
            finish()
        }

        tv_title_bar_more.setVisibility(View.VISIBLE)
        tv_title_bar_more.text = "注册"

        xet_account.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Enables the button when isPhone accepts the trimmed text or it has exactly 11
                // characters; for example, " 12345678901 " trims to 11 characters and enables it
                // even if isPhone rejects it.
                if (StringUtils.isPhone(s.toString().trim { it <= ' ' }) || s.toString().trim().length == 11) {
                    btn_submit_login.isClickable = true
                    btn_submit_login.setBackground(ContextCompat.getDrawable(this@SignInActivity, R.drawable.login_submit_button_press))
                } else {
                    btn_submit_login.isClickable = false
                    btn_submit_login.setBackground(ContextCompat.getDrawable(this@SignInActivity, R.drawable.login_submit_button_normal))
                }
            }
        })

        btn_submit_login.setOnClickListener {
            val accountStr = xet_account.text.toString()
            val passwordStr = xet_password.text.toString()
            // Checks run in order: empty account, invalid phone, empty password. Each failure
            // shows a toast, focuses the field and returns before any request.
            if (TextUtils.isEmpty(accountStr)) {
                showToast("请输入手机号")
                xet_account.requestFocus()
                return@setOnClickListener
            } else if (!StringUtils.isPhone(accountStr)) {
                showToast("请输入正确的手机号")
                xet_account.requestFocus()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(passwordStr)) {
                showToast("密码不能为空")
                xet_password.requestFocus()
                return@setOnClickListener
            }
            DeviceUtils.hideKeyboard(this@SignInActivity)

            // Only the encrypted password reaches the presenter; the plain text stays inside this
            // listener.
            val password = EncrypAES.getInstance("").EncrytorString(passwordStr);
            mPresenter.signIn(accountStr, password, "0")
        }

        login_with_wechat.setOnClickListener {
            // This button only shows a toast; the WeChat chain is reached only through the
            // broadcast receiver.
            showToast("抱歉，暂未开通")
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        // Detaching first keeps presenter callbacks from reaching a view being destroyed; the
        // receiver is removed before the superclass teardown.
        mPresenter.detachView()
        //注销BroadcastReceiver
        unregisterReceiver(wxLoginReceiver)
        super.onDestroy()
    }

    private var alphaAnimation: AlphaAnimation? = null

    /**
     * An inner class so onReceive can call the activity's wxLogin and dismissLoading; a receiver
     * registered without a Handler runs on the main thread.
     */
    inner class WXLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("wx.action.login".equals(intent.action)) {
                // Starts the token exchange with the code carried in the intent extra.
                wxLogin(intent.getStringExtra("wx.login.code"))
            } else if ("wx.action.logincancel" == intent.action) {
                dismissLoading()
            }
        }
    }
}
