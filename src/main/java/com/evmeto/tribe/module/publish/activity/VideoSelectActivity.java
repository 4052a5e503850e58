/*
 * Lets the user pick a local video from a three-column grid or record a new one, then passes it
 * through VideoPreViewActivity and returns that screen's result to the caller. onCreate calls
 * startTrace, which checks storage and camera permissions. If all are held, it builds the grid in
 * endTrace and loads videos in handleHuaweiOom; otherwise it requests them. The
 * AfterPermissionGranted annotation ties startTrace to that request code. Tapping a video, or
 * finishing a recording, opens the preview under request code 300, and an OK result from there is
 * forwarded unchanged before this screen closes.
 */
package com.evmeto.tribe.module.publish.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.adapter.VideoGridAdapter;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.tribe.module.publish.permission.AfterPermissionGranted;
import com.evmeto.tribe.module.publish.permission.EasyPermissions;
import com.evmeto.tribe.module.publish.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class VideoSelectActivity extends SoraActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the system camera intent; preview results come back under the literal 300
     * instead.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;
    /**
     * Sent as MediaStore.EXTRA_DURATION_LIMIT, which the capture intent reads as seconds.
     */
    private static final int MAX_VIDEO_DURATION = 10;
    private final int PERMISSION_REQUEST_CODE = 2;
    private TextView cancelButton;
    private RecyclerView videoList;
    private VideoGridAdapter videoAdapter;
    /**
     * Starts empty so the adapter can be built before any query returns; each query result
     * replaces the list rather than adding to it.
     */
    private List<LocalVideoModel> videos = new ArrayList<>();

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
        // Slide-in from the bottom, matched by the slide-out animation in finish.
        activity.overridePendingTransition(R.anim.popup_bottom_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.video_select_root).setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }

        startTrace();
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void initToolBar(int layoutId) {
    }

    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    private void startTrace() {
        // The grid is only built when all three are granted; CAMERA is included because the grid
        // also offers recording.
        String[] perms = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        if (EasyPermissions.hasPermissions(this, perms)) {
            endTrace();
            handleHuaweiOom();
        } else {
            // The rationale text is empty, and shouldShowRequestPermissionRationale below always
            // returns false.
            EasyPermissions.requestPermissions(this,
                    "",
                    PERMISSION_REQUEST_CODE,
                    perms);
        }
    }

    private void endTrace() {
        cancelButton = (TextView) findViewById(R.id.video_select_cancel);
        videoList = (RecyclerView) findViewById(R.id.video_list);

        cancelButton.setOnClickListener(this);

        // Three columns, which the modulo-3 logic in GridItemDecoration depends on.
        videoList.setLayoutManager(new GridLayoutManager(this, 3));
        videoList.setHasFixedSize(true);
        videoList.addItemDecoration(new GridItemDecoration());

        videoAdapter = new VideoGridAdapter(videos);
        videoList.setAdapter(videoAdapter);
        videoAdapter.setSelectListener(new VideoGridAdapter.ISelectVideoInterface() {
            @Override
            public void onFilmClick() {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Launches only if some app can handle video capture; otherwise the tap does
                // nothing.
                if (intent.resolveActivity(VideoSelectActivity.this.getPackageManager()) != null) {
                    // 只需要10秒
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_VIDEO_DURATION);
                    startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
                }
            }

            @Override
            public void onVideoSelected(LocalVideoModel videoModel) {
                // Uses 300 as the request code, which onActivityResult checks to forward the
                // preview's result.
                VideoPreViewActivity.startForResult(VideoSelectActivity.this, videoModel, 300);
            }
        });
    }

    private void handleHuaweiOom() {
        VideoUtils.queryLocalVideos(this).subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                // The observer is untyped, so this cast assumes the query emits an ArrayList of
                // LocalVideoModel.
                handleVideos((ArrayList<LocalVideoModel>) o);
            }

            void handleVideos(ArrayList<LocalVideoModel> localVideoModels) {
                videos = localVideoModels;
                videoAdapter.setVideos(videos);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_select_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Always false for every permission.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override // EasyPermissions.PermissionCallbacks
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override // EasyPermissions.PermissionCallbacks
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The dialog cannot be dismissed without a button (setCancelable(false)); either
            // choice finishes this screen, and the first also opens this app's settings page.
            buildConfirmDialog(this,
                    "没有权限, 你需要去设置中开启读取手机存储权限.",
                    "去设置", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every exit path, because cancel, back and forwarding a result all go through
        // finish.
        overridePendingTransition(0, R.anim.popup_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful recording, the video list is queried again, and the item at index 0
        // of the refreshed list is opened in preview; an empty list only refreshes the grid.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            VideoUtils.queryLocalVideos(this).subscribe(new Observer() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Object o) {
                    handleVideos((ArrayList<LocalVideoModel>) o);
                }

                void handleVideos(ArrayList<LocalVideoModel> localVideoModels) {
                    videos = localVideoModels;
                    videoAdapter.setVideos(videos);
                    if (!localVideoModels.isEmpty()) {
                        VideoPreViewActivity.startForResult(VideoSelectActivity.this, localVideoModels.get(0), 300);
                    }
                }
            });
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // Forwards the preview's intent, which carries the model under EXTRA_VIDEO_MODEL, as
            // this screen's own result.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    public static AlertDialog.Builder buildConfirmDialog(Context context,
                                                         String message,
                                                         String positiveBtnText,
                                                         String negativeBtnText,
                                                         DialogInterface.OnClickListener positiveListener,
                                                         DialogInterface.OnClickListener negativeListener) {
        // Returns the builder without showing it, so the caller must call show; the resulting
        // dialog is not cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnText, positiveListener);

        builder.setNegativeButton(negativeBtnText, negativeListener);
        builder.setCancelable(false);
        return builder;
    }

    private class GridItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Spaces a three-column grid: the outer side of the first and third columns gets a
            // full 5dp and each inner side half of it, so the gap between columns matches the
            // edges. For example, if 5dp is 10 px, column 0 gets left 10 and right 5, column 1
            // gets 5 and 5, and column 2 gets 5 and 10. Top and bottom get half each, so rows are
            // 5dp apart.
            final int position = parent.getLayoutManager().getPosition(view);
            final int spaceVertical = DYDensityUtils.dip2px(5f);// 5dp
            final int spaceHorizontal = DYDensityUtils.dip2px(5f);// 5dp

            if (position % 3 == 0) {
                outRect.set(spaceHorizontal, spaceVertical / 2, spaceHorizontal / 2, spaceVertical / 2);
            } else if (position % 3 == 2) {
                outRect.set(spaceHorizontal / 2, spaceVertical / 2, spaceHorizontal, spaceVertical / 2);
            } else {
                outRect.set(spaceHorizontal / 2, spaceVertical / 2, spaceHorizontal / 2, spaceVertical / 2);
            }
        }
    }
}
