/*
 * Shows a bottom-anchored, full-width list dialog of string items, with an optional title and a
 * cancel row added as a list footer. Callers set the title, items and colors through constructors
 * or setters before the first show, because onCreate applies the window style and then builds the
 * views from those fields only once. Each row tap, including the cancel row, goes to onItemClick
 * and is forwarded to the OnMenuSelectListener with its position and text. The dialog never
 * dismisses itself, so closing it is left to the listener.
 */
package com.evmeto.comment.widget;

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

import com.evmeto.comment.R;

import java.util.List;

/**
 * <p>
 * 弹框选择组件
 */

public class ActionSelectorDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    /**
     * When null, taps on any row, including cancel, are ignored.
     */
    private OnMenuSelectListener listener;

    private List<String> items;
    private CharSequence title;
    /**
     * For all three color fields, -1 means no color resource was given and the layout's own text
     * color is kept; any other value is read as a color resource id.
     */
    private int titleColor = -1;
    private int itemColor = -1;
    private int cancelColor = -1;

    public interface OnMenuSelectListener {

        void onMenuItemSelected(View v, int index, String title);
    }

    /**
     * Leaves items null, so the list is empty and getItemCount returns 0 until setItems is called
     * before showing.
     */
    public ActionSelectorDialog(Context context, @StyleRes int themeId) {
        super(context, themeId);
    }

    public ActionSelectorDialog(Context context, @StyleRes int themeId, CharSequence title, List<String> items, @ColorRes int itemColor) {
        super(context, themeId);
        this.title = title;
        this.items = items;
        this.itemColor = itemColor;
    }

    public ActionSelectorDialog(Context context, @StyleRes int themeId, List<String> items) {
        super(context, themeId);
        this.items = items;
        // Without an explicit item color, rows get this fixed color resource instead of the layout
        // default.
        this.itemColor = R.color.sdk_dark_333333;
    }

    public ActionSelectorDialog(Context context, @StyleRes int themeId, List<String> items, @ColorRes int itemColor) {
        super(context, themeId);
        this.items = items;
        this.itemColor = itemColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle();
        // Runs after applyWindowStyle; both read fields only here, so setters called after the
        // first show do not change the title, colors or footer.
        buildContentView();
    }

    private void buildContentView() {
        View contentView = View.inflate(getContext(), R.layout.comment_view_lottery_action, null);
        View footerView = View.inflate(getContext(), R.layout.comment_view_lottery_action_footer, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        // The title view stays in its layout visibility unless the title is non-empty; titleColor
        // only matters when a title is shown.
        if (!TextUtils.isEmpty(this.title)) {    //显示标题
            title.setVisibility(View.VISIBLE);
            title.setText(this.title);
            if (titleColor != -1) {
                title.setTextColor(ContextCompat.getColor(getContext(), titleColor));
            }
        }
        TextView cancel = (TextView) footerView.findViewById(R.id.yb_tv_dialog_cancel);
        if (cancelColor != -1) {
            cancel.setTextColor(ContextCompat.getColor(getContext(), cancelColor));
        }
        ListView listView = (ListView) contentView.findViewById(R.id.lv_dialog_choice);
        // The footer is added before setAdapter, which older platform versions require. It sits
        // after every item, so its position equals items.size().
        listView.addFooterView(footerView);//加上底部的取消按钮控件
        listView.setAdapter(new ActionAdapter());
        listView.setOnItemClickListener(this);
        setContentView(contentView);
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            window.setTitle("");
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_lottery_bottom);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Counts only the string items; the cancel footer is not included.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void setTitle(@NonNull CharSequence title) {
        this.title = title;
    }

    public void setItems(@NonNull List<String> items) {
        this.items = items;
    }

    public void setTitleColor(@ColorRes int titleColor) {
        this.titleColor = titleColor;
    }

    public void setItemColor(@ColorRes int itemColor) {
        this.itemColor = itemColor;
    }

    public void setCancelColor(@ColorRes int cancelColor) {
        this.cancelColor = cancelColor;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (listener != null) {
            // The footer position maps to an empty title. With 3 items, positions 0–2 pass
            // "items[n]" and position 3, the cancel row, passes "".
            String action = position == items.size() ? "" : items.get(position);
            listener.onMenuItemSelected(view, position, action);
        }
    }

    public void setOnMenuSelectListener(OnMenuSelectListener listener) {
        this.listener = listener;
    }

    private class ActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer items field on every call, so it always reflects the latest list
            // assigned by setItems.
            return ActionSelectorDialog.this.items == null ? 0 : ActionSelectorDialog.this.items.size();
        }

        public String getItemText(int index) {
            return items.get(index);
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_view_lottery_action_item, parent, false);
            }
            TextView content =  convertView.findViewById(R.id.tv_dialog_item);
            // The color resource is resolved on every bind when itemColor is set; -1 keeps the
            // layout color.
            if (itemColor != -1) {
                content.setTextColor(ContextCompat.getColor(getContext(), itemColor));
            }
            content.setText(getItemText(position));
            return convertView;
        }
    }

}
