/*
 * Builds a two-button alert dialog entirely in code, with no layout resource: a white vertical
 * panel holding a title, a message and a right-aligned row with a negative and a positive button.
 * The title and the negative button start hidden and appear only once their setters are called, so
 * a dialog given only content shows a single OK button. Each button dismisses the dialog and then
 * calls every method on its side of EventCallBack in turn, so whichever pair the caller overrides
 * is reached. The many setter aliases all end in the same few views.
 */
package com.dalroro.tribe.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-button alert: a title, a message, a negative and a positive button. The buttons close
 * the dialog and report to the EventCallBack.
 */
public class CommonAlertDialog extends Dialog {

    /**
     * Callers implement one pair: positiveEvent/negativeEvent, onConfirm/onCancel or
     * onPositiveClick/onNegativeClick.
     */
    public interface EventCallBack {
        default void positiveEvent() {
        }

        default void negativeEvent() {
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }

        default void onPositiveClick() {
        }

        default void onNegativeClick() {
        }
    }

    /**
     * Built once in the constructor; the setters only change their text and visibility.
     */
    private final TextView titleView;
    private final TextView contentView;
    private final Button negativeButton;
    private final Button positiveButton;
    /**
     * Null until setEventCallBack is called; the click handlers check for null, so the buttons
     * still close the dialog when no callback is set.
     */
    private EventCallBack eventCallBack;

    public CommonAlertDialog(Context context) {
        super(context);
        // 16dp converted to pixels, used for the panel's padding and the message's top and bottom
        // spacing.
        int padding = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        // Hidden until setTitle is called, so an untitled dialog leaves no blank row above the
        // message.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, padding, 0, padding);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        // Hidden until setNegativeBtn or setNegativeText gives it a label.
        negativeButton.setVisibility(View.GONE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the callback sees the dialog already
                // closed.
                dismiss();
                if (eventCallBack != null) {
                    // All three negative hooks are called; their defaults do nothing, so only the
                    // one the caller overrides acts.
                    eventCallBack.negativeEvent();
                    eventCallBack.onCancel();
                    eventCallBack.onNegativeClick();
                }
            }
        });
        positiveButton = new Button(context);
        // The platform's OK string is the positive label until a setter replaces it.
        positiveButton.setText(android.R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (eventCallBack != null) {
                    eventCallBack.positiveEvent();
                    eventCallBack.onConfirm();
                    eventCallBack.onPositiveClick();
                }
            }
        });
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);

        setContentView(root);
        // The window background is made transparent so only the white panel shows.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 16 at density 1.33 gives 21.28, plus 0.5 is 21.78,
        // truncated to 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Overrides Dialog's title so the text goes to the in-panel title view, which this also makes
     * visible.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setPositiveBtn(String text) {
        positiveButton.setText(text);
    }

    /**
     * Alias of setPositiveBtn; the int overload below also ends there.
     */
    public void setPositiveText(String text) {
        setPositiveBtn(text);
    }

    public void setNegativeBtn(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The resource-id variants resolve the string through the dialog's context and reuse the
     * String setters.
     */
    public void setMessage(int resId) {
        setContent(getContext().getString(resId));
    }

    public void setPositiveText(int resId) {
        setPositiveBtn(getContext().getString(resId));
    }

    public void setNegativeText(int resId) {
        setNegativeBtn(getContext().getString(resId));
    }

    /**
     * Further aliases: confirm maps to the positive resource setter and cancel to the negative
     * one.
     */
    public void setConfirmTextRes(int resId) {
        setPositiveText(resId);
    }

    public void setCancelTextRes(int resId) {
        setNegativeText(resId);
    }

    public void setEventCallBack(EventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }
}
