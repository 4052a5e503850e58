// Stands in for EasyFloat (com.github.princekin-f:EasyFloat, not on Maven Central): lets a float's
// EditText take the keyboard. App floats are not focusable until an input asks for it.
package com.lzf.easyfloat.utils;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lzf.easyfloat.EasyFloat;

public class InputMethodUtils {

    public static void openInputMethod(EditText editText, String tag) {
        View root = EasyFloat.getAppFloatView(tag);
        if (root == null) {
            return;
        }
        setFocusable(root, true);
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closedInputMethod(String tag) {
        View root = EasyFloat.getAppFloatView(tag);
        if (root == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        setFocusable(root, false);
    }

    private static void setFocusable(View root, boolean focusable) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        if (focusable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(root, params);
    }
}
