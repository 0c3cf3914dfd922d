package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Toast

import cn.com.lorvavex.api.UriConstant
import cn.com.lorvavex.MyApplication
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.showToast

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_login_deprecated.*

import org.json.JSONException
import org.json.JSONObject

class LoginActivityDeprecated : BaseActivity() {

    /**
     * Holds the WeChat API object taken from MyApplication in init3thLogin, so it stays null until
     * initView has run; the login tap calls it with a safe call and sends nothing while it is
     * null.
     */
    var mIWXAPI: IWXAPI? = null
    private val wxLoginReceiver = WXLoginReceiver()
    /**
     * Created on the main thread, so handleMessage runs there and may touch views. It drives a
     * two-step chain: what 1 carries the access-token response and starts the profile request, and
     * what 2 carries the profile response and finishes the login.
     */
    private val mLoginHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // A null response from sendGet becomes an empty string, which JSONObject
                    // rejects with JSONException, so a failed request ends in the catch branch
                    // that hides the loading layout and shows a toast.
                    val msgStr = msg.obj as String? ?: ""
                    try {
                        val jsonObject = JSONObject(msgStr)
                        val accessToken = jsonObject.optString("access_token")
                        val openId = jsonObject.optString("openid")
                        val unionId = jsonObject.optString("unionid")

                        // 用户信息请求地址
                        val url = "${UriConstant.WX_API_HOST}/sns/userinfo?access_token=$accessToken&openid=$openId"

                        // The request runs on a background thread because network calls are not
                        // allowed on the main thread. obtainMessage and sendMessage belong to this
                        // same handler, so the profile response comes back here as what 2.
                        Thread(Runnable {
                            val msgNext = sendGet(url)
                            val messageNext = obtainMessage()
                            messageNext.run {
                                what = 2
                                obj = msgNext
                            }
                            sendMessage(messageNext)
                        }).start()

                    } catch (e: JSONException) {
                        layout_loading.visibility = View.GONE
                        Toast.makeText(this@LoginActivityDeprecated, "网络错误", Toast.LENGTH_SHORT).show()
                    }
                }
                // Handles the profile response. A parse failure hides the loading layout and shows
                // a toast. On success, login() is reached, and it also only hides the loading
                // layout.
                2 -> {
                    val msgRes = msg.obj as String? ?: ""
                    try {
                        val jsonRes = JSONObject(msgRes)
                        val openid = jsonRes.optString("openid")
                        val unionid = jsonRes.optString("unionid")
                        val nickname = jsonRes.optString("nickname")
                        val sex = jsonRes.optInt("sex")
                        val headimgurl = jsonRes.optString("headimgurl")
                        // todo 3方登录
                        login()
                    } catch (e: JSONException) {
                        layout_loading.visibility = View.GONE
                        showToast(this@LoginActivityDeprecated, "网络错误")
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // 微信登录
        init3thLogin()
        // The loading layout shown here is hidden again by a cancel broadcast, by a JSON parse
        // failure, or by login().
        tv_wechat_login.setOnClickListener {
            layout_loading.visibility = View.VISIBLE
            // The scope asks for profile access, which the later userinfo request needs. The state
            // value is sent along with the request.
            val req = SendAuth.Req().apply {
                transaction = "YOUR_WECHAT_TRANSACTION"
                scope = "snsapi_userinfo"
                state = "l_wx_login"
            }
            this@LoginActivityDeprecated.mIWXAPI?.sendReq(req)
        }

        tv_sign_in.setOnClickListener {
            // finish() after starting the next screen keeps this one off the back stack.
            val intent = Intent(this, SignInActivity::class.java)
            startActivity(intent)
            finish()
        }
        tv_sign_up.setOnClickListener {
            val intent = Intent(this, SignUpActivity::class.java)
            startActivity(intent)
            finish()
        }
        tv_kankan.setOnClickListener { finish() }
    }

    override fun layoutId(): Int {
        return R.layout.activity_login_deprecated
    }

    override fun start() {
    }

    override fun initData() {
    }

    override fun onDestroy() {
        // Unregisters the receiver that init3thLogin registered. This relies on initView having
        // run first, because that is where the registration happens.
        unregisterReceiver(wxLoginReceiver)
        super.onDestroy()
    }

    private fun init3thLogin() {
        mIWXAPI = MyApplication.mWeChatShareUtil.api
        val wxFilter = IntentFilter().apply {
            addAction("wx.action.login")
            addAction("wx.action.logincancel")
        }
        // Only broadcasters holding the package's BROADCAST permission can deliver to this
        // receiver. The null scheduler makes onReceive run on the main thread, so it can change
        // views directly.
        registerReceiver(wxLoginReceiver, wxFilter, "$packageName.permission.BROADCAST", null)
    }

    private var alphaAnimation: AlphaAnimation? = null

    /**
     * Exchanges the authorization code from the login broadcast for an access token. The response
     * continues in the handler as what 1.
     */
    private fun wxLogin(unionCode: String) {
        val url = "${UriConstant.WX_API_HOST}/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID" +
                "&secret=YOUR_WECHAT_APP_SECRET" +
                "&code=$unionCode" +
                "&grant_type=authorization_code"
        this.getWXAsynHttp(url)
    }

    private fun getWXAsynHttp(url: String) {
        // Posts the response body, or null on failure, to mLoginHandler as what 1. Here the
        // handler is addressed explicitly because this code runs outside the handler object.
        Thread(Runnable {
            val msg = sendGet(url)
            Log.i("WXLoginReceiversns", "access token response received")
            val message = mLoginHandler.obtainMessage()
            message.run {
                what = 1
                obj = msg
            }
            mLoginHandler.sendMessage(message)
        }).start()
    }

    inner class WXLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A login broadcast carries the authorization code under "wx.login.code" and starts
            // the token exchange. A cancel broadcast only hides the loading layout.
            if ("wx.action.login" == intent.action) {
                val code = intent.getStringExtra("wx.login.code")
                this@LoginActivityDeprecated.wxLogin(code)
            } else if ("wx.action.logincancel" == intent.action) {
                layout_loading.visibility = View.GONE
            }
        }
    }

    /**
     * Must be called off the main thread. It returns the body only for HTTP 200, appending "\n"
     * after each line, so a body of "a" and "b" on two lines comes back as "a\nb\n". Any other
     * status, or any exception including an 8-second connect or read timeout, returns null.
     */
    fun sendGet(requestUrl: String): String? {
        var result: StringBuffer? = null  //一个保存读取后的内容
        //		      GET请求
        var Urlhttp: HttpURLConnection? = null
        val url: URL
        try { //获取一个对应此地址的连接并强制其地行向上转型为HttpURLConnection对象
            url = URL(requestUrl)
            Urlhttp = url.openConnection() as HttpURLConnection
            Urlhttp.apply {
                requestMethod = "GET"  //设置为GET请求
                doOutput = false
                doInput = true
                setConnectTimeout(8000)
                readTimeout = 8000
                connect() //对连接和请求进行配置之后，我们只需要在连接中获取相应输入流就可以了。
            }
            if (HttpURLConnection.HTTP_OK == Urlhttp.responseCode) {//当返回为200是证明请求没有错误
                result = StringBuffer()
                //定位输入流
                val inputStream = Urlhttp.inputStream
                //使用缓冲读字符流来读取字符流中的数据包，和文件读取差不多
                val reader = BufferedReader(InputStreamReader(inputStream))
                var temp: String? = reader.readLine() //一次读取一行
                //创建一个字符串缓冲对象（StringBunder）用来保存数据，
                //比直接用String 效率高(因为char类型的字符串是不可变的，而StringBuffer是可变的)
                while (temp != null) {
                    result.append(temp)   // StringBuffer的方法
                    result.append("\n")
                    temp = reader.readLine()
                }
                reader.close()
                //最后将该缓冲字符流关闭
                return result.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Only hides the loading layout. It is reached from handler case 2 after the profile JSON
     * parses.
     */
    fun  login(){
        layout_loading.visibility = View.GONE
    }
}
