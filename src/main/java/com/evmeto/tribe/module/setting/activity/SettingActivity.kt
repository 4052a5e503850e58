/*
 * Settings screen that shows the app cache size and, when logged in, the user id, then routes
 * every tap through one onClick to copying the id, account binding, cache clearing or a logout
 * confirmation. onCreate binds the views first and then registers a UserKit state listener.
 * Confirming logout only calls UserKit.logout; the registered listener reacts to the resulting
 * logout callback by clearing the id, finishing and opening home. onDestroy removes that same
 * listener, so UserKit stops calling back into a destroyed activity.
 */
package com.evmeto.tribe.module.setting.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.lib.utils.DYFileUtils
import com.evmeto.lib.utils.DYStatusBarUtil
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.base.SoraActivity
import com.evmeto.sdk.user.UserInfoManger
import com.evmeto.sdk.user.UserKit
import com.evmeto.sdk.user.callback.DefaultUserStateInterface
import com.evmeto.tribe.lib.util.TribeUtil
import com.evmeto.tribe.module.setting.R
import com.evmeto.tribe.module.setting.dialog.ConfirmDialog
import com.dranorex.api.home.IModuleHomeApi

class SettingActivity : SoraActivity(), View.OnClickListener {

    lateinit var mBackTv: TextView
    lateinit var mAccountId: TextView
    lateinit var mCopyTv: TextView
    lateinit var mAccountBind: View
    lateinit var mAboutCircle: View
    lateinit var mClearCache: View
    lateinit var mExitCurUser: View
    lateinit var mClearCacheTv: TextView
    /**
     * Holds the exact instance passed to addStateListener so onDestroy can remove it; null before
     * registration and after onDestroy.
     */
    private var mUserStateListener: DefaultUserStateInterface? = null

    companion object {
        private val TAG = AccountBindActivity::class.java.simpleName
        fun getTag(): String {
            return TAG
        }

    }

    /**
     * Overridden with an empty body, so this screen does no toolbar setup of its own.
     */
    override fun initToolBar(colorId: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tribe_setting_activity)
        DYStatusBarUtil.setStatusBarMode(window, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pads the root view by the status bar height so content starts below the status bar
            // on API 19 and later.
            findViewById<View>(R.id.setting_root).setPadding(0, DYStatusBarUtil.getStatusBarHeight(activityContext), 0, 0)
        }
        // bindViews must run before registerUserStateListener, since onLogout writes to the
        // lateinit mAccountId and would throw if it were unset.
        bindViews()
        registerUserStateListener()

    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so a later logout does not call finish or navigation
        // on a destroyed activity.
        mUserStateListener?.let { UserKit.removeStateListener(it) }
        mUserStateListener = null
        super.onDestroy()
    }

    override fun initViews() {
    }

    private fun bindViews() {
        mBackTv = findViewById(R.id.title_back)
        mAccountId = findViewById(R.id.user_id)
        mCopyTv = findViewById(R.id.account_user_id_copy)
        mAccountBind = findViewById(R.id.account_security_rl)
        mAboutCircle = findViewById(R.id.about_group_rl)
        mClearCache = findViewById(R.id.clear_cache_rl)
        mClearCacheTv = findViewById(R.id.clear_cache_size)
        mExitCurUser = findViewById(R.id.logout_current_user_rl)

        mBackTv.setOnClickListener(this)
        mCopyTv.setOnClickListener(this)
        mAccountBind.setOnClickListener(this)
        mAboutCircle.setOnClickListener(this)
        mClearCache.setOnClickListener(this)
        mExitCurUser.setOnClickListener(this)
        // Shows the current size of the app's cache directory, measured by TribeUtil and formatted
        // by DYFileUtils.
        mClearCacheTv.text = DYFileUtils.formatFileSize(TribeUtil.getFolderSize(applicationContext.cacheDir))

        // When no user is logged in, the id field keeps whatever text the layout gives it.
        if (UserInfoManger.getInstance().isLoggedIn) {
            mAccountId.text = UserInfoManger.getInstance().userId
            Log.d("SettingActivity", "userId is " + UserInfoManger.getInstance().userId)
            Log.d("SettingActivity", "uid is " + UserInfoManger.getInstance().uid)
        }
    }

    private fun registerUserStateListener() {
        val listener = object : DefaultUserStateInterface() {
            override fun onLogout() {
                super.onLogout()
                mAccountId.text = ""
                finish()
                // Opens home through whatever IModuleHomeApi DYRouter returns; nothing opens if it
                // returns null.
                val iHomeApi = DYRouter.getInstance().navigation(IModuleHomeApi::class.java)
                if (iHomeApi != null) iHomeApi.openHomeWithContext(this@SettingActivity)
            }
        }
        mUserStateListener = listener
        UserKit.addStateListener(listener)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the tap is ignored.
        val id = v?.id
        when (id) {
            R.id.title_back -> finish()
            R.id.account_user_id_copy -> copyAccountId()
            R.id.account_security_rl -> openAccountBind()
            R.id.about_group_rl -> showComingSoonToast()
            R.id.clear_cache_rl -> clearCache()
            R.id.logout_current_user_rl -> confirmLogout()
        }
    }

    /**
     * 复制圈子ID
     */
    private fun copyAccountId() {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies whatever text the id field currently shows, with no clip label.
        val mClipData = ClipData.newPlainText(null, mAccountId.text)
        cm.primaryClip = mClipData
        ToastUtils.show("圈子ID复制成功")
    }

    /**
     * 显示“敬请期待”
     */
    private fun showComingSoonToast() {
        ToastUtils.show("敬请期待")
    }

    private fun clearCache() {
        val context = applicationContext
        // Deletes the cache folder by path, then measures the same directory again so the label
        // shows what actually remains.
        DYFileUtils.deleteFolder(context.cacheDir.path)
        mClearCacheTv.text = DYFileUtils.formatFileSize(TribeUtil.getFolderSize(context.cacheDir))
        ToastUtils.show("清理成功")
    }

    private fun confirmLogout() {
        // Same guard as openAccountBind: without a login, only a warning log and a toast result.
        if (!UserInfoManger.getInstance().isLoggedIn) {
            Log.w(SettingActivity.TAG, "未登录")
            ToastUtils.show("请先登录")
            return
        }

        val dialog = object : ConfirmDialog(this@SettingActivity) {
            override fun onOkClick() {
                // Only starts the logout; clearing the id, finishing and navigating home happen in
                // the listener's onLogout.
                UserKit.logout()
                this.dismiss()
            }

            override fun onCancelClick() {
                // Uses cancel rather than dismiss, so any cancel listener on the dialog also
                // fires.
                this.cancel()
            }
        }

        dialog.setTitleText("确定退出当前账号？")
        dialog.show()
    }

    private fun openAccountBind() {
        if (!UserInfoManger.getInstance().isLoggedIn) {
            Log.w(SettingActivity.TAG, "未登录")
            ToastUtils.show("请先登录")
            return
        }
        val intent = Intent(this, AccountBindActivity::class.java)
        startActivity(intent)
    }

}
