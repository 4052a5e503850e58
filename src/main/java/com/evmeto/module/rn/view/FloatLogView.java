/*
 * Floating debug panel that shows logs in five tabs and lets the user filter, highlight, clear and
 * auto-scroll them through the shared RnLogManager. Its children exist only after inflation from a
 * layout, because onFinishInflate finds them by id and wires every listener. Two ScaleButtons drag
 * the hosting window through WindowManager layout params: one moves it vertically, and the other
 * moves its top edge to resize it. Auto-scroll state lives in the manager, and the button mirrors
 * it at inflation, on its own clicks, and on AutoScrollChangedEvent received while the view is
 * attached.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.adapter.LogPagerAdapter;
import com.evmeto.module.rn.data.LogTabInfo;
import com.evmeto.module.rn.event.AutoScrollChangedEvent;
import com.evmeto.module.rn.manager.RnLogManager;
import com.lzf.easyfloat.utils.InputMethodUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FloatLogView extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * Taken from the application rather than the view's context, and used to move and resize the
     * window that hosts this view.
     */
    private WindowManager windowManager;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private EditText filterEdit;
    private EditText highlightEdit;

    private ScaleButton positionButton;
    private ScaleButton scaleButton;
    private Button clearButton;
    private Button autoScrollButton;

    private LogPagerAdapter pagerAdapter;
    /**
     * Filled once in onFinishInflate; its order is the page and tab order.
     */
    private List<LogTabInfo> tabs = new ArrayList<>();
    private RnLogManager logManager;

    public FloatLogView(Context context) {
        this(context, null);
    }

    public FloatLogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        windowManager = (WindowManager) DYEnvConfig.application.getSystemService(Context.WINDOW_SERVICE);
        logManager = RnLogManager.getInstance();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregister on detach, so the bus stops delivering to, and
        // holding, a view that has left the window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        filterEdit = (EditText) findViewById(R.id.et_filter);
        highlightEdit = (EditText) findViewById(R.id.et_highlight);
        positionButton = (ScaleButton) findViewById(R.id.btn_change_pos);
        scaleButton = (ScaleButton) findViewById(R.id.btn_scale);
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        autoScrollButton = (Button) findViewById(R.id.btn_auto_scroll);
        autoScrollButton.setOnClickListener(this);
        // Starts from the manager's flag so the button matches before any click or event.
        autoScrollButton.setSelected(logManager.getAutoScroll());

        tabLayout = (TabLayout) findViewById(R.id.tl_log);
        viewPager = (ViewPager) findViewById(R.id.vp_log);

        positionButton.setOnScaledListener(new ScaleButton.OnScaledListener() {

            private WindowManager.LayoutParams layoutParams;
            private View rootView;
            private int startY;

            @Override
            public void onPressStart() {
                // The cast requires the root view to be added directly through WindowManager with
                // WindowManager.LayoutParams. The y at press start is saved because each move sets
                // y from it, not from the previous move.
                rootView = FloatLogView.this.getRootView();
                layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
                startY = layoutParams.y;
            }

            @Override
            public void onMove(float dx, float dy, MotionEvent event) {
                // dy is added to the saved y, so startY 100 and dy 30 give y 130, and then the
                // window is laid out again.
                layoutParams.y = (int) (startY + dy);
                windowManager.updateViewLayout(rootView, layoutParams);
            }

        });

        scaleButton.setOnScaledListener(new ScaleButton.OnScaledListener() {

            private WindowManager.LayoutParams layoutParams;
            private View rootView;
            private int startY;
            private int startHeight;

            @Override
            public void onPressStart() {
                rootView = FloatLogView.this.getRootView();
                layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
                // Both height and y are saved so the drag can move the top edge while y plus
                // height stays fixed.
                startY = layoutParams.y;
                startHeight = layoutParams.height;
            }

            @Override
            public void onMove(float dx, float dy, MotionEvent event) {
                layoutParams.y = (int) (startY + dy);
                // With y 100, height 600 and dy -50, y becomes 50 and height 650, so y + height
                // stays 700.
                layoutParams.height = (int) (startHeight - dy);
                windowManager.updateViewLayout(rootView, layoutParams);
            }

        });

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends the whole current text, so clearing the field sends an empty
                // string.
                RnLogManager.getInstance().setFilterText(s.toString());
            }
        });

        highlightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RnLogManager.getInstance().setHighlightText(s.toString());
            }
        });

        // Ids 1 to 5, with their titles, go to LogPagerAdapter in this order.
        tabs.add(new LogTabInfo(1, "JS"));
        tabs.add(new LogTabInfo(2, "Bridge"));
        tabs.add(new LogTabInfo(3, "HTTP"));
        tabs.add(new LogTabInfo(4, "Socket"));
        tabs.add(new LogTabInfo(5, "Native"));
        pagerAdapter = new LogPagerAdapter(context, tabs);
        // An offscreen limit equal to the tab count keeps every page alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * EventBus calls this by its method name on the main thread. The button changes only when its
     * state differs from the event's value.
     */
    public void onEventMainThread(AutoScrollChangedEvent event) {
        if (autoScrollButton.isSelected() != event.autoScroll) {
            autoScrollButton.setSelected(event.autoScroll);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean after = super.dispatchKeyEventPreIme(event);
        // A Back press reaches this method before the IME consumes it, so the keyboard for the
        // float tagged "float_tag_log" gets closed. The result from super is still returned.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            InputMethodUtils.closedInputMethod("float_tag_log");
        }
        return after;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.btn_clear) {
            RnLogManager.getInstance().clearLogs();
        } else if (viewId == R.id.btn_auto_scroll) {
            // The new state is the negation of the manager's flag and is applied to both the
            // button and the manager. An event that echoes this change does nothing, because
            // onEventMainThread compares first.
            boolean autoScroll = logManager.getAutoScroll();
            autoScrollButton.setSelected(!autoScroll);
            logManager.setAutoScroll(!autoScroll);
        }
    }
}
