/*
 * Settings screen that opens the profile and account editors, logs the user out, and binds a
 * WeChat account. Binding runs as a chain: the click sends a WeChat SDK auth request,
 * WXLoginReceiver gets the resulting code or a cancel, wxLogin trades the code for a token on a
 * background thread, and mLoginHandler fetches the user info and passes its openid to
 * loginWXtoServer. The presenter then answers through setData or showError. The presenter is
 * attached at construction and detached in onDestroy, and the receiver registered in initView is
 * unregistered in onDestroy.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast

import cn.com.lorvavex.api.UriConstant
import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.utils.WeChatShareUtil
import cn.com.lorvavex.mvp.contract.SettingsContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.SettingsPresenter
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.fragment_settings.*

import org.json.JSONException
import org.json.JSONObject

class SettingsActivity : BaseActivity(), SettingsContract.View {
    private var openId:String=""
    private var mTitle = ""
    /**
     * Backed by Preference under SP_USER_ID with an empty default, so assigning to it writes the
     * stored user id.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID,"")
    private val mPresenter: SettingsPresenter by lazy { SettingsPresenter() }

    init {
        // Attaching in init gives the presenter its view before any lifecycle callback can reach
        // it.
        mPresenter.attachView(this)
    }

    /**
     * Presenter success callback for bindWechat; the bean is not read, only the label switches to
     * the rebind text.
     */
    override fun setData(bean: UserBean) {
        tv_account_bind_wechat.text="换绑微信"
    }

    override fun showError(msg: String, errorCode: Int) {
        dismissLoading()
        showToast(this,msg)
    }

    override fun initData() {
        // A missing extra becomes an empty string, which initView treats as not yet bound.
        openId = intent.getStringExtra("openId") ?: ""
    }

    override fun initView() {
        // Runs first so mIWXAPI and the receiver exist before the bind row can be clicked.
        init3thLogin()
        ll_title_bar_back.visibility = VISIBLE
        ll_title_bar_back.setOnClickListener {
            finish()
        }
        tv_title.text = "设置"
        rl_personal_information_editor.setOnClickListener {
            val intent = Intent(this,EditMyInfoActivity::class.java)
            startActivity(intent)
        }
        rl_account_security_settings.setOnClickListener {
            val intent = Intent(this,EditAccountActivity::class.java)
            startActivity(intent)
        }
        rl_account_bind_wechat.setOnClickListener {
            // The overlay stays up until a cancel broadcast, a JSON error in mLoginHandler, or the
            // presenter's showError hides it.
            showLoading()
            val req = SendAuth.Req()
            req.transaction = "YOUR_WX_APP_ID"
            req.scope = "snsapi_userinfo"
            req.state = "l_wx_login"
            // With mIWXAPI null, ?. skips the send.
            mIWXAPI?.sendReq(req)
        }
        rl_my_logout.setOnClickListener {
            // Clearing through the delegate empties the stored user id before code 1006 goes out
            // on RxBus and the login screen opens.
            mUserID = ""
            RxBus.get().send(1006)
            val intent = Intent(this,LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
        // An empty openId shows the bind label, any other value shows the rebind label.
        if (openId.isNullOrEmpty()){
            tv_account_bind_wechat.text="绑定微信"
        }else{
            tv_account_bind_wechat.text="换绑微信"
        }
    }

    override fun showLoading() {
        layout_loading.visibility = VISIBLE
    }

    override fun dismissLoading() {
        layout_loading.visibility = GONE
    }

    override fun start() {
    }

    override fun onDestroy() {
        // Pairs with the registration in init3thLogin.
        unregisterReceiver(wxLoginReceiver)
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_settings
    }

    var mIWXAPI: IWXAPI? = null
    private val wxLoginReceiver = WXLoginReceiver()
    private fun init3thLogin() {
        mIWXAPI = WeChatShareUtil.getInstance(this).api

        val filter = IntentFilter()
        filter.addAction("wx.action.login")
        // One receiver handles both the login and cancel actions, and only senders holding the
        // app's own "<packageName>.permission.BROADCAST" permission can deliver them.
        registerReceiver(wxLoginReceiver, IntentFilter("wx.action.login").apply { addAction("wx.action.logincancel") }, "$packageName.permission.BROADCAST", null)
    }

    // what 1: access token response, what 2: user info response
    @SuppressLint("HandlerLeak")
    private val mLoginHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Handler() binds to the looper of the thread that builds the activity, so both
            // branches run there and may touch views.
            when (msg.what) {
                1 -> {
                    val token = msg.obj as? String ?: ""
                    try {
                        val jsonObject = JSONObject(token)
                        val accessToken = jsonObject.optString("access_token")
                        // optString gives "" for a missing key, so the URL is still built and a
                        // bad token only shows up in the next response.
                        val userUrl = "${UriConstant.WX_API_HOST}/sns/userinfo?access_token=" + accessToken + "&openid=" + jsonObject.optString("openid")
                        // The request runs off the handler's thread, and its result comes back to
                        // this same handler as what 2.
                        Thread(Runnable {
                            val resultStr = sendGet(userUrl)
                            val message = obtainMessage()
                            message.what = 2
                            message.obj = resultStr
                            sendMessage(message)
                        }).start()
                    } catch (e: JSONException) {
                        dismissLoading()
                        Toast.makeText(this@SettingsActivity, "网络错误", Toast.LENGTH_SHORT).show()
                    }
                }
                2 -> {
                    // A failed request posts null, which becomes "". JSONObject("") throws
                    // JSONException, so the catch below handles it.
                    val openidStr = msg.obj as? String ?: ""
                    try {
                        val jsonObject = JSONObject(openidStr)
                        val openID = jsonObject.optString("openid")
                        loginWXtoServer(openID)
                    } catch (e: JSONException) {
                        dismissLoading()
                        showToast(this@SettingsActivity,"网络错误")
                    }
                }
            }
        }
    }

    /**
     * Exchanges the auth code from the receiver for an access token with the authorization_code
     * grant.
     */
    private fun wxLogin(code: String) {
        val loginUrl = "${UriConstant.WX_API_HOST}/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" +
                "&secret=" + "YOUR_WX_APP_SECRET" +
                "&code=" + code +
                "&grant_type=authorization_code"

        getWXAsynHttp(loginUrl)
    }

    private fun getWXAsynHttp(url: String) {
        Thread(Runnable {
            val resultStr = sendGet(url)
            Log.i("WXLoginReceiversns", "access token response received")
            // The result may be null, and obtainMessage targets mLoginHandler, so handleMessage
            // gets it on the handler's thread.
            val msg = mLoginHandler.obtainMessage()
            msg.what = 1
            msg.obj = resultStr
            mLoginHandler.sendMessage(msg)
        }).start()
    }

    /**
     * Returns the first line of the body on HTTP 200, and null on any other status or any
     * exception, with 8000 ms limits each for connecting and reading.
     */
    fun sendGet(requestUrl: String): String? {
        try {
            val connection = URL(requestUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.doOutput = false
            connection.doInput = true
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.connect()


            if (HttpURLConnection.HTTP_OK == connection.responseCode) {
                val sbuf = StringBuffer()
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val str: String = reader.readLine()
                sbuf.append(str)
                reader.close()
                return sbuf.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Inner so it can call the activity's wxLogin and dismissLoading.
     */
    inner class WXLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i("WXLoginReceiver", "start")
            if ("wx.action.login" == intent.action) {
                val code = intent.getStringExtra("wx.login.code")
                wxLogin(code)
                Log.i("WXLoginReceiver", "login code received")
            } else if ("wx.action.logincancel" == intent.action) {
                dismissLoading()
            }
        }
    }

    fun loginWXtoServer(openid: String) {
        // WeChat's answer can come after the screen closed, when its presenter is detached.
        if (isDestroyed) return
        // Binds the stored user id to the openid from the user info response.
        mPresenter.bindWechat(mUserID,openid)
    }
}
