/*
 * Binds one picked image into the comment-compose photo grid. It shows a 160 by 160 thumbnail
 * loaded from the local path, a delete icon and a GIF mark when the file is a GIF.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;

import com.evmeto.comment.R;
import com.evmeto.comment.utils.ImageUtil;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;

/**
 * 评论相册item
 */

public class PhotoItem extends MultiItemView<ImageItem> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.comment_post_release_photo_item;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ImageItem imageBean, int position) {
        ImageLoaderView icon = (ImageLoaderView) holder.getView(R.id.iv_post_release_photo_item);
        // Resizing to 160 by 160 keeps memory low for small grid thumbnails of full-size local
        // images.
        ImageLoaderHelper.with(holder.context)
                .load(imageBean.path)
                .resize(160, 160)
                .into(icon);
        holder.setVisible(R.id.iv_post_release_photo_item_del, true);
        // Registers the delete icon with the holder's child-click handling, so taps reach the
        // adapter's listener.
        holder.addOnClickListener(R.id.iv_post_release_photo_item_del);
        // Stores the position on the delete icon so the click handler can tell which image to
        // remove; it must be rebound after removals so the tag matches the current position.
        holder.setTag(R.id.iv_post_release_photo_item_del, Integer.valueOf(position));
        // The GIF mark follows ImageUtil.isGif on the path and is reset on every bind, so recycled
        // rows do not keep a stale mark.
        holder.setVisible(R.id.iv_edit_gif_mark, ImageUtil.isGif(imageBean.path));
    }
}
