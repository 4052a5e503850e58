/*
 * Builds a row of single-digit number boxes, each an EditText, with one plain View laid over them
 * to catch taps, and passes the joined code to listener. The boxes are children 0 until textCount
 * and the overlay is child textCount, so every getChildAt cast depends on that order. onLayout
 * spaces the boxes evenly across the measured width, and onDraw draws an underline under each box
 * once itemWidth is non-zero. A delete key clears the last filled box. updateInputState moves
 * focus to the first empty box; once every box is filled, it disables them all and hides the
 * keyboard.
 */
package com.evmeto.tribe.module.setting.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.evmeto.tribe.module.setting.R

/**
 * One instance serves as the text watcher and key listener for every box, and each box's tag (its
 * index) tells them apart.
 */
class VerificationCodeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr), TextWatcher, View.OnKeyListener {

    companion object {
        const val DEFAULT_TEXT_SIZE = 18f
        const val DEFAULT_TEXT_COUNT = 4
    }

    private var measuredWidth = 0
    private var measuredHeight = 0
    /**
     * Number of boxes, which is also the child index of the tap overlay.
     */
    private var textCount = DEFAULT_TEXT_COUNT
    private val density = resources.displayMetrics.density
    /**
     * Kept in pixels and applied with COMPLEX_UNIT_PX, so a density of 2 turns the default 18 into
     * 36px.
     */
    private var textSize = DEFAULT_TEXT_SIZE * density
    private var backgroundResource = 0
    /**
     * Color.BLACK doubles as "not set" here, so a box only gets a ColorDrawable when another color
     * is configured.
     */
    private var backgroundColor = Color.BLACK
    private var textColor = Color.BLACK
    private var cursorDrawable = 0
    private var autoShowInputBoard = true
    /**
     * 0 means each box is as wide as the view is tall, and onDraw then draws no underlines.
     */
    private var itemWidth = 0f
    /**
     * Any value other than 1 makes onLayout replace itemWidth with this fraction of the width,
     * split evenly per box.
     */
    private var widthPercent = 1.0f
    private var lineColor = Color.BLACK
    private var lineHeight = 1f
    /**
     * Records whether the last box was empty before its latest text change, so onKey can tell a
     * delete that cleared that box from one pressed on an already empty box.
     */
    private var lastTextEmpty = true
    /**
     * Receives the joined code and whether every box holds a character.
     */
    var listener: ((String, Boolean) -> Unit)? = null

    private val linePaint = Paint()

    init {
        val array =
                context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView)
        textSize = array.getDimension(R.styleable.VerificationCodeView_vcTextSize, DEFAULT_TEXT_SIZE * density)
        textCount = array.getInteger(R.styleable.VerificationCodeView_vcTextCount, DEFAULT_TEXT_COUNT)
        backgroundResource = array.getResourceId(R.styleable.VerificationCodeView_vcBackgroundResource, 0)
        backgroundColor = array.getColor(R.styleable.VerificationCodeView_vcBackgroundColor, Color.BLACK)
        textColor = array.getColor(R.styleable.VerificationCodeView_vcTextColor, Color.BLACK)
        cursorDrawable = array.getResourceId(R.styleable.VerificationCodeView_vcCursorDrawable, 0)
        autoShowInputBoard = array.getBoolean(R.styleable.VerificationCodeView_vcAutoShowInputBoard, true)
        itemWidth = array.getDimension(R.styleable.VerificationCodeView_vcWidth, 0f)
        widthPercent = array.getFloat(R.styleable.VerificationCodeView_vcWidthPercent, 1f)
        lineColor = array.getColor(R.styleable.VerificationCodeView_vcLineColor, Color.BLACK)
        // The default of 1 is raw pixels and is not scaled by density, unlike the text size
        // default.
        lineHeight = array.getDimension(R.styleable.VerificationCodeView_vcLineHeight, 1f)
        array.recycle()

        // A ViewGroup skips onDraw by default, and the underlines are drawn there.
        setWillNotDraw(false)

        for (i in 0 until textCount) {
            val editText = EditText(context)
            editText.gravity = Gravity.CENTER
            editText.includeFontPadding = false
            if (backgroundColor != Color.BLACK) {
                editText.background = ColorDrawable(backgroundColor)
            }
            editText.includeFontPadding = false
            if (backgroundResource != 0) {
                editText.setBackgroundResource(backgroundResource)
            }
            editText.setEms(1)
            // Writes TextView's private cursor resource field through reflection; any failure is
            // swallowed and the box keeps its default cursor.
            if (cursorDrawable != 0) {
                // set cursor
                try {
                    val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    mCursorDrawableRes.isAccessible = true
                    mCursorDrawableRes.set(editText, cursorDrawable) //设置光标
                } catch (e: Throwable) {
                    // ignored
                }
            }
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.setTextColor(textColor)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            editText.addTextChangedListener(this)
            editText.setOnKeyListener(this)
            editText.tag = i
            // Each box accepts at most one character.
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            addView(editText)
        }

        // Added after the boxes, so it sits on top of them and receives taps first; a tap goes to
        // refreshFocus, not to whichever box lies underneath.
        val contentView = View(context)
        contentView.setOnClickListener({ refreshFocus() })
        addView(contentView)
    }

    /**
     * Acts only on the release of DEL. In the last box, a press that has just cleared its own
     * character leaves lastTextEmpty false, so nothing more is removed. A press on an already
     * empty last box clears the nearest filled box before it. Returns false so the EditText still
     * gets its normal key handling.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && event != null && event.action == KeyEvent.ACTION_UP) {
            if (v?.tag == textCount - 1) {
                if (lastTextEmpty) {
                    deleteLastChar()
                }
                lastTextEmpty = true
            } else {
                deleteLastChar()
            }

        }
        return false
    }

    override fun afterTextChanged(s: Editable?) {
        TODO("not implemented")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Runs for a change in any box, but always samples the last box.
        val editText = getChildAt(textCount - 1) as EditText
        lastTextEmpty = (editText.text.isEmpty())
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        TODO("not implemented")
    }

    /**
     * Stores the spec sizes whatever their mode, so layout and drawing use the largest size the
     * parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        super.onDraw(canvas)
        if (itemWidth == 0f) {
            return
        }
        linePaint.isAntiAlias = true
        linePaint.color = lineColor
        linePaint.strokeWidth = lineHeight
        val width = if (itemWidth == 0f) measuredHeight else itemWidth.toInt()
        // Worked example: width 400, 4 boxes of 70 gives (400 - 280) / 3 = 40, so lines start at
        // 0, 110, 220 and 330. Integer division drops any remainder.
        val distance = (measuredWidth - textCount * width) / (textCount - 1)
        for (i in 0 until textCount) {
            val left = i * (width + distance)
            // The line is drawn lineHeight above the bottom edge of the view.
            canvas?.drawLine(left.toFloat(), (measuredHeight - lineHeight),
                    (left + width).toFloat(), (measuredHeight - lineHeight), linePaint)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        if (widthPercent != 1f) {
            // For example, a percent of 0.8 with width 400 and 4 boxes gives an itemWidth of 80.
            this.itemWidth = widthPercent * measuredWidth / textCount
        }

        val width = if (itemWidth == 0f) measuredHeight else itemWidth.toInt()
        val distance = (measuredWidth - textCount * width) / (textCount - 1)
        for (i in 0 until textCount) {
            val et = getChildAt(i) as EditText
            // The first box's LayoutParams object is resized and assigned to every box.
            val lp = getChildAt(0).layoutParams
            lp.width = width
            lp.height = measuredHeight
            getChildAt(i).layoutParams = lp
            val left = i * (width + distance)
            et.layout(left, 0, left + width, measuredHeight)
        }
        // The overlay covers the whole view.
        getChildAt(textCount).layout(0, 0, measuredWidth, measuredHeight)
    }

    /**
     * Makes the box focusable, focuses it and asks the input method to show the soft keyboard for
     * it.
     */
    private fun focusEditText(mInputEt: EditText) {
        mInputEt.isFocusable = true
        mInputEt.isFocusableInTouchMode = true
        mInputEt.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mInputEt, 0)
    }


    private fun updateInputState() {
        var editText: EditText

        val strText = StringBuffer()
        for (i in 0 until textCount) {
            editText = getChildAt(i) as EditText
            strText.append(editText.text.toString())

        }
        // Each box holds at most one character, so the length equals textCount only when all are
        // filled.
        listener?.invoke(strText.toString(), strText.length == textCount)

        for (i in 0 until textCount) {
            editText = getChildAt(i) as EditText

            (getChildAt(i) as EditText).isEnabled = true
            if (editText.text.isEmpty()) {
                // 第一个空的获取焦点
                focusEditText(editText)
                // 显示光标
                editText.isCursorVisible = true
                return
            }
        }
        // 都填满的情况 关闭键盘 隐藏光标
        editText = getChildAt(textCount - 1) as EditText
        // Reached only when no box is empty.
        if (editText.text.isNotEmpty()) {
            for (i in 0 until textCount) {
                (getChildAt(i) as EditText).isEnabled = false
            }
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            editText.isCursorVisible = false
            editText.clearFocus()
        }
    }

    /**
     * The watcher is taken off while each box is emptied, so setText raises no text callbacks;
     * updateInputState then focuses the first box and reports an empty, incomplete code.
     */
    fun clear() {
        for (i in 0 until textCount) {
            val et = getChildAt(i) as EditText
            et.removeTextChangedListener(this)
            et.setText("")
            et.addTextChangedListener(this)
        }
        updateInputState()
    }

    /**
     * Scans from the last box back to the first and empties the first box it finds holding a
     * character; it does nothing when all are empty.
     */
    fun deleteLastChar() {
        for (i in textCount - 1 downTo 0) {
            val et = getChildAt(i) as EditText
            if (et.text.length == 1) {
                et.setText("")
                break
            }
        }
    }

    /**
     * When the last box is filled, it is re-enabled and focused so the user can delete from it;
     * otherwise focus goes to the first empty box.
     */
    private fun refreshFocus() {
        val editText = getChildAt(textCount - 1) as EditText
        if (editText.text.isNotEmpty()) {
            // 都填满的情况
            editText.isEnabled = true
            focusEditText(editText)
            editText.isCursorVisible = true
        } else {
            updateInputState()
        }
    }

}
