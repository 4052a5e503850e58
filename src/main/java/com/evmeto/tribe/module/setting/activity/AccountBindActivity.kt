/*
 * Shows the account binding screen for the phone number and the QQ and WeChat third-party
 * accounts. onCreate inflates the layout and offsets it below the status bar, then bindViews looks
 * up every view. Because the views are found first, the lateinit fields are set before the phone
 * state (from the cached user info) and the third-party states (from a network request) are
 * written into them. Activity results are passed on to the UMShare SDK.
 */
package com.evmeto.tribe.module.setting.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.evmeto.lib.utils.DYStatusBarUtil
import com.evmeto.module.base.SoraActivity
import com.evmeto.sdk.net.ServiceGenerator
import com.evmeto.sdk.net.callback.APISubscriber
import com.evmeto.sdk.user.Constants
import com.evmeto.sdk.user.UserInfoManger
import com.evmeto.sdk.user.api.UserApi
import com.evmeto.sdk.user.bean.Member
import com.evmeto.tribe.module.setting.R
import com.evmeto.tribe.module.setting.view.PhoneNumItemView
import com.evmeto.tribe.module.setting.view.QQItemView
import com.evmeto.tribe.module.setting.view.WechatItemView
import com.orhanobut.logger.MasterLog
import com.umeng.socialize.UMShareAPI

/**
 * 账号绑定及三方账号绑定（微信、QQ等）
 */
class AccountBindActivity : SoraActivity() {
    /**
     * The tag is the class's simple name and is used for logging in both subscriber callbacks.
     */
    companion object {
        private val simpleTag = AccountBindActivity::class.java.simpleName
        fun getActivityTag() = simpleTag
    }

    lateinit var mBackTv: TextView
    lateinit var phoneNumItemView: PhoneNumItemView
    lateinit var qqItemView: QQItemView
    lateinit var wechatItemView: WechatItemView
    lateinit var thirdTvTitle: TextView
    lateinit var spaceView1: View
    lateinit var spaceView2: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tribe_setting_account)
        DYStatusBarUtil.setStatusBarMode(window, true)
        // 非Android 4.4及以上系统，不做处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 (KITKAT) on, the root gets top padding equal to the status bar height,
            // which pushes the content below the bar.
            findViewById<View>(R.id.setting_account_root).setPadding(0,
                DYStatusBarUtil.getStatusBarHeight(activityContext), 0, 0)
        }
        // This must come after setContentView, because findViewById searches the layout inflated
        // there.
        bindViews()
    }

    override fun initToolBar(i: Int) {
    }

    override fun initViews() {
    }

    /***
     *  初始化固定UI
     */
    private fun bindViews() {
        thirdTvTitle = findViewById(R.id.third_channel_bind_tv)
        phoneNumItemView = findViewById(R.id.phone_num_item)
        qqItemView = findViewById(R.id.qq_item)
        wechatItemView = findViewById(R.id.wechat_item)
        spaceView1 = findViewById(R.id.third_channel_space_1)
        spaceView2 = findViewById(R.id.third_channel_space_2)
        mBackTv = findViewById(R.id.title_back)
        mBackTv.setOnClickListener { finish() }
        initPhoneState()

        loadBindInfo()
    }

    /**
     * 手机小结
     */
    private fun initPhoneState() {
        // TextUtils.isEmpty is true for both null and "", so either one shows the unbound state.
        if (TextUtils.isEmpty(UserInfoManger.getInstance().userPhone)) {
            phoneNumItemView.updateBindState(false)
        } else {
            val phoneNum = UserInfoManger.getInstance().userPhone
            phoneNumItemView.updateBindState(true, phoneNum)
        }
    }

    private fun loadBindInfo() {
        // The response is typed Any and is cast to List<Member>? in onNext. A null list leaves the
        // QQ and WeChat items unchanged.
        ServiceGenerator.createDefaultService(UserApi::class.java).getUnionBindInfo(Constants.apiHost)
            .subscribe(object : APISubscriber<Any>() {
                override fun onNext(t: Any?) {
                    handleBindList(t as List<Member>?)
                }

                override fun onError(code: Int, message: String?, t: Throwable?) {
                    // Failures are only logged, so the QQ and WeChat items keep their layout
                    // defaults.
                    MasterLog.e(getActivityTag(), "getBindInfo error")
                }

                // unionType must equal "qq" or "weixin" exactly, and other types are skipped. If
                // two records share a type, the later one wins, since each updateBindState call
                // replaces the earlier state.
                fun handleBindList(memberList: List<Member>?) {
                    MasterLog.g(getActivityTag(), "onNext")
                    memberList?.forEach {
                        if (it.unionType == "qq") {
                            qqItemView.updateBindState(it.isBinded, it.nickname)
                        } else if (it.unionType == "weixin") {
                            wechatItemView.updateBindState(it.isBinded, it.nickname)
                        }
                    }
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the default handling, every request and result code is forwarded unchanged to
        // UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
