/*
 * Hosts a single full-screen fragment that is chosen at launch by a name string. A caller starts
 * the activity through stratInstance, which packs a fragment name, a title, an integer type and a
 * URL into intent extras. initData copies those extras into fields. initView then compares the
 * name against each fragment's tag and commits a transaction that places the matching fragment
 * into R.id.fl_container. initView reads the fields that initData fills, so initData must run
 * first. Each fragment is created at most once per activity instance and kept in a nullable field,
 * and a back press either pops the fragment back stack or closes the activity.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.ui.fragment.AddEmergencySmsFragment
import cn.com.lorvavex.ui.fragment.CivilianServiceListFragment
import cn.com.lorvavex.ui.fragment.ElectronicNameCardFragment
import cn.com.lorvavex.ui.fragment.EmergencyAidFragment
import cn.com.lorvavex.ui.fragment.EmptyFragment
import cn.com.lorvavex.ui.fragment.ForgetPwdFragment
import cn.com.lorvavex.ui.fragment.HelpAndFeedbackFragment
import cn.com.lorvavex.ui.fragment.JYNewsVPFragment
import cn.com.lorvavex.ui.fragment.JingWeiErFragment
import cn.com.lorvavex.ui.fragment.LivingMuseumListFragment
import cn.com.lorvavex.ui.fragment.MallFragment
import cn.com.lorvavex.ui.fragment.MyActivitiesFragment
import cn.com.lorvavex.ui.fragment.MyCollectionsVPFragment
import cn.com.lorvavex.ui.fragment.MyPointFragment
import cn.com.lorvavex.ui.fragment.OnLineClassFragmentSub
import cn.com.lorvavex.ui.fragment.OnLineClassVPFragment
import cn.com.lorvavex.ui.fragment.SettingsFragment
import cn.com.lorvavex.ui.fragment.ShopFragment
import cn.com.lorvavex.ui.fragment.TestGoodListFragment
import cn.com.lorvavex.ui.fragment.UpdatePwdFragment
import cn.com.lorvavex.ui.fragment.YiJianGoHomeFragment

/**
 * 单个容器Activity，根据传入的fragment名称显示对应的fragment
 */
class OneContainActivity : BaseActivity() {

    //fragment要写在下面
    private var jyNewsVPFragment: JYNewsVPFragment? = null
    /**
     * Like jyNewsVPFragment above, each of these fields starts null and is set only by its own
     * branch in initView. Once a field is set, a later run of that branch shows the kept instance
     * instead of creating and adding another one.
     */
    private var mHelpAndFeedbackFragment: HelpAndFeedbackFragment? = null
    private var mMyCollectionsVPFragment: MyCollectionsVPFragment? = null
    private var mEmptyFragment: EmptyFragment? = null
    private var mSettingsFragment: SettingsFragment? = null
    private var mCivilianServiceListFragment: CivilianServiceListFragment? = null
    private var mLivingMuseumListFragment: LivingMuseumListFragment? = null
    private var forgetPwdFragment: ForgetPwdFragment? = null
    private var mElectronicNameCardFragment: ElectronicNameCardFragment? = null
    private var mJingWeiErFragment: JingWeiErFragment? = null
    private var mEmergencyAidFragment: EmergencyAidFragment? = null
    private var mYiJianGoHomeFragment: YiJianGoHomeFragment? = null
    private var mAddEmergencySmsFragment: AddEmergencySmsFragment? = null
    private var mShopFragment: ShopFragment? = null
    private var mMyPointFragment: MyPointFragment? = null
    private var mUpdatePwdFragment: UpdatePwdFragment? = null
    private var mOnLineClassFragmentSub: OnLineClassFragmentSub? = null
    private var mOnLineClassVPFragment: OnLineClassVPFragment? = null
    private var mMyActivitiesFragment: MyActivitiesFragment? = null
    private var mMallFragment: MallFragment? = null
    private var mTestGoodListFragment: TestGoodListFragment? = null

    /**
     * These extra keys are the contract between stratInstance, which writes them, and initData,
     * which reads them, so both sides must keep using the same constants.
     */
    companion object {
        val PARAM_FRAGMENT_NAME = "param_fragment_name"
        val PARAM_TITLE = "param_title"
        val PARAM_TYPE = "param_type"
        val PARAM_URL = "param_url"

        /**
         * Builds an explicit intent for this activity and launches it from the given context.
         * fragmentName must equal one of the names tested in initView, such as
         * SettingsFragment.TAG or the literal "MallFragment"; otherwise nothing is added to the
         * container. An empty title makes initView use a default label. type is forwarded only by
         * the OnLineClassFragmentSub branch, and url only by that branch and the YiJianGoHome and
         * AddEmergencySms branches.
         */
        fun stratInstance(
            context: Context?,
            fragmentName: String,
            title: String,
            type: Int,
            url: String
        ) {
            val intent = Intent(context, OneContainActivity::class.java)
            intent.putExtra(PARAM_FRAGMENT_NAME, fragmentName)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_TYPE, type)
            intent.putExtra(PARAM_URL, url)
            context?.startActivity(intent)
        }
    }

    /**
     * Launch parameters copied from the intent by initData. mFragmentName selects the branch in
     * initView, and a non-empty mTitle replaces each fragment's default title. mType and mUrl
     * reach only the fragments whose getInstance takes them.
     */
    private var mFragmentName: String = ""
    private var mTitle: String = ""
    private var mType: Int = 0
    private var mUrl: String = ""

    /**
     * Left empty, because all setup for this screen happens in initData and initView.
     */
    override fun start() {

    }

    /**
     * Reads the four launch extras written by stratInstance. If PARAM_TYPE is absent, getIntExtra
     * returns its default, so mType becomes 0.
     */
    override fun initData() {
        mFragmentName = intent.getStringExtra(PARAM_FRAGMENT_NAME)
        mTitle = intent.getStringExtra(PARAM_TITLE)
        mType = intent.getIntExtra(PARAM_TYPE, 0)
        mUrl = intent.getStringExtra(PARAM_URL)
    }

    /**
     * Dispatches on mFragmentName through an if/else-if chain, and the first branch whose name
     * matches wins. A name that matches no branch commits nothing, which leaves fl_container
     * empty. Each branch begins a transaction and, if its field is null, creates the fragment
     * through its getInstance factory and adds it with a tag. Otherwise it shows the stored
     * instance, and then it commits.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // An empty name skips the whole chain, so no transaction is started.
        if (mFragmentName.isNotEmpty()) {//判断这个类 是否未空，如果不为空
            // Some branches compare against a TAG constant and others against a literal string. A
            // new entry must therefore use exactly the string that callers pass to stratInstance.
            if (mFragmentName == JYNewsVPFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (jyNewsVPFragment == null) {
                    // For example, stratInstance(ctx, JYNewsVPFragment.TAG, "", 0, "") leaves
                    // mTitle empty, so the fragment is built with the app_name string resource.
                    // Passing "News" as the title would use "News" instead.
                    jyNewsVPFragment = if (mTitle.isNullOrEmpty()) {
                        JYNewsVPFragment.getInstance(getString(R.string.app_name))
                    } else {
                        JYNewsVPFragment.getInstance(mTitle)
                    }
                    // The tag passed to add lets the fragment manager find this instance later
                    // through findFragmentByTag.
                    transaction.add(R.id.fl_container, jyNewsVPFragment!!, JYNewsVPFragment.TAG)
                } else {
                    transaction.show(jyNewsVPFragment!!)
                }
                // Only this branch records its transaction on the back stack, so it is the only
                // one that raises backStackEntryCount, which onBackPressed checks.
                transaction.addToBackStack(null).commit()
            } else if (mFragmentName == LivingMuseumListFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mLivingMuseumListFragment == null) {
                    mLivingMuseumListFragment = if (mTitle.isNullOrEmpty()) {
                        LivingMuseumListFragment.getInstance(getString(R.string.app_name))
                    } else {
                        LivingMuseumListFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mLivingMuseumListFragment!!, LivingMuseumListFragment.TAG)
                } else {
                    transaction.show(mLivingMuseumListFragment!!)
                }
                // This commit is not added to the back stack, so a back press with no entries
                // finishes the whole activity instead of removing only this fragment.
                transaction.commit()
            }
            else if (mFragmentName == "CivilianServiceListFragment") {
                val transaction = supportFragmentManager.beginTransaction()
                if (mCivilianServiceListFragment == null) {
                    mCivilianServiceListFragment = if (mTitle.isNullOrEmpty()) {
                        CivilianServiceListFragment.getInstance(getString(R.string.app_name))
                    } else {
                        CivilianServiceListFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mCivilianServiceListFragment!!, "CivilianServiceListFragment")
                } else {
                    transaction.show(mCivilianServiceListFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == EmptyFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mSettingsFragment == null) {
                    mEmptyFragment = if (mTitle.isNullOrEmpty()) {
                        EmptyFragment.getInstance(getString(R.string.app_name))
                    } else {
                        EmptyFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mEmptyFragment!!, EmptyFragment.TAG)
                } else {
                    transaction.show(mEmptyFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == SettingsFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mSettingsFragment == null) {
                    mSettingsFragment = if (mTitle.isNullOrEmpty()) {
                        SettingsFragment.getInstance("设置")
                    } else {
                        SettingsFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mSettingsFragment!!, SettingsFragment.TAG)
                } else {
                    transaction.show(mSettingsFragment!!)
                }
                transaction.commit()
            }
            else if (mFragmentName == HelpAndFeedbackFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mHelpAndFeedbackFragment == null) {
                    mHelpAndFeedbackFragment = if (mTitle.isNullOrEmpty()) {
                        HelpAndFeedbackFragment.getInstance("帮助与反馈")
                    } else {
                        HelpAndFeedbackFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mHelpAndFeedbackFragment!!, HelpAndFeedbackFragment.TAG)
                } else {
                    transaction.show(mHelpAndFeedbackFragment!!)
                }
                transaction.commit()
            }
            else if (mFragmentName == MyCollectionsVPFragment.getTAG()) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mMyCollectionsVPFragment == null) {
                    mMyCollectionsVPFragment = if (mTitle.isNullOrEmpty()) {
                        MyCollectionsVPFragment.getInstance("我的收藏")
                    } else {
                        MyCollectionsVPFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mMyCollectionsVPFragment!!, HelpAndFeedbackFragment.TAG)
                } else {
                    transaction.show(mMyCollectionsVPFragment!!)
                }
                transaction.commit()
            }
            else if (mFragmentName == ForgetPwdFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (forgetPwdFragment == null) {
                    forgetPwdFragment = if (mTitle.isNullOrEmpty()) {
                        ForgetPwdFragment.getInstance("忘记密码")
                    } else {
                        ForgetPwdFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, forgetPwdFragment!!, ForgetPwdFragment.TAG)
                } else {
                    transaction.show(forgetPwdFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == ElectronicNameCardFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mElectronicNameCardFragment == null) {
                    mElectronicNameCardFragment = if (mTitle.isNullOrEmpty()) {
                        ElectronicNameCardFragment.getInstance("电子名片")
                    } else {
                        ElectronicNameCardFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mElectronicNameCardFragment!!, ElectronicNameCardFragment.TAG)
                } else {
                    transaction.show(mElectronicNameCardFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == JingWeiErFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mJingWeiErFragment == null) {
                    mJingWeiErFragment = if (mTitle.isNullOrEmpty()) {
                        JingWeiErFragment.getInstance("京味儿汇")
                    } else {
                        JingWeiErFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mJingWeiErFragment!!, JingWeiErFragment.TAG)
                } else {
                    transaction.show(mJingWeiErFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == EmergencyAidFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mEmergencyAidFragment == null) {
                    mEmergencyAidFragment = if (mTitle.isNullOrEmpty()) {
                        EmergencyAidFragment.getInstance("紧急救助")
                    } else {
                        EmergencyAidFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mEmergencyAidFragment!!, EmergencyAidFragment.TAG)
                } else {
                    transaction.show(mEmergencyAidFragment!!)
                }
                transaction.commit()
            }  else if (mFragmentName == ShopFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mShopFragment == null) {
                    mShopFragment = if (mTitle.isNullOrEmpty()) {
                        ShopFragment.getInstance("家园优选")
                    } else {
                        ShopFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mShopFragment!!, ShopFragment.TAG)
                } else {
                    transaction.show(mShopFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == "MyPointFragment") {
                val transaction = supportFragmentManager.beginTransaction()
                if (mMyPointFragment == null) {
                    mMyPointFragment = if (mTitle.isNullOrEmpty()) {
                        MyPointFragment.getInstance("我的积分")
                    } else {
                        MyPointFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mMyPointFragment!!, "MyPointFragment")
                } else {
                    transaction.show(mMyPointFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == "UpdatePwdFragment") {//modify_pwd
                val transaction = supportFragmentManager.beginTransaction()
                if (mUpdatePwdFragment == null) {
                    mUpdatePwdFragment = if (mTitle.isNullOrEmpty()) {
                        UpdatePwdFragment.getInstance("修改密码")
                    } else {
                        UpdatePwdFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mUpdatePwdFragment!!, "UpdatePwdFragment")
                } else {
                    transaction.show(mUpdatePwdFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == "OnLineClassVPFragment") {
                val transaction = supportFragmentManager.beginTransaction()
                if (mOnLineClassVPFragment == null) {
                    mOnLineClassVPFragment = if (mTitle.isNullOrEmpty()) {
                        OnLineClassVPFragment.getInstance("在线课堂")
                    } else {
                        OnLineClassVPFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mOnLineClassVPFragment!!, "OnLineClassVPFragment")
                } else {
                    transaction.show(mOnLineClassVPFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == "OnLineClassFragmentSub") {
                val transaction = supportFragmentManager.beginTransaction()
                if (mOnLineClassFragmentSub == null) {
                    mOnLineClassFragmentSub = if (mTitle.isNullOrEmpty()) {
                        // Forwards mUrl and mType along with the title. For example,
                        // stratInstance(ctx, "OnLineClassFragmentSub", "", 2, url) leaves mTitle
                        // empty, so this call becomes getInstance("在线课堂", url, 2).
                        OnLineClassFragmentSub.getInstance("在线课堂", mUrl, mType)
                    } else {
                        OnLineClassFragmentSub.getInstance(mTitle, mUrl, mType)
                    }
                    transaction.add(R.id.fl_container, mOnLineClassFragmentSub!!, "OnLineClassFragmentSub")
                } else {
                    transaction.show(mOnLineClassFragmentSub!!)
                }
                transaction.commit()
            } else if (mFragmentName == YiJianGoHomeFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mYiJianGoHomeFragment == null) {
                    mYiJianGoHomeFragment = if (mTitle.isNullOrEmpty()) {
                        // Passes mUrl as a second argument, so with an empty title the call is
                        // getInstance("一键回家", mUrl), and with a title it is getInstance(mTitle,
                        // mUrl).
                        YiJianGoHomeFragment.getInstance("一键回家", mUrl)
                    } else {
                        YiJianGoHomeFragment.getInstance(mTitle, mUrl)
                    }
                    transaction.add(R.id.fl_container, mYiJianGoHomeFragment!!, YiJianGoHomeFragment.TAG)
                } else {
                    transaction.show(mYiJianGoHomeFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == AddEmergencySmsFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mAddEmergencySmsFragment == null) {
                    mAddEmergencySmsFragment = if (mTitle.isNullOrEmpty()) {
                        // Uses the same two-argument factory shape as the YiJianGoHome branch,
                        // with mUrl forwarded unchanged.
                        AddEmergencySmsFragment.getInstance("新增紧急短信", mUrl)
                    } else {
                        AddEmergencySmsFragment.getInstance(mTitle, mUrl)
                    }
                    transaction.add(R.id.fl_container, mAddEmergencySmsFragment!!, AddEmergencySmsFragment.TAG)
                } else {
                    transaction.show(mAddEmergencySmsFragment!!)
                }
                transaction.commit()
            }  else if (mFragmentName == MyActivitiesFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mMyActivitiesFragment == null) {
                    mMyActivitiesFragment = if (mTitle.isNullOrEmpty()) {
                        MyActivitiesFragment.getInstance("参与的活动")
                    } else {
                        MyActivitiesFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mMyActivitiesFragment!!, MyActivitiesFragment.TAG)
                } else {
                    transaction.show(mMyActivitiesFragment!!)
                }
                transaction.commit()
            } else if (mFragmentName == "MallFragment") {
                val transaction = supportFragmentManager.beginTransaction()
                if (mMallFragment == null) {
                    mMallFragment = if (mTitle.isNullOrEmpty()) {
                        MallFragment.getInstance("商城")
                    } else {
                        MallFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mMallFragment!!, "MallFragment")
                } else {
                    transaction.show(mMallFragment!!)
                }
                transaction.commit()
            }  else if (mFragmentName == TestGoodListFragment.TAG) {
                val transaction = supportFragmentManager.beginTransaction()
                if (mTestGoodListFragment == null) {
                    mTestGoodListFragment = if (mTitle.isNullOrEmpty()) {
                        TestGoodListFragment.getInstance("评测商品")
                    } else {
                        TestGoodListFragment.getInstance(mTitle)
                    }
                    transaction.add(R.id.fl_container, mTestGoodListFragment!!, TestGoodListFragment.TAG)
                } else {
                    transaction.show(mTestGoodListFragment!!)
                }
                transaction.commit()
            }

        }
    }

    /**
     * Pops the top back-stack entry only when more than one entry exists. With zero or one entry
     * the activity finishes instead. For example, after the JYNewsVPFragment branch the count is
     * 1, so back closes the activity instead of popping that entry first.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }


    /**
     * Supplies the layout resource for this activity. Every branch in initView adds its fragment
     * to the R.id.fl_container view.
     */
    override fun layoutId(): Int = R.layout.activity_contain_one
}
