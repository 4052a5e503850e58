/*
 * Inflates a row with two labels, one for the unbound state and one for the bound state, and keeps
 * only one of them visible at a time. Each constructor calls initView, which must run before
 * anything else because the lateinit labels and the BindUnionManager are assigned there. The
 * manager's callbacks switch which label is visible. A successful bind passes the "weixin"
 * member's bound flag and nickname to updateBindState, and a failure shows a toast. Both labels
 * are click targets whose handlers only show a fixed toast.
 */
package com.evmeto.tribe.module.setting.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.sdk.user.bean.Member
import com.evmeto.sdk.user.bind.bindUnion.BindUnionManager
import com.evmeto.tribe.module.setting.R

class WechatItemView : ConstraintLayout, View.OnClickListener{

    lateinit var wechatBindTv : TextView // 绑定
    lateinit var wechatBindedTv : TextView // 取消绑定

    private lateinit var bindUnionManager: BindUnionManager

    constructor(context: Context) : super(context){
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Dispatches on the clicked view's id and ignores any other id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.wechat_bind_tv -> onBindClicked()
            R.id.wechat_binded_tv -> onBindedClicked()
            else -> {}
        }
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_wechat_bind, this, true)
        wechatBindTv = this.findViewById(R.id.wechat_bind_tv)
        wechatBindedTv = this.findViewById(R.id.wechat_binded_tv)
        wechatBindTv.setOnClickListener(this)
        wechatBindedTv.setOnClickListener(this)

        // Every callback sets both labels' visibility, so a single label shows after each result.
        bindUnionManager = BindUnionManager(context, object : BindUnionManager.Callback{
            override fun onBindSuccess(members: MutableList<Member>?) {
                wechatBindTv.visibility = View.GONE
                wechatBindedTv.visibility = View.VISIBLE
                // A null list skips the update, and with several "weixin" entries the last one
                // decides the state.
                members?.forEach {
                    if (it.unionType == "weixin") {
                        updateBindState(it.isBinded(), it.nickname)
                    }
                }
            }

            override fun onBindFail(code: Int, message: String?) {
                wechatBindTv.visibility = View.VISIBLE
                wechatBindedTv.visibility = View.GONE
                // The string template prints a null message as "null", so message "timeout" with
                // code 500 gives "timeout(500)".
                ToastUtils.show("$message($code)")
            }

            override fun onQuerySuccess(members: MutableList<Member>?) {
                wechatBindTv.visibility = View.VISIBLE
                wechatBindedTv.visibility = View.GONE
            }

            override fun onQueryFail(code: Int, message: String?) {
                wechatBindTv.visibility = View.GONE
                wechatBindedTv.visibility = View.VISIBLE
                ToastUtils.show("$message($code)")
            }

        })

    }

    /**
     * Binded shows the nickname in the bound label. Unbound shows the bind label and blanks the
     * nickname, and name defaults to "" for callers that have no nickname.
     */
    fun updateBindState(binded: Boolean, name: String = "") {
        if (binded) {
            wechatBindedTv.visibility = View.VISIBLE
            wechatBindTv.visibility = View.GONE
            wechatBindedTv.text = name
        } else {
            wechatBindTv.visibility = View.VISIBLE
            wechatBindedTv.visibility = View.GONE
            wechatBindedTv.text = ""
        }
    }

    private fun onBindClicked() {
        ToastUtils.show("敬请期待")
    }

    private fun onBindedClicked() {
        ToastUtils.show("敬请期待")
    }


}
