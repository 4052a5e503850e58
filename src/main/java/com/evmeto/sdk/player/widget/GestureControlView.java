/*
 * A centred overlay shows a brightness or volume icon with a percentage while the user drags, and
 * its scroll handlers change the screen brightness and the music volume. onBrightnessScroll and
 * onVolumeScroll gather scroll distance until it is large enough, apply the new level, then post a
 * show message to the magic handler. onMessage displays that level and reschedules a hide 1500 ms
 * later, so the overlay stays up while scrolling continues. The context is cast to Activity in
 * several places, so the view must be created with an Activity. Pending messages are dropped when
 * the view leaves the window.
 */
package com.evmeto.sdk.player.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.evmeto.sdk.player.R;

public class GestureControlView extends LinearLayout implements DYIMagicHandler, DYMagicHandler.MessageListener {
    public static final int MSG_SHOW_BRIGHTNESS = 3;
    private static final float SCROLL_FACTOR = 0.8f;
    public static final int MSG_SHOW_VOLUME = 4;
    public static final int MSG_HIDE_OPERATION = 6;
    private boolean brightnessEnabled = true;
    private boolean volumeEnabled = true;
    private float brightness = -1;
    /**
     * Scroll pixels not yet turned into a volume step. It is reset to 0 after each applied step.
     */
    float volumeDelta = 0;
    private AudioManager audioManager;
    protected LinearLayout operationLayout;
    private DYMagicHandler magicHandler;
    /**
     * The fraction of full brightness gathered from scrolls since the last change that was
     * applied.
     */
    private float brightnessDelta;

    public GestureControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        initMagicHandler();
        // initViews looks up the operation layout, so it has to run after this inflation.
        inflate(context, R.layout.dy_player_volume_brightness_view, this);
        initViews();
    }


    private void initViews() {
        operationLayout = (LinearLayout) findViewById(R.id.dy_brightness_volume_layout);
        operationLayout.setVisibility(View.GONE);
    }

    public void setGestureEnabled(boolean enabled) {
        volumeEnabled = enabled;
        brightnessEnabled = enabled;
    }

    public void hideOperationView() {
        operationLayout.setVisibility(View.GONE);
    }

    private void initMagicHandler() {
        magicHandler = DYMagicHandlerFactory.create((Activity) getContext(), this);
        magicHandler.setMessageListener(this);
    }

    /**
     * The drawable id is kept as a tag on the image view, so the image is only reset when the icon
     * changes. The percentage uses integer division, so 2 of 15 shows 13%.
     */
    public void showBrightnessInfo(int brightness, int maxBrightness) {
        operationLayout.setVisibility(View.VISIBLE);
        ImageView imgView = (ImageView) operationLayout.findViewById(R.id.videoview_operation_bg);
        Integer tag = (Integer) imgView.getTag(R.id.videoview_operation_bg);
        if (tag == null || tag != R.drawable.brightness) {
            imgView.setImageResource(R.drawable.brightness);
            imgView.setTag(R.id.videoview_operation_bg, R.drawable.brightness);
        }
        TextView info = (TextView) findViewById(R.id.videoview_info);
        info.setText((brightness * 100 / maxBrightness) + "%");
    }

    private void showVolumeInfo(int volume, int maxVolume) {
        operationLayout.setVisibility(View.VISIBLE);
        ImageView imgView = (ImageView) operationLayout.findViewById(R.id.videoview_operation_bg);
        Integer tag = (Integer) imgView.getTag(R.id.videoview_operation_bg);
        // A level of 0 shows the mute icon, and any other level shows the volume icon.
        if (volume == 0) {
            if (tag == null || tag != R.drawable.mute) {
                imgView.setImageResource(R.drawable.mute);
                imgView.setTag(R.id.videoview_operation_bg, R.drawable.mute);
            }
        } else if (tag == null || tag != R.drawable.vol) {
            imgView.setImageResource(R.drawable.vol);
            imgView.setTag(R.id.videoview_operation_bg, R.drawable.vol);
        }
        TextView info = (TextView) findViewById(R.id.videoview_info);
        info.setText((volume * 100 / maxVolume) + "%");
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_OPERATION:
                hideOperationView();
                break;
            case MSG_SHOW_BRIGHTNESS:
                // The pending hide is dropped before a new one is queued, so the overlay
                // disappears 1500 ms after the last update, not the first.
                magicHandler.removeMessages(MSG_HIDE_OPERATION);
                magicHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION, 1500);
                showBrightnessInfo(msg.arg1, msg.arg2);
                break;
            case MSG_SHOW_VOLUME:
                magicHandler.removeMessages(MSG_HIDE_OPERATION);
                magicHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION, 1500);
                showVolumeInfo(msg.arg1, msg.arg2);
                break;
        }
    }


    public void onBrightnessScroll(float distanceY) {
        if (brightnessEnabled) {
            // Converts pixels into a brightness fraction: on a 1000 px tall view, a 10 px scroll
            // adds 10/1000/0.8 = 0.0125. A positive distanceY raises the level.
            brightnessDelta += distanceY / getHeight() / SCROLL_FACTOR;

            // Changes below one percent are carried over, so slow scrolls add up instead of being
            // lost.
            if (Math.abs(brightnessDelta) >= 0.01) {

                // The current screen brightness is read again each time, so the delta is applied
                // to the live value.
                brightness = DYDeviceUtils.getScreenBrightness((Activity) getContext());
                brightness = clamp(brightness + brightnessDelta, 0, 1);

                brightnessDelta = 0;
                // The level is rounded to a whole percent. A level of 0 is not written to the
                // window, yet the overlay still receives 0 with a maximum of 100.
                int toSetBrightness = Math.round(brightness * 100);
                if (toSetBrightness > 0)
                    DYDeviceUtils.setScreenBrightness((Activity) getContext(), (toSetBrightness) / 100f);
                magicHandler.sendMessage(magicHandler.obtainMessage(MSG_SHOW_BRIGHTNESS, toSetBrightness, 100));

            }
        }
    }


    public void onVolumeScroll(float distanceY) {
        if (volumeEnabled) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeDelta += distanceY;
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // The threshold is the pixel distance worth one volume step: a height of 1000 and a
            // maximum of 15 give 1000*0.8/15, about 53.3 px.
            if (Math.abs(volumeDelta) > (getHeight() * SCROLL_FACTOR) / maxVolume) {
                // volumeDelta is reused to hold the target level. For example, 60 px with a
                // maximum of 15 and a current level of 5 gives 60*15/1000/0.8 + 5 = 6.125, which
                // is clamped to 0..15 and rounded to 6.
                volumeDelta *= maxVolume;
                volumeDelta = volumeDelta / getHeight() / SCROLL_FACTOR + currentVolume;
                volumeDelta = clamp(volumeDelta, 0, maxVolume);
                int toSetVolume = Math.round(volumeDelta);
                float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (toSetVolume > max) {
                    toSetVolume = (int) max;
                } else if (toSetVolume < 0) {
                    toSetVolume = 0;
                }
                // FLAG_PLAY_SOUND asks the system to play its volume-change sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toSetVolume, AudioManager.FLAG_PLAY_SOUND);
                volumeDelta = 0;
                magicHandler.sendMessage(magicHandler.obtainMessage(MSG_SHOW_VOLUME, toSetVolume, maxVolume));
            }
        }

    }

    private float clamp(float value, float min, float max) {
        if (value > max) {
            value = max;
        } else if (value < min) {
            value = min;
        }
        return value;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears every pending show and hide message so that none of them reaches this view after
        // it is detached.
        super.onDetachedFromWindow();
        if (magicHandler != null)
            magicHandler.removeCallbacksAndMessages(null);
    }
}
