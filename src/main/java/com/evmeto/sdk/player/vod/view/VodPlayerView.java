/*
 * Player screen for on-demand video that acts as the view side of IBaseVodPlayerContract: the
 * presenter drives it through contract callbacks, and it turns taps, seek-bar drags and gestures
 * into presenter calls. Three runnables posted on this view share the UI thread. progressUpdater
 * refreshes time and seek bar, hideUpperRunnable hides the control overlay after three seconds,
 * and showLoadingRunnable shows a pulsing loading overlay. The seeking flag, shared by the seek
 * bar, horizontal drags and progressUpdater, stops progress updates while a position is chosen.
 * Most paths use presenter without a null check, so setPresenter has to come first.
 */
package com.evmeto.sdk.player.vod.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.sdk.player.R;
import com.evmeto.sdk.player.listener.OnSurfaceAvailableListener;
import com.evmeto.sdk.player.vod.contract.IBaseVodPlayerContract;
import com.evmeto.sdk.player.vod.utils.TimeFormatUtils;
import com.evmeto.sdk.player.widget.GestureControlView;
import com.evmeto.sdk.player.widget.PlayerView2;
import com.orhanobut.logger.MasterLog;

public class VodPlayerView extends FrameLayout implements View.OnClickListener, OnSurfaceAvailableListener,
    IBaseVodPlayerContract.IBaseVodPlayerView, PlayerGestureListener {

  /**
   * Icon states for setPlayUI: STATE_PLAY shows the play icon, STATE_PAUSE the pause icon set once
   * rendering starts, STATE_RELOAD the reload icon after completion.
   */
  public static final int STATE_PLAY = 0;

  public static final int STATE_PAUSE = 1;

  public static final int STATE_RELOAD = 2;

  private static final String TAG = VodPlayerView.class.getSimpleName();

  private PlayerView2 playerView;

  private View upperView;

  private TextView playTimeView;

  private TextView allTimeView;

  private SeekBar seekBar;

  private ImageView playImage;

  private View timeAndSeekbarLayout;

  private IBaseVodPlayerContract.IBaseVodPlayerPresenter presenter;

  private ImageView fullscreenButton;

  private ViewGroup customViewLayout;

  private View normalCustomView;

  private View fullScreenCustomView;

  private View loadingView;

  private DYImageView coverImage;

  /**
   * True until the first onPlayStart, which delays its loading overlay; later calls show it at
   * once.
   */
  private boolean firstLoading = true;

  /**
   * Acts only while the presenter reports started and no seek is in progress, and otherwise does
   * not reschedule, so the loop stays stopped until scheduleProgressUpdate is called again.
   * Example at 2300 ms of 60000 with a max of 1000: shows 00:02, sets progress 38 and runs again
   * in 700 ms. The long cast keeps position times max from overflowing int.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (presenter.isStarted() && !seeking) {
        int position = presenter.getCurrentPosition();
        int duration = presenter.getDuration();
        playTimeView.setText(TimeFormatUtils.formatTime(position));
        scheduleProgressUpdate(position);
        seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
      }
    }
  };

  private Runnable hideUpperRunnable = new Runnable() {
    @Override
    public void run() {
      upperView.setVisibility(GONE);
    }
  };

  private Runnable showLoadingRunnable = new Runnable() {
    @Override
    public void run() {
      // Hides the control overlay and cancels any earlier loading animation before starting a new
      // one.
      setFullScreenTransition(false);
      hideBuffering();
      showLoading();
      // A ViewStub can inflate only once, so the inflated view is kept and reused.
      if (loadingView == null) {
        ViewStub viewStub = (ViewStub) findViewById(R.id.vod_player_loading_view);
        loadingView = viewStub.inflate();
      }
      loadingView.setVisibility(VISIBLE);
      ImageView imageView = (ImageView) loadingView.findViewById(R.id.iv_play);
      // Fades the play icon from opaque to clear every second; the animator is kept so hideLoading
      // can cancel it.
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0f);
      objectAnimator.setDuration(1000);
      objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
      objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
      objectAnimator.start();
      loadingAnimator = objectAnimator;
    }
  };

  /**
   * True while the seek bar thumb is held or a horizontal drag is previewing a target; it stops
   * progressUpdater from overwriting the chosen position.
   */
  private boolean seeking;

  private ObjectAnimator loadingAnimator;

  private View errorView;

  private GestureControlView gestureControlView;

  private VideoPlayerOnGestureListener gestureListener;

  /**
   * Seek-bar progress at touch down, the base that horizontal drags are measured from.
   */
  private int seekBaseProgress;

  /**
   * Last progress chosen by a horizontal drag, applied when the finger lifts.
   */
  private int seekTargetProgress;


  public VodPlayerView(Context context) {
    this(context, null);
  }

  public VodPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    View.inflate(context, R.layout.vod_player_view, this);
    initViews();
  }

  public VodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View.inflate(context, R.layout.vod_player_view, this);
    initViews();
  }

  private void initViews() {
    playerView = (PlayerView2) findViewById(R.id.vod_player_view);
    playerView.setOnSurfaceAvailableListener(this);
    playerView.setGestureVisible(true);
    ViewStub viewStub = (ViewStub) findViewById(R.id.group_vod_player_upper_view);
    // The upper overlay is inflated here, so upperView is set for every later method.
    upperView = viewStub.inflate();
    View click = findViewById(R.id.play_click_view);
    playImage = (ImageView) findViewById(R.id.vod_player_image_view);
    playImage.setOnClickListener(this);
    playTimeView = (TextView) findViewById(R.id.play_time);
    allTimeView = (TextView) findViewById(R.id.all_time);
    timeAndSeekbarLayout = findViewById(R.id.time_and_seekbar_layout);
    seekBar = (SeekBar) findViewById(R.id.vod_seekbar);
    customViewLayout = (ViewGroup) findViewById(R.id.custom_view_layout);
    coverImage = (DYImageView) findViewById(R.id.vod_cover);
    gestureControlView = (GestureControlView) findViewById(R.id.vod_player_brightness_volume);
    gestureListener = new VideoPlayerOnGestureListener(getContext());
    gestureListener.setPlayerGestureListener(this);
    final GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
    // With long press off, the detector keeps delivering onScroll even when the finger rests
    // before moving.
    gestureDetector.setIsLongpressEnabled(false);
    click.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // A horizontal drag only previews its target; lifting or cancelling the touch applies it
        // through applySeek before the event reaches the detector.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          if (seeking) {
            applySeek();
            seeking = false;
          }
        }
        return gestureDetector.onTouchEvent(event);
      }
    });
    // The control overlay starts hidden.
    setFullScreenTransition(false);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        MasterLog.g(TAG, "onStartTrackingTouch");
        // Stops the auto-hide while the thumb is held and pauses progress updates.
        removeCallbacks(hideUpperRunnable);
        seeking = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        MasterLog.g(TAG, "onStopTrackingTouch = " + (long) presenter.getDuration() * seekBar.getProgress() / seekBar.getMax());
        scheduleHideUpperView();
        // Progress is mapped to milliseconds in long arithmetic: 500 of a max 1000 with a 60000 ms
        // duration seeks to 30000 ms.
        presenter.seekTo((int) ((long) presenter.getDuration() * seekBar.getProgress() / seekBar.getMax()));
        // Passing the duration aligns the next update to its millisecond remainder, so one runs
        // within a second.
        scheduleProgressUpdate(presenter.getDuration());
      }
    });
    fullscreenButton = (ImageView) findViewById(R.id.vod_fullscreen_button);
    fullscreenButton.setOnClickListener(this);
  }

  private void initErrorView() {
    ViewStub viewStub = (ViewStub) findViewById(R.id.vod_error_view);
    // Created on the first showControls; clickable so it consumes touches instead of passing them
    // to the views below.
    errorView = viewStub.inflate();
    errorView.setClickable(true);
    TextView reload = (TextView) errorView.findViewById(R.id.dy_player_load_fail_reload);
    reload.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.reload();
      }
    });
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
    presenter.setSurfaceTexture(surfaceTexture);
  }

  @Override
  public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    presenter.setSurfaceTexture(surfaceTexture);
  }

  @Override
  public void onSurfaceHolderAvailable(SurfaceHolder surfaceHolder) {
    presenter.setDisplay(surfaceHolder);
  }

  @Override
  public void onSurfaceAvailable(Surface surface) {
    presenter.setSurface(surface);
  }

  @Override
  public void onSurfaceHolderDestroyed(SurfaceHolder surfaceHolder) {
    // The cast selects the SurfaceHolder overload of setDisplay.
    presenter.setDisplay((SurfaceHolder) null);
  }

  @Override
  public void setPresenter(IBaseVodPlayerContract.IBaseVodPlayerPresenter presenter) {
    // Shows the total duration and schedules the progress loop, which only acts once the presenter
    // reports started.
    this.presenter = presenter;
    allTimeView.setText(TimeFormatUtils.formatTime(this.presenter.getDuration()));
    scheduleProgressUpdate(this.presenter.getCurrentPosition());
  }

  @Override
  public void setAspectRatio(int type) {
    playerView.setAspectRatio(type);
  }

  @Override
  public void onVideoSizeChanged(int width, int height) {
    // After the new size is passed, the aspect ratio mode is reset to 0.
    playerView.setVideoSize(width, height);
    playerView.setAspectRatio(0);
  }

  @Override
  public void setPlayUI(int state) {
    switch (state) {
      case STATE_PLAY:
        playImage.setImageResource(R.drawable.vod_play);
        break;
      case STATE_PAUSE:
        playImage.setImageResource(R.drawable.vod_pause);
        break;
      case STATE_RELOAD:
        playImage.setImageResource(R.drawable.vod_reload);
        break;
      default:
        break;
    }
  }

  @Override
  public void setPlaying(boolean playing) {
    // The time and seek-bar row is shown only while playing.
    timeAndSeekbarLayout.setVisibility(playing ? VISIBLE : GONE);
  }

  @Override
  public void onPrepared() {
    if (errorView != null) {
      errorView.setVisibility(GONE);
    }
  }

  @Override
  public void showCompletion() {
    // Leaves the reload icon, hides the time row and keeps the upper overlay shown, with the play
    // time set to the full duration.
    setPlayUI(STATE_RELOAD);
    setPlaying(false);
    hideControls();
    playTimeView.setText(TimeFormatUtils.formatTime(presenter.getDuration()));
  }

  @Override
  public void onRenderStart() {
    // Runs at the first rendered frame: drops loading and cover, resets time and progress to zero,
    // shows the pause icon and restarts the progress loop.
    hideLoading();
    coverImage.setVisibility(GONE);
    setPlaying(true);
    allTimeView.setText(TimeFormatUtils.formatTime(presenter.getDuration()));
    playTimeView.setText(TimeFormatUtils.formatTime(0));
    seekBar.setProgress(0);
    setPlayUI(STATE_PAUSE);
    scheduleProgressUpdate(presenter.getDuration());
  }

  @Override
  public void onPlayStart() {
    if (firstLoading) {
      // The first loading indicator is shown with a delay, later ones at once
      firstLoading = false;
      // The delay lets a fast first render cancel the overlay through hideLoading before it
      // appears.
      scheduleShowLoading();
    } else {
      post(showLoadingRunnable);
    }
  }

  @Override
  public void hideLoading() {
    // Removing the pending runnable first keeps a delayed overlay from appearing after this call.
    removeCallbacks(showLoadingRunnable);
    if (loadingAnimator != null) {
      loadingAnimator.cancel();
      loadingAnimator = null;
    }
    if (loadingView != null) {
      ImageView loadingPlay = (ImageView) loadingView.findViewById(R.id.iv_play);
      Animation cached = loadingPlay.getAnimation();
      if (cached != null) {
        cached.cancel();
      }
      loadingView.setVisibility(GONE);
    }
  }

  @Override
  public void showControls() {
    // Replaces the loading overlay with the error overlay and its reload button.
    hideLoading();
    if (errorView == null) {
      initErrorView();
    }
    errorView.setVisibility(VISIBLE);
  }

  @Override
  public void showLoading() {

  }

  @Override
  public void showBuffering() {
    // Buffering reuses the loading path, so after the first load it shows the overlay at once.
    onPlayStart();
  }

  @Override
  public void hideBuffering() {
    hideLoading();
  }

  @Override
  public void hideControls() {
    // Cancels the auto-hide and shows the upper overlay, so it stays until hidden elsewhere.
    removeCallbacks(hideUpperRunnable);
    upperView.setVisibility(VISIBLE);
  }

  @Override
  public void setNavigationVisible(boolean visible) {
    // Hides any brightness or volume indicator and switches the full-screen icon.
    gestureControlView.hideOperationView();
    fullscreenButton.setImageResource(visible ? R.drawable.vod_enter_fullscreen : R.drawable.vod_exit_fullscreen);
  }

  @Override
  public void setFullScreenTransition(boolean value) {
    // True shows the upper overlay for three seconds; false hides it at once and drops any pending
    // hide.
    if (value) {
      upperView.setVisibility(VISIBLE);
      scheduleHideUpperView();
    } else {
      removeCallbacks(hideUpperRunnable);
      upperView.setVisibility(GONE);
    }
  }

  @Override
  public void setFullScreen(boolean value) {
    // Brightness, volume and seek gestures work only in full screen; taps and touch downs are
    // handled either way.
    gestureListener.setEnabled(value);
  }

  @Override
  public void addOverlayView(View view) {
    // Stores the overlay for normal mode; it is shown now only if the presenter is not in full
    // screen.
    normalCustomView = view;
    setSeekBarEnabled(true);
  }

  @Override
  public void removeOverlayView(View view) {
    // Stores the overlay for full screen; it is shown now only if the presenter is in full screen.
    fullScreenCustomView = view;
    setSeekBarEnabled(false);
  }

  @Override
  public void setSeekBarEnabled(boolean enabled) {
    // Only matching pairs act: true in normal mode shows normalCustomView, false in full screen
    // shows fullScreenCustomView; the other combinations, or a null stored view, leave
    // customViewLayout unchanged.
    if (enabled && !presenter.isFullScreen()) {
      if (normalCustomView != null) {
        customViewLayout.removeAllViews();
        customViewLayout.addView(normalCustomView);
      }
    } else if (!enabled && presenter.isFullScreen()) {
      if (fullScreenCustomView != null) {
        customViewLayout.removeAllViews();
        customViewLayout.addView(fullScreenCustomView);
      }
    }
  }

  @Override
  public void setCover(String url) {
    DYImageLoader.getInstance().loadBitmap(getContext(), url, new DYImageLoader.OnBitmapListener() {
      @Override
      public void onBitmap(Bitmap bitmap) {
        // Fits the cover inside a centred 16:9 box as wide as the screen. With a 1080 px screen
        // the box is 1080 by 607: a 1000 by 400 image (ratio 2.5) becomes 1080 by 432, and a
        // square image becomes 607 by 607.
        int width = DYWindowUtils.getScreenWidth();
        int height = width * 9 / 16;
        float imageRatio = ((float) bitmap.getWidth()) / bitmap.getHeight();
        float containerRatio = 16f / 9f;
        int imageHeight = 0;
        int imageWidth = 0;
        if (imageRatio > containerRatio) {
          imageWidth = width;
          imageHeight = Math.round(width / imageRatio);
        } else {
          imageHeight = height;
          imageWidth = Math.round(height * imageRatio);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.CENTER;
        coverImage.setLayoutParams(layoutParams);
        coverImage.setDYForeground(new BitmapDrawable(bitmap));
      }

      @Override
      public void error() {

      }

      @Override
      public void complete() {

      }
    });
  }

  @Override
  public void setControlsVisible(boolean fullScreen) {
    // The full-screen button is shown only when the argument is true.
    if (fullScreen) {
      fullscreenButton.setVisibility(VISIBLE);
    } else {
      fullscreenButton.setVisibility(GONE);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // A tap pauses a playing video and plays a paused or completed one.
    if (id == R.id.vod_player_image_view) {
      // Pausing cancels the auto-hide so the overlay stays; playing schedules the hide and the
      // progress loop first.
      if (presenter.isPlaying()) {
        removeCallbacks(hideUpperRunnable);
        presenter.pause();
      } else {
        scheduleHideUpperView();
        scheduleProgressUpdate(presenter.getDuration());
        presenter.play();
      }
    } else if (id == R.id.vod_fullscreen_button) {
      if (!presenter.isFullScreen()) {
        presenter.enterFullScreen();
      } else {
        presenter.exitFullScreen();
      }
    }
  }

  private void scheduleShowLoading() {
    // Removing before posting keeps at most one pending copy; the two scheduling methods below do
    // the same.
    removeCallbacks(showLoadingRunnable);
    postDelayed(showLoadingRunnable, 1000);
  }

  private void scheduleHideUpperView() {
    removeCallbacks(hideUpperRunnable);
    postDelayed(hideUpperRunnable, 3000);
  }

  private void scheduleProgressUpdate(int position) {
    removeCallbacks(progressUpdater);
    // Aligns updates to whole seconds of playback: position 0 waits 1000 ms, 60500 waits 500 ms.
    postDelayed(progressUpdater, 1000 - position % 1000);
  }

  @Override
  public void onBrightnessScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // GestureDetector reports distanceY as the previous Y minus the current, so an upward drag
    // passes a positive value.
    gestureControlView.onBrightnessScroll(distanceY);
  }

  @Override
  public void onVolumeScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    gestureControlView.onVolumeScroll(distanceY);
  }

  @Override
  public void onSeekScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Setting seeking keeps progressUpdater from moving the bar while the drag previews a target.
    seeking = true;
    // The total distance from touch down is used, not the per-event distanceX, and it is added to
    // the progress recorded in onDown.
    float delta = e2.getX() - e1.getX();
    setFullScreenTransition(true);
    int width = getWidth();
    // Example with width 1000, max 1000 and base 200: a 250 px drag right gives 450; a 300 px drag
    // left gives -100, clamped to 0.
    int target = Math.round(seekBar.getMax() * (delta / width));
    target += seekBaseProgress;
    if (target < 0) {
      target = 0;
    }
    target = Math.min(seekBar.getMax(), target);
    // Only the previewed time is shown here; the seek waits for the finger to lift.
    int progress = (int) ((long) presenter.getDuration() * target / seekBar.getMax());
    playTimeView.setText(TimeFormatUtils.formatTime(progress));
    seekTargetProgress = target;
    seekBar.setProgress(target);
  }

  @Override
  public void onSingleTap(MotionEvent e) {
    // A tap on an idle player starts playback; otherwise it toggles the upper overlay.
    if (!presenter.isStarted() && !presenter.isPlaying()) {
      scheduleHideUpperView();
      scheduleProgressUpdate(presenter.getDuration());
      presenter.play();
    } else if (upperView.getVisibility() == VISIBLE) {
      setFullScreenTransition(false);
    } else {
      setFullScreenTransition(true);
    }
  }

  @Override
  public void onDown(MotionEvent e) {
    // Recorded at every touch down, so each horizontal drag starts from the bar's current
    // position.
    seekBaseProgress = seekBar.getProgress();
  }

  private void applySeek() {
    if (presenter != null) {
      // Maps the drag target to milliseconds and realigns the progress loop to the new position.
      int position = (int) ((long) presenter.getDuration() * seekTargetProgress / seekBar.getMax());
      presenter.seekTo(position);
      scheduleProgressUpdate(position);
    }
  }

  @Override
  public float getPlayerWidth() {
    return getWidth();
  }
}
