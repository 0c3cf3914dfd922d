/*
 * Hosts a four-tab screen that swaps fragments inside one container, and runs an in-app update
 * flow. Tab taps call switchFragment, which hides every fragment already created, adds or shows
 * the chosen one, updates the tab icons and records mIndex; mIndex survives recreation through the
 * saved bundle. For updates, setVersion compares a version code with the installed one and, after
 * the user agrees and storage permission is granted, starts UpdateService. A later broadcast
 * carrying installApkPath goes through installApkPermission, which may detour through the
 * unknown-sources settings page before installApk launches the installer. The receiver and RxBus
 * registrations made in onCreate are undone in onDestroy.
 */
package cn.com.lorvavex.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.MyFileProvider
import cn.com.lorvavex.java.dialog.TipDialog
import cn.com.lorvavex.java.update.UpdateService
import cn.com.lorvavex.mvp.contract.MainContract
import cn.com.lorvavex.mvp.presenter.MainPresenter
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.rxbus.Subscribe
import cn.com.lorvavex.rxbus.ThreadMode
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.fragment.ActivitiesVPFragment
import cn.com.lorvavex.ui.fragment.HomeFragment
import cn.com.lorvavex.ui.fragment.MeFragment
import cn.com.lorvavex.ui.fragment.StarVPFragment
import cn.com.lorvavex.utils.Preference

import java.io.File

class MainActivity : BaseActivity(), MainContract.View {

    /**
     * Each tab fragment stays null until its tab is first shown; after recreation onCreate refills
     * these from the fragment manager by tag.
     */
    private var mHomeFragment: HomeFragment? = null          //主页
    private var mStarVPFragment: StarVPFragment? = null         //明星
    private var mActivitiesVPFragment: ActivitiesVPFragment? = null //活动
    private var mMeFragment: MeFragment? = null      //我的
    /**
     * Indexed by tab position 0 to 3, in the same order as the cases in switchFragment.
     */
    private val mTitles = arrayOf("主页", "民星", "活动", "我的")
    /**
     * Current tab position. onCreate restores it from the bundle before super.onCreate, then
     * passes it to switchFragment.
     */
    private var mIndex: Int = 0
    /**
     * Time in ms of the last back press that showed the exit toast. Starting at 0 means the first
     * press always shows the toast.
     */
    private var mExitTime: Long = 0

    private val perms = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")// 定义所需要的权限
    private val PERMS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 200// 权限申请回调码
    /**
     * The receiver sets this before calling installApkPermission. installApk reads it, including
     * when onActivityResult returns from the settings page.
     */
    private var installApkPath = ""
    private val installApkReceiver = InstallApkReceiver()
    private val INSTALLPERMISSIO_REQUESTCODE = 1002
    /**
     * An empty value is treated as not logged in, so the Me tab opens LoginActivity instead of
     * switching.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")
    private val mPresenter by lazy {
        MainPresenter()
    }

    /**
     * Attaches in the constructor, so the presenter holds this view before any lifecycle callback
     * runs. It is detached in onDestroy.
     */
    init {
        mPresenter.attachView(this)
    }


    /**
     * Only a strictly higher code opens the dialog. For example, 12 against an installed 11 asks;
     * 11 or lower does nothing.
     */
    override fun setVersion(versionCode: Int) {
        if (versionCode > getVersionCode(this)) {
            val builder = TipDialog.Builder(this)
            builder.setTitle("提示")
            builder.setContent("发现新的版本，确定更新吗？")
            builder.setPositiveButton("更新", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // Above LOLLIPOP_MR1 means API 23 or higher, where storage needs a runtime grant.
                // The answer comes back under code 200 in onRequestPermissionsResult, which calls
                // updateApk on success.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // 检测权限
                    requestPermissions(perms, PERMS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE)
                } else {
                    updateApk()
                }
            })
            builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            builder.create().show()
        }
    }

    /**
     * The parameter is only checked for emptiness; installApk reads the installApkPath field,
     * which the receiver assigns to the same value just before this call.
     */
    private fun installApkPermission(apkPath: String) {
        if (TextUtils.isEmpty(apkPath)) {
            return
        }
        // 8.0以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installApk()
        } else {
            // 8.0及以上，没有安装权限，需要申请安装权限
            val hasInstallPermission = packageManager.canRequestPackageInstalls()
            // From Android O, installing other packages needs the per-app unknown-sources
            // permission. Without it, the user is sent to that settings page.
            if (!hasInstallPermission) {
                // 申请安装权限
                val TOAST = "安装应用需要打开未知来源权限，请去设置中开启权限"
                Toast.makeText(this, TOAST, Toast.LENGTH_LONG).show()
                val packageURI = Uri.parse("package:$packageName")
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The return from settings lands in onActivityResult, which calls installApk again
                // without checking resultCode.
                startActivityForResult(intent, INSTALLPERMISSIO_REQUESTCODE)
            } else {
                // 有安装权限
                installApk()
            }
        }
    }

    private fun installApk() {
        if (TextUtils.isEmpty(installApkPath)) {
            return
        }
        // If the downloaded file is absent, a short toast is shown and no installer opens.
        val apkFile = File(installApkPath)
        if (apkFile.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //设置intent的类型，由于设置了setDataAndType所以不需要setType
                val contentUri = MyFileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".fileprovider", apkFile)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                //设置intent的data和Type属性：
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            }
            startActivity(intent)
        } else {
            Toast.makeText(this, "update error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the unknown-sources settings request on O or higher leads back to installApk.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INSTALLPERMISSIO_REQUESTCODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installApk()
        }
    }

    override fun onRequestPermissionsResult(permsRequestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (permsRequestCode) {

            PERMS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE -> {
                // An empty grantResults, as when the request is cancelled, counts as denied.
                val writeAccepted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (writeAccepted) {
                    //允许开启写SD权限
                    updateApk()
                } else {
                    //不允许写SD权限
                    Log.e("MainActivity", "没有权限操作这个请求")
                }
            }

            // If granted, this only shows a toast. Otherwise it opens the unknown-sources settings
            // page under the same request code as installApkPermission, so the return also goes
            // through onActivityResult.
            10010 -> {
                val haveInstallPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (haveInstallPermission) {
                    //授权成功
                    Toast.makeText(this, "安装应用需要打开未知来源权限，请去设置中开启权限", Toast.LENGTH_LONG).show()
                } else {
                    //授权失败
                    val packageURI = Uri.parse("package:$packageName")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivityForResult(intent, INSTALLPERMISSIO_REQUESTCODE)
                }
            }
        }
    }

    fun updateApk() {
        val intentService = Intent(this, UpdateService::class.java)
        startService(intentService)
    }

    /**
     * Returns 0 for a null context or an unknown package, so any positive remote code then counts
     * as newer in setVersion.
     */
    fun getVersionCode(mContext: Context?): Int {
        var versionCode = 0
        if (mContext != null) try {
            versionCode = mContext.packageManager
                    .getPackageInfo(mContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            versionCode = 0
        }

        return versionCode
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so that mIndex is set before the tab switch below.
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("currTabIndex")
        }
        super.onCreate(savedInstanceState)
        // 重建时取回系统恢复的各 tab 碎片，不再重复添加
        mHomeFragment = supportFragmentManager.findFragmentByTag("home") as HomeFragment?
        mStarVPFragment = supportFragmentManager.findFragmentByTag("star") as StarVPFragment?
        mActivitiesVPFragment = supportFragmentManager.findFragmentByTag("activities") as ActivitiesVPFragment?
        mMeFragment = supportFragmentManager.findFragmentByTag("me") as MeFragment?
        switchFragment(mIndex)
        // The action string must match the check in InstallApkReceiver. Only senders holding the
        // "$packageName.permission.BROADCAST" permission can deliver to this receiver.
        val filter = IntentFilter()
        filter.addAction(this.packageName + ".installApk.RECEIVER")
        registerReceiver(installApkReceiver, filter, "$packageName.permission.BROADCAST", null)
        // Needed for receiveLogout to get bus events; onDestroy unregisters it.
        RxBus.get().register(this)
    }

    /**
     * The index is saved only when the bottom navigator view is found. Otherwise a recreated
     * activity starts on tab 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bottomNavigator = findViewById<LinearLayout>(R.id.main_bottom_navigator)
        if (bottomNavigator != null) {
            outState.putInt("currTabIndex", mIndex)
        }
    }

    override fun initData() {
    }

    /**
     * Taps on home, star and activities go to positions 0, 1 and 2; the Me tab goes to 3 only for
     * a logged-in user.
     */
    override fun initView() {
        findViewById<RelativeLayout>(R.id.rl_tab_home).setOnClickListener {
            switchFragment(0)
        }
        findViewById<RelativeLayout>(R.id.rl_tab_star).setOnClickListener {
            switchFragment(1)
        }
        findViewById<RelativeLayout>(R.id.rl_tab_activities).setOnClickListener {
            switchFragment(2)
        }
        findViewById<RelativeLayout>(R.id.rl_tab_me).setOnClickListener {
            if (mUserID.isEmpty()) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                switchFragment(3)
            }
        }

        // Starts the version check each time the views are set up.
        mPresenter.getVersion()
    }

    /**
     * A position outside 0 to 3 hides every fragment and adds nothing, but still resets all icons
     * to normal and stores the position in mIndex.
     */
    fun switchFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (position) {
            0 -> if (mHomeFragment == null) {
                mHomeFragment = HomeFragment.getInstance(mTitles[position])
                // The tag matches the lookup in onCreate, so after recreation the restored
                // fragment is reused rather than added a second time.
                transaction.add(R.id.fl_container, mHomeFragment!!, "home")
            } else {
                transaction.show(mHomeFragment!!)
            }
            1 -> if (mStarVPFragment == null) {
                mStarVPFragment = StarVPFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mStarVPFragment!!, "star")
            } else {
                transaction.show(mStarVPFragment!!)
            }
            2 -> if (mActivitiesVPFragment == null) {
                mActivitiesVPFragment = ActivitiesVPFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mActivitiesVPFragment!!, "activities")
            } else {
                transaction.show(mActivitiesVPFragment!!)
            }
            3 -> if (mMeFragment == null) {
                mMeFragment = MeFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mMeFragment!!, "me")
            } else {
                transaction.show(mMeFragment!!)
            }
        }
        chanageBottomNavigatorImage(position)
        mIndex = position
        // Unlike commit, this does not throw if called after onSaveInstanceState, for example from
        // a bus event. The change may then be missing from a later restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Only fragments that have been created are hidden, so the transaction never receives null.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment!!)
        }
        if (mStarVPFragment != null) {
            transaction.hide(mStarVPFragment!!)
        }
        if (mActivitiesVPFragment != null) {
            transaction.hide(mActivitiesVPFragment!!)
        }
        if (mMeFragment != null) {
            transaction.hide(mMeFragment!!)
        }
    }

    /**
     * All four icons are first reset to their normal drawable, then only the chosen one is set to
     * checked.
     */
    private fun chanageBottomNavigatorImage(position: Int) {
        findViewById<ImageView>(R.id.iv_tab_home).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_home_normal))
        findViewById<ImageView>(R.id.iv_tab_star).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_star_normal))
        findViewById<ImageView>(R.id.iv_tab_activities).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_activity_normal))
        findViewById<ImageView>(R.id.iv_tab_me).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_me_normal))
        when (position) {
            0 -> findViewById<ImageView>(R.id.iv_tab_home).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_home_checked))
            1 -> findViewById<ImageView>(R.id.iv_tab_star).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_star_checked))
            2 -> findViewById<ImageView>(R.id.iv_tab_activities).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_activity_checked))
            3 -> findViewById<ImageView>(R.id.iv_tab_me).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_me_checked))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms closes the screen. A press at t then at t+1500
            // finishes; at t+2500 the toast shows again and the timer restarts. The back key is
            // consumed either way.
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                showToast(this, "再按一次退出程序")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * A bus event with code 1006 returns the screen to the home tab.
     */
    @Subscribe(code = 1006, threadMode = ThreadMode.CURRENT_THREAD)
    fun receiveLogout() {
        switchFragment(0)
    }


    /**
     * Declared inner so that it can assign the activity's installApkPath field and call its
     * methods.
     */
    inner class InstallApkReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The action is checked again because the same receiver object could be registered for
            // other actions.
            if (context.packageName + ".installApk.RECEIVER" == intent.action) {
                installApkPath = intent.getStringExtra("installApkPath")
                installApkPermission(installApkPath)
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registrations in onCreate and with the attach in init. This runs before
        // super.onDestroy.
        unregisterReceiver(installApkReceiver)
        RxBus.get().unRegister(this)
        mPresenter.detachView()
        super.onDestroy()
    }

    /**
     * The loading and start callbacks required by the view contract do nothing in this screen.
     */
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun start() {

    }

}
