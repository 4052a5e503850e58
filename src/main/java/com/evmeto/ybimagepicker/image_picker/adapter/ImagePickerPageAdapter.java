/*
 * Supplies one BigImageView page per ImageItem, loading the item's path, or its url when the path
 * is empty, as a local file. Files ending in ".gif" are passed with the animated flag set.
 * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged the pager discards and
 * rebuilds every page.
 */
package com.evmeto.ybimagepicker.image_picker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.previewimage.subscaleview.BigImageView;
import com.evmeto.ybimagepicker.ImageUtil;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerPageAdapter extends PagerAdapter {

    public static final String TAG = ImagePickerPageAdapter.class.getSimpleName();
    private PhotoViewClickListener photoViewClickListener;
    private ArrayList<ImageItem> imageItems;
    private Activity activity;

    private int screenWidth, screenHeight;
    private ImagePicker imagePicker;

    public ImagePickerPageAdapter(Activity activity, ArrayList<ImageItem> imageItems) {
        this.activity = activity;
        this.imageItems = imageItems;
        this.screenWidth = ImageUtil.getScreenWidth(activity);
        this.screenHeight = ImageUtil.getScreenHeight(activity);
        imagePicker = ImagePicker.getInstance();
    }

    public void setImageItems(ArrayList<ImageItem> imageItems) {
        // No notify is sent here, so the pager keeps its old pages and count until the caller
        // calls notifyDataSetChanged.
        this.imageItems = imageItems;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener photoViewClickListener) {
        this.photoViewClickListener = photoViewClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        BigImageView bigImageView = new BigImageView(activity);

        ImageItem item = imageItems.get(position);
        if(!TextUtils.isEmpty(item.path)){
            File file = new File(item.path);
            // The extension check is case-sensitive, so a path such as "photo.GIF" is loaded as a
            // still image.
            if(item.path.endsWith(".gif")){
                bigImageView.setImageFile(file, true);
            }
            else{
                bigImageView.setImageFile(file, false);
            }
        }
        else if(!TextUtils.isEmpty(item.url)){
            // The url is also opened as a file path, not fetched over a network.
            File file = new File(item.url);
            if(item.url.endsWith(".gif")){
                bigImageView.setImageFile(file, true);
            }
            else{
                bigImageView.setImageFile(file, false);
            }
        }

        // The view itself serves as the page key, which matches the identity test in
        // isViewFromObject and the cast in destroyItem.
        container.addView(bigImageView);
        return bigImageView;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than throwing.
        return imageItems == null ? 0 : imageItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so a list swapped in through setImageItems is fully
        // redrawn.
        return POSITION_NONE;
    }

    public interface PhotoViewClickListener {
        void onPhotoTap(View view, float x, float y);
    }
}
