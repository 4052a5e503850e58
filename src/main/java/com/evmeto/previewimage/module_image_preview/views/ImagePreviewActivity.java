/*
 * Full-screen image gallery opened through launch with an array of image URLs, a start index and a
 * source value. onCreate reads the extras, builds the pager, header counter and exit-gesture
 * handlers, then registers the save button and page listener. currentIndex is the shared state:
 * the page listener updates it, and the save, permission and swipe checks read it to find the
 * current URL and PictureFragment. A swipe on ExitGestureView fades the black background and
 * closes the screen, but only while the current image isn't zoomed in. Saving needs write-storage
 * permission, requested with code 1 when missing.
 */
package com.evmeto.previewimage.module_image_preview.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeto.previewimage.module_image_preview.network.download.DownloadSaveHelper;
import com.evmeto.sdk.image.preview.R;
import com.evmeto.ybutil.YbStatusBarImmerse;

import java.util.Locale;

import rx.Subscription;

public class ImagePreviewActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Intent extra keys; launch writes all three and readIntentExtras reads them back.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_SOURCE = "source";
    private HackyViewPager viewPager;
    private String[] imageUrls;
    private TextView countText;
    private ViewPagerAdapter adapter;
    private ImageView saveButton;
    private RelativeLayout headLayout;
    /**
     * Zero-based position of the page on screen.
     */
    private int currentIndex;
    private long lastPageChangeTime;
    private int source;
    private RelativeLayout blackBg;

    private View backView;
    private ExitGestureView exitGestureView;

    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yb_image_activity_bigimageview);
        overridePendingTransition(R.anim.yb_image_into_anim, 0);
        YbStatusBarImmerse.immerse(this, ContextCompat.getColor(this, R.color.common_black), false);
        // Order matters: initViews needs imageUrls and currentIndex, and bindListeners needs the
        // views that initViews finds.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    private void readIntentExtras() {
        // launch must supply a non-null array, because initViews reads its length straight away.
        imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        // Defaults to the first image when the extra is absent.
        currentIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        source = getIntent().getIntExtra(EXTRA_SOURCE, 0);
    }

    private void initViews() {
        blackBg = (RelativeLayout) findViewById(R.id.rl_black_bg);

        backView = findViewById(R.id.iv_back);
        exitGestureView = (ExitGestureView) findViewById(R.id.exit_gesture_view);

        headLayout = (RelativeLayout) findViewById(R.id.rl_image_head_layout);
        headLayout.setVisibility(View.VISIBLE);
        countText = (TextView) findViewById(R.id.tv_image_count);
        saveButton = (ImageView) findViewById(R.id.tv_image_save);
        viewPager = (HackyViewPager) findViewById(R.id.hack_viewpager_show_big_pic);
        // The counter is one-based: index 2 of 5 images shows "3 / 5".
        countText.setText(String.format(Locale.getDefault(), "%d / %d",
                currentIndex + 1, imageUrls.length));
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
        // the first page fires no page change, so the listener is called directly
        if (currentIndex == 0) {
            // pageChangeListener is a field initializer, so it already exists here even though
            // bindListeners has not run yet.
            pageChangeListener.onPageSelected(0);
        } else {
            // The listener is only added later in bindListeners, so the counter and currentIndex
            // shown on this path come from the reads above.
            viewPager.setCurrentItem(currentIndex);
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.yb_image_out_anim);
            }
        });
        exitGestureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.yb_image_out_anim);
            }
        });
        exitGestureView.setOnGestureListener(new ExitGestureView.OnCanSwipeListener() {
            @Override
            public boolean canSwipe() {
                // getFragment returns the cached fragment for the current page, so swiping out is
                // blocked while that image is zoomed in.
                return !adapter.getFragment(currentIndex).getImageView().isZoomedIn();
            }
        });
        exitGestureView.setOnSwipeListener(new ExitGestureView.OnSwipeListener() {
            @Override
            public void onSwipeOut() {
                // The header is hidden before finishing; the catch closes the screen even if
                // hiding the header throws.
                try {
                    headLayout.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(0, R.anim.yb_image_out_anim);
                } catch (Exception e) {
                    finish();
                    overridePendingTransition(0, R.anim.yb_image_out_anim);
                }

            }

            @Override
            public void onSwipe(float percent) {
                headLayout.setVisibility(View.GONE);
                // Opacity is clamped to 0.3 to 1: a percent of 0.1 gives 0.3, 1.4 gives 1 and 0.6
                // stays 0.6, so the background never fades below 30 percent.
                percent = percent < 0.3 ? 0.3f : percent;
                percent = percent > 1 ? 1 : percent;
                blackBg.setAlpha(percent);
            }

            @Override
            public void onSwipeCancel() {
                // Restores full opacity; the header stays hidden until the next onPageSelected
                // shows it.
                blackBg.setAlpha(1.0f);
            }
        });
    }

    private void bindListeners() {
        saveButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in onClick.
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage(imageUrls[currentIndex]);
            } else {
                Toast.makeText(this, "当前操作需要存储权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_image_save) {
            // With permission already granted the save starts at once; otherwise it starts from
            // onRequestPermissionsResult once the user grants it.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveImage(imageUrls[currentIndex]);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * save image
     */
    public void saveImage(String imagePath) {
        // The callback is set on the fragment before saveImage so it is in place when the download
        // reports back.
        PictureFragment currentFragment = adapter.getFragment(currentIndex);
        currentFragment.setDownloadCallback(new DownloadSaveHelper.DownloadCallback() {
            @Override
            public void onProgress(double percent) {

            }

            @Override
            public void onSuccess(String path) {
                Toast.makeText(ImagePreviewActivity.this, "图片保存成功", Toast.LENGTH_LONG).show();
                // Asks the media scanner to index the saved file so it shows up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            }

            @Override
            public void onFailure() {
                Toast.makeText(ImagePreviewActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
            }
        });
        currentFragment.saveImage();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.yb_image_out_anim);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every page change passes through here, keeping currentIndex, the counter and the
            // header in step with the pager.
            currentIndex = position;
            countText.setText(String.format(Locale.getDefault(), "%d / %d", position + 1,
                    imageUrls.length));
            headLayout.setVisibility(View.VISIBLE);
            lastPageChangeTime = System.currentTimeMillis();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // subscription may be null, so it is checked before unsubscribing.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (viewPager != null) {
            // Removes pageChangeListener so the pager no longer calls back into this finished
            // activity.
            viewPager.clearOnPageChangeListeners();
        }
    }

    public static void launch(Context context, String[] imageUrls, int currentIndex, int source) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // NEW_TASK lets callers start the screen from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_IMAGE_URLS, imageUrls);
        intent.putExtra(EXTRA_IMAGE_INDEX, currentIndex);
        intent.putExtra(EXTRA_SOURCE, source);
        context.startActivity(intent);
    }

    /**
     * One PictureFragment per URL. The state adapter drops fragments that move off screen, and
     * fragmentCache tracks the ones now live.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private String[] imageUrls;
        /**
         * Maps each position to its live fragment; a position that isn't live has no entry, so
         * getFragment returns null for it.
         */
        private SparseArray<PictureFragment> fragmentCache = null;

        ViewPagerAdapter(FragmentManager fm, String[] imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
            fragmentCache = new SparseArray<>();
        }

        public PictureFragment getFragment(int position) {
            return fragmentCache.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            String imageUrl = imageUrls[position];

            PictureFragment fragment;
            // Reuses a cached fragment for the position before creating a new one.
            if (fragmentCache.get(position) != null) {
                fragment = fragmentCache.get(position);
            } else {
                fragment = PictureFragment.newInstance(imageUrl, imageUrls.length == 0, false);
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment restored by the FragmentManager instead of one from
            // getItem, so the cache is updated here to point at the attached instance.
            Object item = super.instantiateItem(container, position);
            fragmentCache.put(position, (PictureFragment) item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps the cache to fragments that are still attached.
            fragmentCache.remove(position);
        }

        @Override
        public int getCount() {
            // A null URL array gives an empty pager.
            return imageUrls == null ? 0 : imageUrls.length;
        }
    }
}
