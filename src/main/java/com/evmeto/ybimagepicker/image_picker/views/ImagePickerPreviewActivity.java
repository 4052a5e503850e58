/*
 * Shows a swipeable full-size preview of an image list passed in the intent, starting at a chosen
 * index, with a position counter that follows the pager. onCreate reads the list and the start
 * index. It then wires the pager to an ImagePickerPageAdapter over that same list and registers a
 * page listener that stores each new index in currentPosition and redraws the counter. The fields
 * are protected so a subclass can change imageItems and currentPosition after super.onCreate and
 * redraw through updateCount.
 */
package com.evmeto.ybimagepicker.image_picker.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evmeto.ybimagepicker.R;
import com.evmeto.ybimagepicker.image_picker.adapter.ImagePickerPageAdapter;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-size pager over "extra_image_items", opened at "selected_image_position", with an
 * "n/total" title.
 */
public class ImagePickerPreviewActivity extends FragmentActivity {

    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

    /**
     * Shared with the adapter built in onCreate, and never null after onCreate because a missing
     * extra becomes an empty list.
     */
    protected ArrayList<ImageItem> imageItems;
    protected int currentPosition;
    protected ViewPager viewPager;
    protected ImagePickerPageAdapter pageAdapter;
    protected TextView countText;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_image_activity_preview);
        imageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_ITEMS);
        // A missing extra is replaced by an empty list so the adapter and size() never see null.
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        currentPosition = getIntent().getIntExtra(EXTRA_SELECTED_IMAGE_POSITION, 0);

        countText = (TextView) findViewById(R.id.tv_picker_preview_count);
        viewPager = (ViewPager) findViewById(R.id.vp_picker_preview);
        findViewById(R.id.iv_picker_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pageAdapter = new ImagePickerPageAdapter(this, imageItems);
        viewPager.setAdapter(pageAdapter);
        // false jumps without the scroll animation. The page listener is not attached yet, so this
        // jump does not reach onPageSelected, and the counter is drawn by the explicit updateCount
        // call below.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateCount();
            }
        });
        updateCount();
    }

    protected void updateCount() {
        // Shows the 1-based index over the list size, e.g. position 2 of 5 items gives "3/5".
        countText.setText(String.format(Locale.getDefault(), "%d/%d", currentPosition + 1, imageItems.size()));
    }
}
