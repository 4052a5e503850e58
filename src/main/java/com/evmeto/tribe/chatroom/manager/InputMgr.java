/*
 * Manages a floating text input that sits above the soft keyboard and mirrors its text into a
 * separate message TextView, whose send button does the sending. attachTo must run first: it
 * stores the root view, finds the input frame and registers this object as a global layout
 * listener. showInput inflates the input view on first use, wires its edit text and send button,
 * and asks for the keyboard. onGlobalLayout then watches the visible window frame. While the
 * keyboard is open it pins the input to the top of the keyboard; once the keyboard closes, it
 * copies the typed text back to the message view and hides the input. detachLayoutListener removes
 * the registration.
 */
package com.evmeto.tribe.chatroom.manager;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYKeyboardUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.constant.ChatRoomConfig;

/**
 * <p>负责全局弹起的输入框管理的类<p>
 */
public class InputMgr implements ViewTreeObserver.OnGlobalLayoutListener {

    private FrameLayout inputFrame;
    private View rootView;
    private View sendButton;
    /**
     * Outer text view. Its text seeds an empty input when the keyboard opens, and it receives the
     * draft when the keyboard closes and the text just before sendButton is clicked.
     */
    private TextView messageView;
    private View inputView;
    /**
     * Set by showInput and cleared once a layout pass sees the keyboard open. While it is true,
     * layout passes with the keyboard still closed do not hide the input, so the input survives
     * until the keyboard appears.
     */
    private boolean inputShowing = false;
    private EditText inputEditText;

    public InputMgr(TextView messageView, View sendButton) {
        this.messageView = messageView;
        this.sendButton = sendButton;
    }

    public void attachTo(View rootView) {
        this.rootView = rootView;
        inputFrame = rootView.findViewById(R.id.input_frame);
        // The listener stays registered until detachLayoutListener is called. onGlobalLayout
        // returns early until showInput has created the input view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        inputFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch-down above the input's top returns true, which claims the
                        // gesture so its ACTION_UP comes back here and closes the keyboard. The
                        // closed keyboard then lets onGlobalLayout hide the input.
                        if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
                            result = event.getY() < inputView.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        DYKeyboardUtils.hideKeyboard(inputView);
                        break;
                }
                return result;
            }
        });
    }

    public void showInput() {
        inputShowing = true;
        if (inputView == null) {
            // The ViewStub can be found only before its first inflate; after that, the inflated
            // layout is looked up by its own id.
            ViewStub viewStub = rootView.findViewById(R.id.chatRoom_singleInputViewStub);
            if (viewStub != null) {
                inputView = viewStub.inflate();
            } else {
                inputView = rootView.findViewById(R.id.chat_room_single_input_view);
            }
            // This runs only when the view is first obtained, so the listeners are attached once.
            setupInputView();
        }

        if (inputView != null) {
            inputView.setVisibility(View.VISIBLE);
            if (inputEditText != null) {
                inputEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is requested first because the soft keyboard is shown for the focused edit
                // text.
                imm.showSoftInput(inputEditText, 0);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        if (inputView == null) {
            return;
        }
        Rect r = new Rect();
        // The bottom of the visible frame rises when the keyboard covers the window. For example,
        // a root height of 2000 and r.bottom of 1200 give a difference of 800, which is above the
        // threshold of 500 for a 2000-pixel screen, so the keyboard counts as open.
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int heightDifference = screenHeight - r.bottom;
        if (heightDifference > ChatRoomConfig.KEYBOARD_MIN_HEIGHT) {
            inputView.setVisibility(View.VISIBLE);
            inputEditText.setCursorVisible(true);
            CharSequence text = messageView.getText();
            CharSequence input = inputEditText.getText();
            // A draft held in the message view is carried into an empty input, so editing resumes
            // where it stopped.
            if (TextUtils.isEmpty(input) && !TextUtils.isEmpty(text)) {
                inputEditText.setText(text);
                input = text;
            }
            if (input != null) {
                inputEditText.setSelection(input.length());
            }
            inputView.setBottom(r.bottom);
            // Places the input directly above the keyboard. Before the first measure its height is
            // 0, so 94 dp is used instead; for example, r.bottom 1200 and a height of 300 give a
            // top of 900.
            int topOffset = r.bottom - (inputView.getHeight() > 0 ? inputView.getHeight() : DYDensityUtils.dp2px(94.0F));
            inputView.setTop(topOffset);
            inputEditText.requestFocus();
            // The keyboard has been seen open, so the next pass with the keyboard closed may hide
            // the input.
            inputShowing = false;
        } else {
            if (!inputShowing) {
                // Path for a closed keyboard: typed text is saved to the message view, then the
                // input is cleared and hidden. An empty input leaves the message view unchanged.
                if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                    messageView.setText(inputEditText.getText());
                }

                if (inputEditText != null) {
                    inputEditText.setText("");
                    inputEditText.clearComposingText();
                }

                if (inputView != null && inputView.getVisibility() != View.GONE) {
                    inputView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupInputView() {
        if (inputView == null) {
            return;
        }
        inputEditText = inputView.findViewById(R.id.chat_room_single_input_edittext);
        final View send = inputView.findViewById(R.id.chat_room_single_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text reaches the message view before the outer send button is clicked, so
                // that button's handler can read it. The input is then cleared and the keyboard
                // hidden, and the next layout pass hides the input.
                messageView.setText(inputEditText.getText());
                sendButton.performClick();
                inputEditText.setText("");
                DYKeyboardUtils.hideKeyboard(inputView);
                inputEditText.clearComposingText();
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Text over 200 characters is cut to its first 200 with a toast; for example,
                // pasting 250 characters leaves 200. The setText call runs this watcher again with
                // a length of 200, which ends the trimming.
                if (length > ChatRoomConfig.MAX_WORD_NUM) {
                    ToastUtils.show(inputEditText.getContext().getString(R.string.chat_room_max_word_num, ChatRoomConfig.MAX_WORD_NUM));
                    inputEditText.setText(s.subSequence(0, ChatRoomConfig.MAX_WORD_NUM));
                    inputEditText.setSelection(ChatRoomConfig.MAX_WORD_NUM);
                }
                // The send button is disabled while the input is empty.
                send.setEnabled(length > 0);
                send.setClickable(length > 0);
            }
        });
    }

    public void detachLayoutListener() {
        try {
            if (rootView != null) {
                // A null rootView, which means attachTo was never called, is skipped, and any
                // exception from the removal is only logged.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        } catch (Exception e) {
            Log.i("inputMgr", e.toString());
        }
    }
}
