/*
 * Shows the phone-binding row of the settings screen, switching between an unbound label and a
 * bound label that holds the number. Every constructor inflates the layout and sends taps on both
 * labels to one handler. Callers set what is shown through updateBindState, which also keeps the
 * full number string. Taps start AccountBindPhoneActivity with action type 1 to bind or 2 to
 * change; the change request carries the kept number, which stays empty until updateBindState has
 * run with a bound state.
 */
package com.evmeto.tribe.module.setting.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evmeto.tribe.module.setting.R
import com.evmeto.tribe.module.setting.activity.AccountBindPhoneActivity

class PhoneNumItemView : ConstraintLayout, View.OnClickListener {

    /**
     * Full string from the last bound updateBindState call, passed unchanged to the change screen;
     * it stays empty if no such call was made.
     */
    private var phoneNum = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.phone_bind_tv -> {
                startBindPhone()
            }

            R.id.phone_binded_tv -> {
                startChangePhone()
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

    lateinit var phoneBindTv: TextView
    lateinit var phoneBindedTv: TextView

    /**
     * Inflating with attachToRoot true makes the layout's views children of this row, so the
     * findViewById calls below find them; both lateinit labels are set here before any other
     * method can use them.
     */
    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_phone_bind, this, true)
        phoneBindTv = findViewById(R.id.phone_bind_tv) as TextView
        phoneBindedTv = findViewById(R.id.phone_binded_tv) as TextView
        phoneBindTv.setOnClickListener(this)
        phoneBindedTv.setOnClickListener(this)
    }

    fun updateBindState(isBinded: Boolean, name: String = "") {
        if (isBinded) {
            phoneBindedTv.visibility = View.VISIBLE
            phoneBindTv.visibility = View.GONE
            this.phoneNum = name
            // 只显示空格后的号码部分
            val split = name.split(" ")
            // With fewer than two parts the label keeps its old text; with more, only the second
            // part is shown, e.g. "86 12345 x" displays "12345".
            if (split.size >= 2) {
                val areaCode = split[0]
                val phone = split[1]
                phoneBindedTv.text = phone
            }
        } else {
            phoneBindTv.visibility = View.VISIBLE
            phoneBindedTv.visibility = View.GONE
        }
    }

    private fun startBindPhone() {
        // Casting context to Activity throws ClassCastException if this view was built with a
        // non-Activity context; action type 1 marks the bind path, as opposed to 2 for changing.
        val intent = Intent(context, AccountBindPhoneActivity::class.java)
        intent.putExtra("account_bind_action_type", 1)
        (context as Activity).startActivity(intent)
    }

    private fun startChangePhone() {
        val intent = Intent(context, AccountBindPhoneActivity::class.java)
        intent.putExtra("account_bind_action_type", 2)
        intent.putExtra("account_bind_phone_num", this.phoneNum)
        (context as Activity).startActivity(intent)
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

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    fun clearCachedViews() {
        if (viewCache != null)
            viewCache!!.clear()
    }
}
