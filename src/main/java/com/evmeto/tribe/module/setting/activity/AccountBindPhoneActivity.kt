/*
 * Runs a screen that binds a phone number or replaces an existing one by SMS code, in three modes:
 * 1 binds a new number, 2 checks the current number and 3 enters and checks the replacement.
 * onCreate reads the mode and the current number from intent extras, then initViews2 finds the
 * views and applyMode sets up the texts, click listeners, text watchers and the BindPhoneManager
 * callback for that mode. sendCaptcha and submitAction both configure the manager with the area,
 * the typed number, the mode and the callback before each request. When mode 2 verifies
 * successfully, the callback calls applyMode(3), which rebuilds every listener for the new mode.
 */
package com.evmeto.tribe.module.setting.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.evmeto.lib.utils.DYStatusBarUtil
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.base.SoraActivity
import com.evmeto.sdk.user.bind.bindPhone.BindPhoneManager
import com.evmeto.sdk.user.bind.bindPhone.BindPhoneManager.ICaptchaCallback
import com.evmeto.tribe.module.setting.R

class AccountBindPhoneActivity : SoraActivity() {
    /**
     * Holds mode 1, 2 or 3; onCreate overwrites it from the intent and applyMode overwrites it on
     * each switch.
     */
    var actionType = 1

    companion object {
        val TAG: String = AccountBindPhoneActivity::class.java.simpleName
    }

    /**
     * Must be set before applyMode(2) runs, because that mode splits it into area and number;
     * onCreate assigns it before initViews2.
     */
    lateinit var phoneArea: String
    /**
     * Stays "86" for mode 1; mode 2 replaces it with the area from phoneArea, and applyMode(3)
     * does not reset it, so mode 3 sends with that same area.
     */
    var area = "86"
    lateinit var phone: String
    lateinit var mBackTv: TextView

    override fun initToolBar(type: Int) {
        //For extended
    }

    override fun initViews() {
        // For extended
    }

    lateinit var bindPhoneManager: BindPhoneManager
    lateinit var phoneNum: EditText
    lateinit var sendCode: TextView
    lateinit var verifyCodeInput: EditText
    lateinit var phoneNumCommit: TextView

    lateinit var titleBar: TextView
    /**
     * Rebuilt on every applyMode, so it captures that call's mode when choosing what to do on
     * success.
     */
    lateinit var callback: ICaptchaCallback
    private var countDownTimer: CountDownTimer? = null
    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private fun initViews2() {
        bindPhoneManager = BindPhoneManager(this@AccountBindPhoneActivity)

        phoneNum = findViewById(R.id.phone_num_input)
        sendCode = findViewById(R.id.please_send_code)
        verifyCodeInput = findViewById(R.id.verify_code_input)
        phoneNumCommit = findViewById(R.id.phone_num_commit)
        titleBar = findViewById(R.id.title_bar_title)
        mBackTv = findViewById(R.id.title_back)
        mBackTv.setOnClickListener { finish() }

        // 进行模式应用
        applyMode(actionType)

    }

    /**
     * Puts the views into the state for the given mode, then replaces the click listeners and
     * callback so that later sends and submits carry this mode.
     */
    private fun applyMode(type: Int) {
        actionType = type

        when (type) {
            1 -> {
                //绑定手机
                phoneNum.setFocusableInTouchMode(true)
                sendCode.setTextColor(Color.parseColor("#989DA4"))
                sendCode.setClickable(false)
                titleBar.text = "手机号绑定"
                phoneNumCommit.text = "绑定"
            }
            2 -> {
                //修改手机号
                area = phoneArea.split(" ")[0]
                // "86 12345678" gives area "86" and phone "12345678"; the number field is then
                // filled and locked, and the send button is enabled at once.
                phone = phoneArea.split(" ")[1]
                phoneNum.setText(phone)
                phoneNum.setFocusableInTouchMode(false)
                sendCode.setTextColor(Color.parseColor("#FF6158"))
                sendCode.setClickable(true)
                titleBar.text = "修改手机号"
                phoneNumCommit.text = "修改"
            }
            // Clears both fields and cancels any countdown left over from mode 2, so a code for
            // the new number can be requested as soon as it is typed.
            3 -> {
                phoneNum.setFocusableInTouchMode(true)
                titleBar.text = "修改手机号"
                phoneNumCommit.text = "修改"
                phoneNum.setText("")
                phoneNum.setFocusableInTouchMode(true)
                phoneNum.setClickable(true)
                phoneNum.requestFocus()

                countDownTimer?.cancel()
                sendCode.setText("发送验证码")
                sendCode.setTextColor(Color.parseColor("#989DA4"))
                sendCode.setClickable(false)

                verifyCodeInput.setFocusableInTouchMode(true)
                verifyCodeInput.setClickable(true)
                verifyCodeInput.setText("")
            }
        }

        // setOnClickListener replaces the earlier listener, so after a switch to mode 3 only the
        // new mode is sent.
        sendCode.setOnClickListener {
            if (TextUtils.isEmpty(phoneNum.text)) {
                ToastUtils.show("请填写手机号")
            }else{
                sendCaptcha(type)
            }
        }

        phoneNumCommit.setOnClickListener {
            submitAction(type)
        }

        callback =
            object : ICaptchaCallback {
                override fun onSendSuccess() {
                    Log.d(TAG, "onCaptchaSuccess")
                    ToastUtils.show("验证码发送成功")
                }

                override fun onSendError(code: Int, msg: String?) {
                    Log.d(TAG, "onCaptchaFail $code $msg")
                }

                override fun onVerifySuccess(msg: String?) {
                    Log.d(TAG, "onActionSuccess $msg")

                    // Mode 2 success does not end the flow; it moves the screen to mode 3 to
                    // collect the new number.
                    if (type == 1) {
                        ToastUtils.show("绑定成功")
                    } else if (type == 2) {
                        // 更换手机号
                        applyMode(3)
                    } else if (type == 3) {
                        // 更换手机号
                        ToastUtils.show("修改手机号成功")
                    }
                }

                override fun onVerifyError(code: Int, msg: String?) {
                    Log.d(TAG, "onActionFail $code $msg")
                    ToastUtils.show("操作失败")
                }
            }


        // addTextChangedListener adds watchers rather than replacing them, so each applyMode call
        // stacks one more pair; each pair applies the same enable rules.
        bindTextWatchers()
    }


    private fun bindTextWatchers() {


        // The send button is clickable only while the number field has text; in mode 2 setText
        // runs before any watcher exists, which is why applyMode enables it directly.
        phoneNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    sendCode.setTextColor(Color.parseColor("#FF6158"))
                    sendCode.setClickable(true)
                } else {
                    sendCode.setTextColor(Color.parseColor("#989DA4"))
                    sendCode.setClickable(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //For extended!
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //For extended!
            }

        })

        // The commit button turns active only while a code is entered, so submitAction cannot run
        // with an empty code.
        verifyCodeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    phoneNumCommit.setBackgroundResource(R.drawable.drawable_modify_num_bg2)
                    phoneNumCommit.setClickable(true)
                } else {
                    phoneNumCommit.setBackgroundResource(R.drawable.drawable_modify_num_bg1)
                    phoneNumCommit.setClickable(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //For extended!
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //For extended!
            }

        })
    }


    private fun sendCaptcha(type: Int) {
        var pNum = phoneNum.text.toString()
        // The request is sent first, then the button is locked until the countdown finishes.
        bindPhoneManager.configure(area, pNum, type, callback).sendCaptcha()
        sendCode.isClickable = false
        sendCode.setTextColor(Color.parseColor("#989DA4"))
        sendCode.text = "重新发送60s"
        countDownTimer?.cancel()
        // This counts down 60000 ms in 1000 ms ticks; onTick divides with whole numbers, so 59999
        // ms shows "重新发送59s".
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                sendCode.isClickable = true
                sendCode.setTextColor(Color.parseColor("#FF6158"))
                sendCode.text = "发送验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                sendCode.text = "重新发送" + millisUntilFinished / 1000 + "s"
            }

        }

        // Cancelling again before start leaves at most one countdown updating sendCode.
        countDownTimer?.cancel()
        countDownTimer?.start()
    }

    private fun submitAction(type: Int) {
        var pNum = phoneNum.text.toString()
        bindPhoneManager.configure(area, pNum, type, callback)
            .verifyCaptcha(verifyCodeInput.text.toString())
        // The commit button is disabled after each submit and becomes active again only when the
        // code text changes.
        phoneNumCommit.setBackgroundResource(R.drawable.drawable_modify_num_bg1)
        phoneNumCommit.setClickable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tribe_account_phone)
        DYStatusBarUtil.setImmersive(window, true)
        // The immersive status bar draws over the content, so the root view is padded at the top
        // by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<View>(R.id.setting_phone_root).setPadding(
                0,
                DYStatusBarUtil.getStatusBarHeight(activityContext), 0, 0
            )
        }

        // Missing extra falls back to mode 1, plain binding; only mode 2 gets the current number.
        actionType = intent.getIntExtra("account_bind_action_type", 1)
        phoneArea = intent.getStringExtra("account_bind_phone_num") ?: ""

        initViews2()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no tick updates sendCode after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
    }

}
