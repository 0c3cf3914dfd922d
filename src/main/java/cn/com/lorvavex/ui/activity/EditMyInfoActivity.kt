/*
 * Loads the profile for the user id stored in preferences through UserInfoPresenter, lets the user
 * edit it field by field on screen, and sends all the values back in one update call. Fetched data
 * reaches the views through setData. Edits go through a bottom menu, text-input dialogs and
 * watched EditTexts, and these only change the views. The title-bar action reads every view back
 * and calls updateUserInfo. The presenter is attached at construction and detached in onDestroy,
 * so its View callbacks fall between those points. Avatar changes take their own path: storage
 * permission, image picker, uCrop, a copy into Downloads and a direct multipart upload through
 * RetrofitManager, separate from the save action.
 */
package cn.com.lorvavex.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.BottomMenuDialog
import cn.com.lorvavex.java.dialog.InputTextDialog
import cn.com.lorvavex.java.multiImageselector.MultiImageSelector
import cn.com.lorvavex.java.multiImageselector.MultiImageSelectorActivity
import cn.com.lorvavex.java.utils.DeviceUtils
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.UserInfoContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.UserInfoPresenter
import cn.com.lorvavex.net.RetrofitManager
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.utils.Preference

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.yalantis.ucrop.UCrop

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.sql.Timestamp
import java.util.Calendar
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_edit_myinfo.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements UserInfoContract.View so the presenter can drive two separate indicators:
 * multipleStatusView for the first fetch, and the layout_loading overlay for the save request.
 */
class EditMyInfoActivity : BaseActivity(), UserInfoContract.View {
    private var mAlertDialog: AlertDialog? = null
    private var mUserBean: UserBean? = null
    private var contact = ""
    private var phone = ""

    /**
     * The overlay shown while an update runs; handleCropResultCover also shows and hides this
     * overlay around the avatar upload.
     */
    override fun showUpdateLoading() {
        layout_loading.visibility = View.VISIBLE
    }

    override fun dismissUpdateLoading() {
        layout_loading.visibility = View.GONE
    }

    /**
     * Runs after a successful save. The returned bean is not displayed because the screen closes
     * at once. Event code 1007 is sent on RxBus before finish, and the back button sends the same
     * code.
     */
    override fun setUpdateData(bean: UserBean) {
        RxBus.get().send(1007)
        finish()
    }

    /**
     * The presenter's message and code are dropped. The overlay is hidden and a fixed
     * network-error toast is shown, and the edits stay on screen so the user can save again.
     */
    override fun showUpdateError(msg: String, errorCode: Int) {
        dismissUpdateLoading()
        showToast(this, "网络错误，请稍后重试")
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    /**
     * Every profile field is read through the nullable userInfo. A bean without userInfo leaves
     * those text views empty, while the name still comes from nickName.
     */
    override fun setData(bean: UserBean) {
        // The avatar is loaded only when a photo URL is present, with the default avatar as both
        // placeholder and error image; otherwise the layout's own image stays.
        if (!bean.userInfo?.photo.isNullOrEmpty()) {
            GlideUtils.loadAvatar(this,bean.userInfo?.photo,R.drawable.icon_default_avatar,R.drawable.icon_default_avatar,iv_avatar)
        }

        tv_name.text = bean.nickName
        // A missing age is shown as 0, so unless the user edits it the save action sends "0"
        // rather than an empty string.
        if (bean.userInfo?.age == null) {
            et_age.setText("0")
        } else {
            et_age.setText(bean.userInfo?.age.toString())
        }

        tv_blood.text = bean.userInfo?.blood
        tv_address.text = bean.userInfo?.address
        tv_gmy.text = bean.userInfo?.gmy
        tv_history.text = bean.userInfo?.history
        tv_profile.text = bean.userInfo?.profile
        // Contact and phone are written only when non-null; otherwise the EditTexts keep whatever
        // text they already hold.
        if (bean.userInfo != null && bean.userInfo!!.contact != null) {
            et_emergency_contact.setText(bean.userInfo?.contact)
        }
        if (bean.userInfo != null && bean.userInfo!!.phone != null) {
            et_emergency_contact_phone.setText(bean.userInfo?.phone)
        }

    }

    /**
     * Fetch failure: NETWORK_ERROR gets the no-network page and any other code gets the generic
     * error page.
     */
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    /**
     * First accessed in the init block below, so the presenter exists and is attached before
     * start() asks for data.
     */
    private val mPresenter: UserInfoPresenter by lazy { UserInfoPresenter() }

    /**
     * Runs while the activity object is constructed, before onCreate, and pairs with detachView in
     * onDestroy.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * Backed by shared preferences under Constants.SP_USER_ID with an empty default. The fetch and
     * the save both pass it to the presenter, and the avatar upload sends it as its description
     * part.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    @SuppressLint("SetTextI18n")
    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        // The back button sends the same 1007 event as a successful save, then closes the screen.
        ll_title_bar_back.setOnClickListener {
            RxBus.get().send(1007)
            this@EditMyInfoActivity.finish()
        }
        tv_title.text = "个人信息编辑"
        ll_title_bar_more.visibility = View.VISIBLE
        // The save action runs no checks of its own and reads every view as text. A field
        // confirmed empty in its dialog therefore sends the placeholder text that dialog put in
        // the view. The blood field sends only the letter part, such as "AB", because the unit
        // sits in tv_blood_unit.
        ll_title_bar_more.setOnClickListener {
            val nickname = tv_name.text.toString()
            val blood = tv_blood.text.toString()
            val sex: String
            // Maps radio state to the strings the update call takes: female gives woman, male
            // gives man, and neither checked gives hide.
            sex = if (rb_female.isChecked) {
                "woman"
            } else if (rb_male.isChecked) {
                "man"
            } else {
                "hide"
            }
            val age = et_age.text.toString()
            val address = tv_address.text.toString()
            val gmy = tv_gmy.text.toString()
            val profile = tv_profile.text.toString()
            val history = tv_history.text.toString()
            // These locals shadow the class fields of the same names; only the locals are cleaned
            // and sent.
            var contact = et_emergency_contact.text.toString()
            var phone = et_emergency_contact_phone.text.toString()


            // Contact and phone lose all whitespace, not only runs of it, so "138 0000 0000" is
            // sent as "13800000000". An empty field is sent as an empty string.
            TextUtils.isEmpty(contact).let {
                if (it) {
                    contact = ""
                } else {
                    val m = Pattern.compile("\\s+").matcher(contact)
                    if (m.find()) {
                        contact = m.replaceAll("")
                    }
                }
            }
            TextUtils.isEmpty(phone).let {
                if (it) {
                    phone = ""
                } else {
                    val m = Pattern.compile("\\s+").matcher(phone)
                    if (m.find()) {
                        phone = m.replaceAll("")
                    }
                }
            }
            // The presenter answers through showUpdateLoading and then setUpdateData or
            // showUpdateError.
            mPresenter.updateUserInfo(mUserID, nickname, blood, sex, age, address, gmy, profile, history, contact, phone)
        }
        tv_title_bar_more.visibility = View.VISIBLE
        tv_title_bar_more.text = "完成"

        iv_avatar.setOnClickListener {
            pickCoverFromGallery()
        }

        rl_blood.setOnClickListener {
            // Options 1 to 5 fill the two views. Cancel only dismisses the menu, so the earlier
            // blood value stays.
            val dialog = BottomMenuDialog(this, "A 型", "B 型", "AB 型", "O 型", "其他", "取消")
            dialog.setClickListener(object : BottomMenuDialog.BottonMenuDialogListener {
                override fun onBottonMenuItem1Listener() {
                    dialog.dismiss()
                    tv_blood.text = "A"
                    tv_blood_unit.text = "型"
                }

                override fun onBottonMenuItem2Listener() {
                    dialog.dismiss()
                    tv_blood.text = "B"
                    tv_blood_unit.text = "型"
                }

                override fun onBottonMenuItem3Listener() {
                    dialog.dismiss()
                    tv_blood.text = "AB"
                    tv_blood_unit.text = "型"
                }

                override fun onBottonMenuItem4Listener() {
                    dialog.dismiss()
                    tv_blood.text = "O"
                    tv_blood_unit.text = "型"
                }

                override fun onBottonMenuItem5Listener() {
                    dialog.dismiss()
                    tv_blood.text = "其他"
                    tv_blood_unit.text = "型"
                }

                override fun onBottonMenuItemCancelListener() {
                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        // The name is checked in this order: not empty, whitespace runs collapsed to one space,
        // only allowed characters, then a length of 2 to 10 after collapsing. Each failed check
        // shows a toast and returns without dismissing, so the dialog stays open for another try.
        rl_name.setOnClickListener {
            val builder = InputTextDialog.Builder(this)
            builder.setTitle("姓名")
            builder.setPositiveButton("确认", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            var content = builder.content
                            if (content.isNullOrEmpty()) {
                                showToast(this@EditMyInfoActivity, "不能为空")
                                return
                            }else {
                                // "  Li   Ming " becomes " Li Ming ", length 9, which passes the
                                // 2..10 bound. Leading and trailing runs each keep one space.
                                val p = Pattern.compile("\\s+")
                                val m = p.matcher(content)
                                if (m.find()) {
                                    content = m.replaceAll(" ")
                                }
                            }
                            // The pattern is anchored at both ends and uses +, so it matches only
                            // when every character is a letter, a digit, in the CJK range or one
                            // of the listed punctuation marks and spaces. A single @ anywhere
                            // fails the whole string.
                            val m = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"'':;?<>]+\$")
                            if (!m.matcher(content).find()) {
                                showToast(this@EditMyInfoActivity, "不允许输入特殊符号!")
                                return
                            }
                            if (content.length >10) {
                                showToast(this@EditMyInfoActivity, "输入内容过多!")
                                return
                            }
                            if (content.length <2) {
                                showToast(this@EditMyInfoActivity, "输入内容太少!")
                                return
                            }
                            // The keyboard is hidden before the dialog is dismissed so it does not
                            // stay over the activity afterwards.
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            di?.dismiss()
                            tv_name.text = content
                        }
                    })
            builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            di?.dismiss()
                        }

                    })

            builder.create().show()

        }

        // Unlike the name, the address may be empty. The character check runs only on non-empty
        // text and the limit is 60 characters. An empty result shows the placeholder text in
        // tv_address, and the save action then sends that text.
        rl_address.setOnClickListener {
            val builder = InputTextDialog.Builder(this)
            builder.setTitle("居住地")
            builder.setPositiveButton("确认", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            var content = builder.content
                            val p = Pattern.compile("\\s+")
                            val m = p.matcher(content)
                            if (m.find()) {
                                content = m.replaceAll(" ")
                            }
                            val m1 = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"'':;?<>]+\$")
                            if (content.isNotEmpty() && !m1.matcher(content).find()) {
                                showToast(this@EditMyInfoActivity, "不允许输入特殊符号!")
                                return
                            }
                            if (content.length >60) {
                                showToast(this@EditMyInfoActivity, "输入内容过多!")
                                return
                            }
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            di!!.dismiss()
                            if (content.isNullOrEmpty()) {
                                tv_address.text = "暂时不写"
                            } else {
                                tv_address.text = content
                            }
                        }
                    })
            builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            dialog?.dismiss()
                        }

                    })
            builder.create().show()
        }

        // Runs on every edit and only warns. The text is never changed or blocked, so a contact
        // with symbols or more than 20 characters can still be saved, cleaned only of whitespace
        // by the save action.
        et_emergency_contact.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val m = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"'':;?<>]+\$")
                if (!m.matcher(s.toString()).find()) {
                    showToast(this@EditMyInfoActivity, "不允许输入特殊符号!")
                }
                if (s.toString().length > 20) {
                    showToast(this@EditMyInfoActivity, "紧急联系人名称过长!")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })

        // Same checks as the contact watcher with its own length message. The pattern accepts
        // letters and punctuation too, so the phone field is checked as free text, not as digits.
        et_emergency_contact_phone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val m = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"'':;?<>]+\$")
                if (!m.matcher(s.toString()).find()) {
                    showToast(this@EditMyInfoActivity, "不允许输入特殊符号!")
                }
                if (s.toString().length > 20) {
                    showToast(this@EditMyInfoActivity, "紧急联系人手机号过长!")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })

        // Same flow as the address dialog, with a 100-character limit, writing to tv_gmy.
        rl_gmy.setOnClickListener {
            val builder = InputTextDialog.Builder(this@EditMyInfoActivity)
            builder.setTitle("过敏原")
            builder.setPositiveButton("确认", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            var content = builder.content
                            val p = Pattern.compile("\\s+")
                            val m = p.matcher(content)
                            if (m.find()) {
                                content = m.replaceAll(" ")
                            }
                            val m1 = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"'':;?<>]+\$")
                            if (content.isNotEmpty() && !m1.matcher(content).find()) {
                                showToast(this@EditMyInfoActivity, "不允许输入特殊符号!")
                                return
                            }
                            if (content.length >100) {
                                showToast(this@EditMyInfoActivity, "输入内容过多!")
                                return
                            }
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            di!!.dismiss()
                            if (content.isNullOrEmpty()) {
                                tv_gmy.text = "暂时不写"
                            } else {
                                tv_gmy.text = content
                            }
                        }
                    })
            builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            dialog?.dismiss()
                        }

                    })
            builder.create().show()
        }

        // Same flow as the address dialog, with a 200-character limit, writing to tv_history.
        ll_history.setOnClickListener {
            val builder = InputTextDialog.Builder(this)
            builder.setTitle("病史")
            builder.setPositiveButton("确认", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            var content = builder.content
                            val p = Pattern.compile("\\s+")
                            val m = p.matcher(content)
                            if (m.find()) {
                                content = m.replaceAll(" ")
                            }
                            val m1 = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"'':;?<>]+\$")
                            if (content.isNotEmpty() && !m1.matcher(content).find()) {
                                showToast(this@EditMyInfoActivity, "不允许输入特殊符号!")
                                return
                            }
                            if (content.length >200) {
                                showToast(this@EditMyInfoActivity, "输入内容过多!")
                                return
                            }
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            di!!.dismiss()
                            if (content.isNullOrEmpty()) {
                                tv_history.text = "暂时不写"
                            } else {
                                tv_history.text = content
                            }
                        }
                    })
            builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            dialog?.dismiss()
                        }

                    })
            builder.create().show()
        }

        // Same flow as the address dialog, with a 200-character limit, writing to tv_profile.
        ll_profile.setOnClickListener {
            val builder = InputTextDialog.Builder(this@EditMyInfoActivity)
            builder.setTitle("个人简介")
            builder.setPositiveButton("确认", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            var content = builder.content
                            val p = Pattern.compile("\\s+")
                            val m = p.matcher(content)
                            if (m.find()) {
                                content = m.replaceAll(" ")
                            }
                            val m1 = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5 ，、。；！：？《》“”\\.!,\"\"'':;?<>]+\$")
                            if (content.isNotEmpty() && !m1.matcher(content).find()) {
                                showToast(this@EditMyInfoActivity, "不允许输入特殊符号!")
                                return
                            }
                            if (content.length >200) {
                                showToast(this@EditMyInfoActivity, "输入内容过多!")
                                return
                            }
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            di!!.dismiss()
                            if (content.isNullOrEmpty()) {
                                tv_profile.text = "暂时不写"
                            } else {
                                tv_profile.text = content
                            }
                        }
                    })
            builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            DeviceUtils.hideKeyboard(this@EditMyInfoActivity)
                            dialog?.dismiss()
                        }

                    })

            builder.create().show()
        }
    }

    /**
     * Starts the fetch. The presenter answers through the loading, setData and showError callbacks
     * above.
     */
    override fun start() {
        mPresenter.getUserInfo(mUserID)
    }

    /**
     * The view is detached before super.onDestroy, pairing with the attach in the init block.
     */
    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    companion object {
        /**
         * Starts the screen with no extras, because it fetches its own data in start(). A null
         * context starts nothing because of the safe call on startActivity.
         */
        fun stratInstance(context: Context?) {
            val intent = Intent(context, EditMyInfoActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_myinfo
    }

    /**
     * Value 2 equals REQUEST_CROP_PICTURE, so a result from pick() arrives in the
     * REQUEST_CROP_PICTURE branch of onActivityResult.
     */
    val REQUEST_IMAGE = 2

    /**
     * Opens the multi-select picker for up to 9 images, with camera, preview and original-image
     * option enabled and nothing preselected. The result returns under REQUEST_IMAGE.
     */
    fun pick() {
        val selector = MultiImageSelector.create()
        selector.showCheckOriginalImg(true)
        //是否显示调用相机拍照
        selector.showCamera(true)
        selector.showPreview(true)
        //最大图片选择数量
        selector.count(9)
        //设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
        selector.multi()
        //设置默认选择
        selector.origin(ArrayList<String>())
        selector.start(this, REQUEST_IMAGE)
    }


    // hear: code for pick cover
    protected val COVER_REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101
    protected val PIC_REQUEST_STORAGE_READ_ACCESS_PERMISSION = 102
    protected val REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 103
    /**
     * First step of the avatar flow. Without read-storage permission it requests it under code 101
     * and returns, and onRequestPermissionsResult calls back in here once the permission is
     * granted. With permission it opens the picker with camera under REQUEST_SELECT_COVER.
     */
    private fun pickCoverFromGallery() {
        // READ_EXTERNAL_STORAGE exists only from API 16, so earlier releases skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                val rationale = getString(R.string.mis_permission_rationale)
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        rationale, COVER_REQUEST_STORAGE_READ_ACCESS_PERMISSION)
                return
            }
        }
        val intent = Intent(this@EditMyInfoActivity, MultiImageSelectorActivity::class.java)
        intent.putExtra("show_camera", true)
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_PIC_PATH, false)
        intent.putExtra("select_count_mode", 0)
        startActivityForResult(intent, REQUEST_SELECT_COVER)
    }

    /**
     * Only a grant for request 101 reopens the picker. A denial, or an empty result array from an
     * interrupted request, does nothing further.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == COVER_REQUEST_STORAGE_READ_ACCESS_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickCoverFromGallery()
        }
    }

    /**
     * When the system says a rationale is due, a dialog explains first, and the system request
     * fires only from its positive button. The negative button has no listener, so it only closes
     * the dialog and nothing is requested.
     */
    protected fun requestPermission(permission: String, rationale: String, requestCode: Int) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.mis_permission_dialog_title), rationale,
                    DialogInterface.OnClickListener { dialog, which -> ActivityCompat.requestPermissions(this@EditMyInfoActivity, arrayOf(permission), requestCode) },
                    "好", null, "拒绝")
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    /**
     * A rationale dialog still showing when the activity stops is dismissed here; showAlertDialog
     * keeps the latest one in mAlertDialog for this purpose.
     */
    override fun onStop() {
        super.onStop()
        if (mAlertDialog != null) {
            if (mAlertDialog!!.isShowing) {
                mAlertDialog!!.dismiss()
            }
        }
    }

    /**
     * Builds and shows the dialog and stores it in mAlertDialog, replacing any earlier reference,
     * so that onStop can close it.
     */
    protected fun showAlertDialog(title: String?, message: String?, onPositiveButtonClickListener: DialogInterface.OnClickListener?, positiveText: String,
                                  onNegativeButtonClickListener: DialogInterface.OnClickListener?, negativeText: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        mAlertDialog = builder.show()
    }

    /**
     * Request codes for activity results. pickCoverFromGallery starts REQUEST_SELECT_COVER, and
     * startCropActivity4Cover is given REQUEST_CROP_COVER.
     */
    private val REQUEST_SELECT_PICTURE = 0x01
    private val REQUEST_CROP_PICTURE = 0x02
    private val REQUEST_SELECT_COVER = 0x03
    private val REQUEST_CROP_COVER = 0x04

    /**
     * Routes by request code only on RESULT_OK. UCrop.RESULT_ERROR is handled whatever the request
     * code. Any other result, such as a cancelled pick or crop, matches neither test and does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Wraps the single returned path in a list and posts it to handler as what 1, with
                // arg1 set to 1 when the original-image option was chosen and 0 otherwise.
                REQUEST_SELECT_PICTURE -> {
                    val path = data?.getStringExtra(MultiImageSelectorActivity.EXTRA_SELECT_PIC_PATH)
                    val pathList = ArrayList<String?>()
                    pathList.add(path)
                    val isOriginalImg = data?.getBooleanExtra("isOriginalImg", false)
                    val msg = Message()
                    msg.what = 1
                    if (isOriginalImg!!) {
                        msg.arg1 = 1
                    } else {
                        msg.arg1 = 0
                    }
                    msg.obj = pathList
                    handler.sendMessage(msg)
                }
                REQUEST_CROP_PICTURE -> {
                }
                // The picker returns a file path, but uCrop is given a MediaStore content Uri, so
                // the path is looked up or registered first. A missing path and a null Uri end
                // with the same toast.
                REQUEST_SELECT_COVER -> {
                    var coverPath: String? = null
                    if (data != null) {
                        coverPath = data.getStringExtra(MultiImageSelectorActivity.EXTRA_SELECT_PIC_PATH)
                    }
                    if (!TextUtils.isEmpty(coverPath)) {
                        val coverImageContentUri = getImageContentUri(this, coverPath)
                        if (coverImageContentUri != null) {
                            startCropActivity4Cover(coverImageContentUri, REQUEST_CROP_COVER)
                        } else {
                            Toast.makeText(this, "无法检索选定的图像", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, "无法检索选定的图像", Toast.LENGTH_SHORT).show()
                    }
                }
                // uCrop puts its output Uri in the data intent. Without data nothing happens and
                // the avatar stays as it was.
                REQUEST_CROP_COVER -> {
                    if (data != null) {
                        handleCropResultCover(data)
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                handleCropError(data)
            }
        }
    }

    /**
     * Logs uCrop's throwable and shows its message when one is present; otherwise it shows a
     * generic toast.
     */
    private fun handleCropError(result: Intent) {
        val error = UCrop.getError(result)
        if (error != null) {
            Log.e(EditMyInfoActivity::class.java.simpleName, "handleCropError: ", error)
            Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "操作错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Absolute path of the latest copy written to Downloads; it stays empty until the first
     * successful crop. Each new crop deletes the previous copy before writing the next one.
     */
    var cropFilePath ="";
    /**
     * Shows the overlay, then accepts only a file-scheme result. It shows the cropped image,
     * replaces the previous Downloads copy with a fresh one, and uploads that copy as multipart
     * part "file" with the user id as a separate body. Upload success, upload error, an exception
     * during copying or request building, and a non-file Uri each hide the overlay again.
     */
    private fun handleCropResultCover(result: Intent) {
        layout_loading.visibility = View.VISIBLE
        val resultUri = UCrop.getOutput(result)
        // copyFileToDownloads reads the Uri's path directly as a file, which is why the scheme is
        // tested first.
        if (resultUri != null && ContentResolver.SCHEME_FILE == resultUri.scheme) {
            iv_avatar.setImageURI(resultUri)
            // The old copy is removed before the new one is written. On the first run the path is
            // empty and delete returns at once.
            delete(cropFilePath)
            try {
                cropFilePath = copyFileToDownloads(resultUri)
                var file: File = File(cropFilePath)
                val description = RequestBody.create(
                        (MediaType.parse("multipart/form-data")), mUserID);

                var requestFile: RequestBody  =
                        RequestBody.create(
                        (MediaType.parse("multipart/form-data")), file)

                val uploadFirstFileDes = MultipartBody.Part.createFormData("file", file.name, requestFile)
                // Both the success and the error handler run on the main thread, where they touch
                // the overlay and toasts. The preview set above stays even when the upload fails.
                RetrofitManager.service.uploadAvatar(description,uploadFirstFileDes)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(SchedulerUtils.ioToMain())
                        .subscribe({
                            layout_loading.visibility = View.GONE
                            showToast(this, "上传成功")
                        }) {
                            layout_loading.visibility = View.GONE
                            showToast(this, "网络异常")
                        }
            } catch (e: Exception) {
                e.printStackTrace()
                layout_loading.visibility = View.GONE
                showToast(this, "网络异常")
            }
        } else {
            layout_loading.visibility = View.GONE
            showToast(this, "网络异常")
        }
    }

    /**
     * Best effort: a null or empty path is ignored, a failed delete is retried at process exit
     * through deleteOnExit, and exceptions are only printed.
     */
    private fun delete(path: String?) {
        try {
            if (path.isNullOrEmpty()) {
                return
            }
            val file = File(path)
            if (!file.delete()) {
                file.deleteOnExit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies the cropped file into the public Downloads directory as "<millis>_<last path
     * segment>", so millis 123 and a crop named x.png give "123_x.png". It returns the new
     * absolute path. The whole file goes in one channel transferTo from offset 0 for its full
     * size, and an I/O error propagates to the caller's catch.
     */
    private fun copyFileToDownloads(croppedFileUri: Uri): String {
        val downloadsDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val filename = String.format("%d_%s", Calendar.getInstance().getTimeInMillis(), croppedFileUri.getLastPathSegment())

        val saveFile = File(downloadsDirectoryPath.absolutePath, filename)
        val inStream = FileInputStream(File(croppedFileUri.path))
        val outStream = FileOutputStream(saveFile)
        val inChannel = inStream.channel
        val outChannel = outStream.channel
        inChannel.transferTo(0, inChannel.size(), outChannel)
        inStream.close()
        outStream.close()
        return saveFile.getAbsolutePath()
    }

    fun getImageContentUri(context: Context, filePath: String?): Uri? {
        val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath), null)

        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, filePath)
            return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
    }

    /**
     * The crop is written as a file in the app cache dir, named from the java.sql.Timestamp text
     * of the current time plus ".png". It starts at a 1:1 ratio with the options from
     * advancedConfig, and the result returns under requestCode.
     */
    private fun startCropActivity4Cover(uri: Uri, requestCode: Int) {

        //先定义压缩后的图片名字
        var destinationFileName: String = Timestamp(System.currentTimeMillis()).toString()
        destinationFileName += ".png"
        val uCrop = UCrop.of(uri, Uri.fromFile(File(cacheDir, destinationFileName)))
        uCrop.withAspectRatio(1F, 1F)
        advancedConfig(uCrop).start(this, requestCode)
    }

    /**
     * Sets a 1:1 ratio and caps the cropped output at 300 by 300 pixels.
     */
    private fun basisConfig(uCrop: UCrop): UCrop {
        uCrop.withAspectRatio(1F, 1F);
        return uCrop.withMaxResultSize(300, 300);
    }

    /**
     * Sets a circular dimmed overlay, PNG output at quality 90, hidden bottom controls, a freely
     * resizable crop frame, and the toolbar, status-bar and widget colours.
     */
    private fun advancedConfig(uCrop: UCrop): UCrop {
        val options = UCrop.Options()
        options.setCircleDimmedLayer(true) //设置圆框
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)//设置裁切格式
        options.setCompressionQuality(90)
        //是否隐藏底部控件
        options.setHideBottomControls(true)

        //是否能调整裁剪框
        options.setFreeStyleCropEnabled(true);

        //标题背景颜色
        options.setToolbarColor(ContextCompat.getColor(this, R.color.color_white))
        //状态栏背景颜色
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.black))
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.text_black_color))
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.text_black_color))

        return uCrop.withOptions(options)
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on that thread's looper. Message what 1, posted by the REQUEST_SELECT_PICTURE branch,
     * carries an ArrayList<String> in obj and the original-image flag in arg1.
     */
    internal val handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                1->{
                    var pathList:ArrayList<String> = msg.obj as ArrayList<String>
                    if (pathList.size > 0 && pathList.size <= 1){
                        if(msg.arg1 == 1){
                        }else{
                        }
                    }else {
                        pathList.size
                    }
                }
                2->{
                    var pathList:ArrayList<String> = msg.obj as ArrayList<String>
                    if (pathList.size > 0 && pathList.size <= 1){
                        if(msg.arg1 == 1){
                        }else{
                        }
                    }else {
                        pathList.size
                    }
                }
            }
            super.handleMessage(msg)
        }
    }
}
