/*
 * Plays a local video chosen elsewhere and lets the user pause, resume and seek before confirming
 * it with Next. onCreate finds the views in startTrace, then endTrace reads the LocalVideoModel
 * extra and registers a callback on GlVideoView. Only when that view's SurfaceTexture is ready
 * does prepareMediaPlayer create the MediaPlayer, size the view to the video's aspect ratio and
 * start playback through handleHuaweiOom. From then on, progressRunnable polls the player about
 * every 16 ms on the main handler to update the time label and seek bar. playState is shared by
 * that loop, the play button, onStop and the seek bar listener.
 */
package com.evmeto.tribe.module.publish.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.tribe.module.publish.utils.VideoUtils;
import com.evmeto.tribe.module.publish.view.GlVideoView;
import com.evmeto.tribe.module.publish.view.IVideoSurface;
import com.orhanobut.logger.MasterLog;

public class VideoPreViewActivity extends SoraActivity implements View.OnClickListener {
    /**
     * Key for the incoming model only; onClick returns the model under the literal string
     * EXTRA_VIDEO_MODEL, not under this value.
     */
    public static final String EXTRA_VIDEO_MODEL = "video_model";
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    private GlVideoView glVideoView;
    private FrameLayout videoContainer;
    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    private SurfaceHolder surfaceHolder;
    private LocalVideoModel videoModel;
    private TextView nextButton;
    private ImageView backButton2;
    private ImageView actionButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Duration in milliseconds, taken from the model rather than from the player; both the seek
     * mapping and the progress loop divide by it.
     */
    private long duration;
    /**
     * Starts paused, so the play button shows the right icon until handleHuaweiOom marks playback
     * as running.
     */
    private int playState = STATE_PAUSED;

    /**
     * @param videoModel 已经跳转过去的video
     */
    public static void startForResult(Activity activity, LocalVideoModel videoModel, int requestCode) {
        Intent intent = new Intent(activity, VideoPreViewActivity.class);
        intent.putExtra(EXTRA_VIDEO_MODEL, videoModel);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, LocalVideoModel videoModel) {
        Intent intent = new Intent(activity, VideoPreViewActivity.class);
        intent.putExtra(EXTRA_VIDEO_MODEL, videoModel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.video_select_root).setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }
        startTrace();

        endTrace();
    }

    private void startTrace() {
        glVideoView = (GlVideoView) findViewById(R.id.playerView);
        videoContainer = (FrameLayout) findViewById(R.id.playerView_container);
        nextButton = (TextView) findViewById(R.id.video_preview_next);
        backButton2 = (ImageView) findViewById(R.id.video_preview_back);
        actionButton = (ImageView) findViewById(R.id.preview_action_button);
        seekBar = (SeekBar) findViewById(R.id.preview_seek_bar);
        currentTimeView = (TextView) findViewById(R.id.preview_current_time);
        totalTimeView = (TextView) findViewById(R.id.preview_total_time);

        actionButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
    }

    private void endTrace() {
        videoModel = (LocalVideoModel) getIntent().getSerializableExtra(EXTRA_VIDEO_MODEL);
        duration = videoModel.getDuration();
        totalTimeView.setText(VideoUtils.formatDurationMillis(videoModel.getDuration()));

        glVideoView.setVideoSurface(new IVideoSurface() {
            @Override
            public void onSurfaceTextureReady(SurfaceTexture surface) {
                // Runs only once the GL view has a texture, so the player is never created without
                // a surface to draw on.
                prepareMediaPlayer(surface, videoModel);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MasterLog.g("seekBar progress = " + progress);
                // Progress 100 comes either from progressRunnable detecting the end or from the
                // user dragging to the end; both switch to paused so the button offers play again.
                if (progress == 100) {
                    playState = STATE_PAUSED;
                    actionButton.setImageResource(R.drawable.icon_publish_play);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // Maps the 0 to 100 bar to milliseconds: for a 10000 ms video at progress 37,
                    // 10000 * 37 / 100 = 3700 ms. The product is computed in long because duration
                    // is a long.
                    mediaPlayer.seekTo((int) (duration * seekBar.getProgress() / 100));
                }
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initToolBar(int layoutId) {

    }

    private void prepareMediaPlayer(final SurfaceTexture surface, LocalVideoModel videoModel) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoModel.getVideoPath());
            Surface s = new Surface(surface);
            mediaPlayer.setSurface(s);
            s.release();
            // Looping is off, so playback stops at the end and the progress loop's end detection
            // takes over.
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //校正surface的大小
                    ViewGroup.LayoutParams layoutParams = glVideoView.getLayoutParams();
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    // Fits the video inside the container while keeping its aspect ratio: a
                    // relatively wider video fills the width, and a taller one fills the height.
                    // For example, 1920x1080 (ratio 1.78) in a 1080x1500 container (ratio 0.72)
                    // gives width 1080 and height 1080 / 1.78, about 607.
                    float videoWHRatio = (float) videoWidth / videoHeight;
                    int videoContainerWidth = videoContainer.getWidth();
                    int videoContainerHeight = videoContainer.getHeight();
                    float containerWHRatio = (float) videoContainerWidth / videoContainerHeight;
                    if (videoWHRatio > containerWHRatio) {
                        layoutParams.width = videoContainerWidth;
                        layoutParams.height = (int) (videoContainerWidth / videoWHRatio);
                    } else {
                        layoutParams.width = (int) (videoWHRatio * videoContainerHeight);
                        layoutParams.height = videoContainerHeight;
                    }
                    glVideoView.setLayoutParams(layoutParams);

                    // The local variables above shadow these fields, so the activity reference is
                    // needed to store them.
                    VideoPreViewActivity.this.videoWidth = videoWidth;
                    VideoPreViewActivity.this.videoHeight = videoHeight;

                    Log.e("videoView", "videoWidth:" + videoWidth + ", videoHeight:"
                            + videoHeight);
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                        }
                    });
                }
            });
            // prepare() blocks until the player is ready, and playback starts right after. Any
            // exception in setup is printed and the player is released; the screen stays, so the
            // video can still be handed back with Next.
            mediaPlayer.prepare();
            // Starts playback right after prepare returns, and only when no exception was thrown.
            handleHuaweiOom();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only active playback and shows the play icon, so coming back does not resume by
        // itself.
        if (mediaPlayer != null && playState == STATE_PLAYING) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
            actionButton.setImageResource(R.drawable.icon_publish_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removes the polling loop, which would otherwise keep reading mediaPlayer after it has
        // been set to null above.
        getMainHandler().removeCallbacks(progressRunnable);
    }

    private void handleHuaweiOom() {
        MasterLog.g("----videoStart----->>>>>>>");
        mediaPlayer.start();
        playState = STATE_PLAYING;
        actionButton.setImageResource(R.drawable.icon_publish_pause);
        // The loop is posted once here; every later run is scheduled by the runnable itself.
        getMainHandler().post(progressRunnable);
    }

    /**
     * The two positions persist between runs, so two equal readings in a row mean playback did not
     * advance during the last interval.
     */
    private final Runnable progressRunnable = new Runnable() {
        int previousPosition;
        int currentPosition;

        @Override
        public void run() {
            previousPosition = currentPosition;
            currentPosition = mediaPlayer.getCurrentPosition();

            MasterLog.g("currentPosition = " + currentPosition);
            // Shows whole seconds: a position of 12345 ms gives 12. The label is only updated when
            // the formatted text changes.
            String formatedText = VideoUtils.formatDuration((long) (currentPosition / 1000));
            if (!TextUtils.equals(formatedText, currentTimeView.getText())) {
                currentTimeView.setText(formatedText);
            }

            // position stopped near the end while playing: treat as finished
            if (previousPosition == currentPosition
                    && (currentPosition * 100 / duration >= 99 || duration - currentPosition <= 50)
                    && playState == STATE_PLAYING) {
                // Setting 100 triggers onProgressChanged, which switches playState to paused and
                // shows the play icon.
                seekBar.setProgress(100);
                currentTimeView.setText(totalTimeView.getText());
            } else {
                // The bar otherwise follows the position as a percentage; for example, 4500 of
                // 10000 ms gives 45. The percentage is computed in long, because duration is a
                // long, before being cast to int.
                seekBar.setProgress((int) (currentPosition * 100 / duration));
            }

            // Reposts itself about every 16 ms even while paused; only onDestroy removes it.
            getMainHandler().postDelayed(progressRunnable, 16);
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.video_preview_next) {
            Intent result = new Intent();
            // Returns the same model that was passed in; the caller reads it with this literal
            // key.
            result.putExtra("EXTRA_VIDEO_MODEL", videoModel);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else if (viewId == R.id.preview_action_button && mediaPlayer != null) {

            if (playState == STATE_PLAYING) {
                mediaPlayer.pause();
                playState = STATE_PAUSED;
                actionButton.setImageResource(R.drawable.icon_publish_play);
            } else if (playState == STATE_PAUSED) {
                mediaPlayer.start();
                playState = STATE_PLAYING;
                actionButton.setImageResource(R.drawable.icon_publish_pause);
            }
        } else if (viewId == R.id.video_preview_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before closing; the back icon also routes through here.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
