/*
 * Adds a delete button to the preview that removes the shown image from the shared list, and
 * returns the remaining list to the caller when the screen is left. deleteCurrent removes the
 * item, clamps currentPosition, and pushes the list back into the adapter and the pager. Deleting
 * the last remaining item leaves through onBackPressed, which the inherited back arrow also calls.
 */
package com.evmeto.ybimagepicker.image_picker.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmeto.ybimagepicker.R;

/**
 * The preview with a delete button. Leaving hands the remaining "extra_image_items" back with
 * result code 2005.
 */
public class ImagePickerPreviewDelActivity extends ImagePickerPreviewActivity {

    public static final int RESULT_CODE_DELETE = 2005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View delView = findViewById(R.id.iv_picker_preview_del);
        delView.setVisibility(View.VISIBLE);
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
    }

    /**
     * When the last index is removed the position is pulled back, e.g. removing index 4 of 5 items
     * leaves 4 items and currentPosition becomes 3, the new last item.
     */
    private void deleteCurrent() {
        if (currentPosition < imageItems.size()) {
            imageItems.remove(currentPosition);
        }
        if (imageItems.isEmpty()) {
            // An empty list has no page to show, so the screen closes and hands back the empty
            // list.
            onBackPressed();
            return;
        }
        if (currentPosition >= imageItems.size()) {
            currentPosition = imageItems.size() - 1;
        }
        pageAdapter.setImageItems(imageItems);
        pageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition, false);
        updateCount();
    }

    @Override
    public void onBackPressed() {
        // The back arrow, the system back key and the empty-list case all end here, so the caller
        // gets the list, changed or not, under RESULT_CODE_DELETE rather than RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_ITEMS, imageItems);
        setResult(RESULT_CODE_DELETE, intent);
        finish();
    }
}
