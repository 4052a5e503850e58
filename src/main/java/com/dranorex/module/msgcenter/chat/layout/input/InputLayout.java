/*
 * Builds the chat input bar from chat_input_layout and passes on what the user does. Typed text
 * goes to the MessageHandler as a text message built by MessageInfoUtil. The image button starts
 * the image picker activity, so the chosen images come back to the hosting Activity under
 * REQUEST_CODE_IMAGE. Clicks and focus on the text field are reported to the ChatInputHandler: it
 * gets STATE_SOFT_INPUT when the field gains focus and STATE_NONE when hideSoftInput closes the
 * keyboard. Both handlers are optional; without a MessageHandler the send button does nothing.
 */
package com.dranorex.module.msgcenter.chat.layout.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dranorex.im.modules.message.MessageInfoUtil;
import com.dranorex.im.modules.message.MessageInfo;
import com.evmeto.tribe.module.setting.R;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerActivity;

/**
 * The chat's input bar: a text field with a send button, and an image button that opens the
 * image picker (its result, request {@link #REQUEST_CODE_IMAGE}, goes to the chat activity).
 */
public class InputLayout extends LinearLayout {

    public static final int REQUEST_CODE_IMAGE = 1000;
    /** Images one pick may send. */
    static final int IMAGE_LIMIT = 9;

    /**
     * Input states passed to ChatInputHandler.onInputStateChanged.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_SOFT_INPUT = 1;

    private final EditText inputText;
    private ChatInputHandler chatInputHandler;
    private MessageHandler messageHandler;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input_layout, this, true);
        inputText = findViewById(R.id.chat_message_input);
        inputText.setOnClickListener(v -> {
            if (chatInputHandler != null) {
                chatInputHandler.onInputAreaClick();
            }
        });
        inputText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && chatInputHandler != null) {
                chatInputHandler.onInputStateChanged(STATE_SOFT_INPUT);
            }
        });
        findViewById(R.id.chat_send_btn).setOnClickListener(v -> {
            String text = inputText.getText().toString();
            // Text made only of spaces is not sent, but other text is sent untrimmed; for example,
            // " hi " goes out with its spaces.
            if (TextUtils.isEmpty(text.trim()) || messageHandler == null) {
                return;
            }
            messageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
            // The field is cleared only after the message was handed on.
            inputText.setText("");
        });
        findViewById(R.id.chat_image_btn).setOnClickListener(v -> openImagePicker());
    }

    private void openImagePicker() {
        // Starting the picker for a result needs an Activity; in any other context the button does
        // nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // ImagePicker is a shared instance, so these settings are applied on each open: several
        // images up to IMAGE_LIMIT, no camera and no crop.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(false);
        imagePicker.setSelectLimit(IMAGE_LIMIT);
        Activity activity = (Activity) getContext();
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE_IMAGE);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
        // Clearing focus lets the next tap on the field gain focus again and report
        // STATE_SOFT_INPUT.
        inputText.clearFocus();
        if (chatInputHandler != null) {
            chatInputHandler.onInputStateChanged(STATE_NONE);
        }
    }

    public void setChatInputHandler(ChatInputHandler chatInputHandler) {
        this.chatInputHandler = chatInputHandler;
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public interface ChatInputHandler {
        void onInputAreaClick();

        void onInputStateChanged(int state);
    }

    public interface MessageHandler {
        void sendMessage(MessageInfo messageInfo);
    }
}
