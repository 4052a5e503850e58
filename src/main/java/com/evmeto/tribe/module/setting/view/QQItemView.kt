/*
 * Shows the QQ-binding row of the settings screen, switching between an unbound label and a bound
 * label that holds a nickname. Every constructor inflates the layout, wires both labels to one
 * click handler and creates a BindUnionManager. Its callback switches the two labels and, on
 * failure, shows a toast with the error message and code. Taps on either label only show the same
 * fixed toast message. Callers set what is shown directly through updateBindState.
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

class QQItemView : ConstraintLayout, View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.qq_bind_tv -> {
                showBindComingSoon()
            }

            R.id.qq_binded_tv -> {
                showUnbindComingSoon()
            }
        }
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr) {
        initView(context)
    }

    lateinit var qqBindTv: TextView
    lateinit var qqBindedTv: TextView
    private var bindUnionManager: BindUnionManager? = null

    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_qq_bind, this, true)
        qqBindTv = findViewById(R.id.qq_bind_tv) as TextView
        qqBindedTv = findViewById(R.id.qq_binded_tv) as TextView
        qqBindTv.setOnClickListener(this)
        qqBindedTv.setOnClickListener(this)
        // On bind success the row is first shown as bound, then each member whose unionType is
        // "qq" overwrites that state with its own isBinded flag and nickname, so the last such
        // member decides the final display.
        bindUnionManager = BindUnionManager(context, object : BindUnionManager.Callback {
            override fun onBindSuccess(r: MutableList<Member>?) {
                qqBindTv.visibility = View.GONE
                qqBindedTv.visibility = View.VISIBLE
                r?.forEach {
                    if (it.unionType == "qq") {
                        updateBindState(it.isBinded, it.nickname)
                    }
                }
            }

            override fun onBindFail(errorCode: Int, errorMessage: String?) {
                qqBindTv.visibility = View.VISIBLE
                qqBindedTv.visibility = View.GONE
                // Message and code are joined as "message(code)", e.g. "timeout(504)"; a null
                // message prints as the text null.
                ToastUtils.show(errorMessage + "(" + errorCode + ")")
            }

            override fun onQuerySuccess(r: MutableList<Member>?) {
                qqBindTv.visibility = View.VISIBLE
                qqBindedTv.visibility = View.GONE
            }

            override fun onQueryFail(errorCode: Int, errorMessage: String?) {
                qqBindTv.visibility = View.GONE
                qqBindedTv.visibility = View.VISIBLE
                ToastUtils.show(errorMessage + "(" + errorCode + ")")
            }
        })
    }

    /**
     * Exactly one label is visible afterwards; the bound label shows name as given, without any
     * splitting, and the unbound branch empties it.
     */
    fun updateBindState(bindState: Boolean, name: String = "") {
        if (bindState) {
            qqBindedTv.visibility = View.VISIBLE
            qqBindTv.visibility = View.GONE
            qqBindedTv.text = name
        } else {
            qqBindTv.visibility = View.VISIBLE
            qqBindedTv.visibility = View.GONE
            qqBindedTv.text = ""
        }
    }

    private fun showBindComingSoon() {
        ToastUtils.show("敬请期待")
    }

    private fun showUnbindComingSoon() {
        ToastUtils.show("敬请期待")
    }

    /**
     * View查找缓存
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 查找布局中的view，并把view缓存起来
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        // A lookup that found nothing is stored as null, which reads back the same as an absent
        // key, so missing ids are searched again on every call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    /**
     * Call this after views are replaced so stale references are not returned; the map itself is
     * kept for reuse.
     */
    fun clearCachedViews() {
        if (viewCache != null)
            viewCache!!.clear()
    }
}
