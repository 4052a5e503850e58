/*
 * Bottom-anchored, full-width dialog that lists string items above a cancel footer and reports the
 * chosen label to one listener. Window setup and content building both happen in onCreate, which
 * runs when the dialog is first shown, so title, items and colours must be set before then. A
 * colour of -1 leaves the layout's own colour in place. A click on the footer reports position
 * equal to the item count with an empty label.
 */
package com.evmeto.previewimage.module_image_preview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.sdk.image.preview.R;

import java.util.List;

public class ActionSelectorDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    /**
     * 菜单项目标题
     */
    private CharSequence title;
    /**
     * 菜单目录
     */
    private List<String> items;
    /**
     * 标题颜色，-1 为默认
     */
    @ColorRes
    private int titleColorRes = -1;
    /**
     * 目录列表颜色
     */
    @ColorRes
    private int itemColorRes = -1;

    /**
     * 取消颜色，-1 为默认
     */
    @ColorRes
    private int cancelColorRes = -1;


    /**
     * 菜单项目选中事件监听器
     */
    private OnMenuSelectListener menuSelectListener;


    public ActionSelectorDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Stores the title, items and item colour for use when the content is built on first show.
     */
    public ActionSelectorDialog(Context context, @StyleRes int themeResId, CharSequence title,
                                List<String> items, @ColorRes int itemColorRes) {
        super(context, themeResId);
        this.title = title;
        this.items = items;
        this.itemColorRes = itemColorRes;
    }

    /**
     * Same as the constructor above but without a title, so the title view keeps its layout
     * visibility.
     */
    public ActionSelectorDialog(Context context, @StyleRes int themeResId,
                                List<String> items, @ColorRes int itemColorRes) {
        super(context, themeResId);
        this.items = items;
        this.itemColorRes = itemColorRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //配置Dialog样式及位置等
        configureWindow();
        //构造内容view
        buildContentView();
    }

    private void buildContentView() {
        View alertView = View.inflate(getContext(), R.layout.yb_image_layout_lottery_action, null);
        View alertFooterView = View.inflate(getContext(), R.layout.yb_image_layout_lottery_action_footer, null);

        TextView titleView = (TextView) alertView.findViewById(R.id.title);
        // The title is shown and coloured only when non-empty; a null or empty title leaves the
        // view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            if (titleColorRes != -1)
                titleView.setTextColor(ContextCompat.getColor(getContext(), titleColorRes));
        }

        TextView cancelTextView = (TextView) alertFooterView.findViewById(R.id.yb_tv_dialog_cancel);
        if (cancelColorRes != -1)
            cancelTextView.setTextColor(ContextCompat.getColor(getContext(), cancelColorRes));

        ListView itemList = (ListView) alertView.findViewById(R.id.lv_dialog_choice);
        // The footer is added before the adapter is set, an order older ListView versions require.
        // It sits after the last item, which onItemClick relies on.
        itemList.addFooterView(alertFooterView);
        itemList.setAdapter(new ActionAdapter());
        itemList.setOnItemClickListener(this);
        setContentView(alertView);
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setTitle("");
            // 设置显示位置及动画
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_lottery_bottom);
            WindowManager.LayoutParams wl = window.getAttributes();
            // MATCH_PARENT width makes the sheet span the screen, and BOTTOM gravity anchors it
            // there.
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
    }

    /**
     * 菜单项目的数目
     */
    public int getItemCount() {
        // A null list counts as zero items, so a dialog built with the two-argument constructor
        // shows only the footer.
        return items == null ? 0 : items.size();
    }

    @Override
    public void setTitle(@NonNull CharSequence title) {
        // Only stores the value without calling the superclass, so it affects the dialog solely
        // when the content is built in onCreate.
        this.title = title;
    }

    public void setItems(@NonNull List<String> items) {
        this.items = items;
    }

    public void setTitleColor(@ColorRes int titleColorRes) {
        this.titleColorRes = titleColorRes;
    }

    public void setItemColor(@ColorRes int itemColorRes) {
        this.itemColorRes = itemColorRes;
    }

    public void setCancelColor(@ColorRes int cancelColorRes) {
        this.cancelColorRes = cancelColorRes;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuSelectListener != null) {
            // The list has no header, so positions map straight onto items; with 3 items the
            // footer is position 3 and reports "".
            String action = position == getItemCount() ? "" : items.get(position);
            menuSelectListener.onMenuSelect(view, position, action);
        }
    }

    public void setOnMenuSelectListener(OnMenuSelectListener menuSelectListener) {
        this.menuSelectListener = menuSelectListener;
    }

    /**
     * 菜单项目点击监听器
     */
    public interface OnMenuSelectListener {

        /**
         * 菜单被点击
         *
         * @param itemView 菜单项目view
         */
        void onMenuSelect(View itemView, int position, String item);

    }

    /**
     * item 子view
     */
    private class ActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Mirrors getItemCount so a null list yields an empty list rather than an exception.
            return items == null ? 0 : items.size();
        }

        public String getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows are inflated only when no recycled view is offered; the colour and text are
                // set on every call, so a reused row never shows old content.
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.yb_image_layout_lottery_action_item, parent, false);
            }
            TextView summaryView = (TextView) view.findViewById(R.id.tv_dialog_item);
            if (itemColorRes != -1)
                summaryView.setTextColor(ContextCompat.getColor(getContext(), itemColorRes));
            summaryView.setText(getItemAt(position));
            return view;
        }
    }

}
