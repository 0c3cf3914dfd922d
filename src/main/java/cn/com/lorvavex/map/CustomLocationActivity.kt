/*
 * Shows the phone's current latitude and longitude and lets the user send them by SMS to the
 * emergency contact taken from the "param" bundle. start checks for location permission and asks
 * for it when it is missing. locate then uses the newest last-known fix among the enabled
 * providers or, if there is none, listens for the first new fix. showLocation stores the text that
 * the send button puts into the SMS, so sending has to wait until a position has been shown. The
 * listener is removed after the first fix and again in onDestroy.
 */
package cn.com.lorvavex.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.showToast
import kotlinx.android.synthetic.main.activity_custom_location.*

/**
 * 定位：显示手机当前位置，并通过短信发给紧急联系人（"param" 里的 contact、phone）
 */
class CustomLocationActivity : BaseActivity() {
    private var mContact: String = ""
    private var mPhone: String = ""
    private var mLocationText: String = ""

    // onRequestPermissionsResult matches this code to tell that an answer belongs to this request.
    private val PERMS_REQUEST_CODE_LOCATION = 200
    private val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private val providers = arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    // Lazy, so the system service is looked up on first use, once the activity has a context.
    private val locationManager: LocationManager by lazy {
        getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /** 没有已知位置时等待第一次定位 */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            showLocation(location)
            // The listener may be registered with every enabled provider, and removing it by
            // reference drops all of those registrations, so only the first fix is shown.
            locationManager.removeUpdates(this)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    override fun layoutId(): Int = R.layout.activity_custom_location

    override fun initData() {
        val bundle = intent.getBundleExtra("param")
        // A missing bundle or key leaves an empty string, which the send button treats as having
        // no contact.
        mContact = bundle?.getString("contact") ?: ""
        mPhone = bundle?.getString("phone") ?: ""
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { finish() }
        tv_title.text = "定位"
        tv_contact.text = "紧急联系人：$mContact $mPhone"

        btn_send_location.setOnClickListener {
            // The phone check runs first, so with no contact the SMS app is never opened.
            if (mPhone.isEmpty()) {
                showToast(this, "请先完善紧急联系人信息")
                return@setOnClickListener
            }
            if (mLocationText.isEmpty()) {
                showToast(this, "暂未获取到位置")
                return@setOnClickListener
            }
            // A smsto: intent opens an SMS app addressed to the contact with the body filled in,
            // and the user still sends it from there.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$mPhone"))
            intent.putExtra("sms_body", "我现在的位置：$mLocationText")
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showToast(this, "未找到短信应用")
            }
        }
    }

    override fun start() {
        if (hasLocationPermission()) {
            locate()
        } else {
            ActivityCompat.requestPermissions(this, perms, PERMS_REQUEST_CODE_LOCATION)
        }
    }

    // Either permission is enough: coarse location alone still lets the network provider answer.
    private fun hasLocationPermission(): Boolean =
            perms.any { ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMS_REQUEST_CODE_LOCATION) {
            // Any single granted permission counts, to match hasLocationPermission.
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                locate()
            } else {
                tv_location.text = "没有定位权限，无法获取位置"
            }
        }
    }

    /**
     * 先取 GPS、网络的最近位置；都没有时等待一次定位
     */
    @SuppressLint("MissingPermission")
    private fun locate() {
        val enabled = providers.filter { locationManager.isProviderEnabled(it) }
        // Picks the most recent fix by its time. For example, a network fix from a minute ago
        // beats a GPS fix from an hour ago.
        val last = enabled.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            showLocation(last)
            return
        }
        // Reached only when no enabled provider has a last fix. With no provider enabled, the
        // listener could never be called, so the screen says so instead.
        if (enabled.isEmpty()) {
            tv_location.text = "定位服务未开启，无法获取位置"
            return
        }
        for (provider in enabled) {
            // A zero interval and zero distance ask for a fix as soon as one is available.
            // Whichever provider answers first wins, because the listener then unregisters itself.
            locationManager.requestLocationUpdates(provider, 0L, 0f, locationListener)
        }
    }

    private fun showLocation(location: Location) {
        mLocationText = "纬度 ${location.latitude}，经度 ${location.longitude}"
        tv_location.text = "当前位置：$mLocationText"
    }

    override fun onDestroy() {
        // Drops a listener that is still waiting when the activity closes before any fix arrives.
        locationManager.removeUpdates(locationListener)
        super.onDestroy()
    }
}
