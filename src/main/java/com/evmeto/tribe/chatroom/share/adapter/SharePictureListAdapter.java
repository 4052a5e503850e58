/*
 * Shows up to three square thumbnails of a share message's images in a RecyclerView, and the third
 * cell carries a count of the images left over. The holder sizes each picture from the screen
 * width when it is created. In bind it picks the overlay label, the URL and the click target for
 * its position. Tapping any cell opens the image preview over the full list, not just the three
 * visible images.
 */
package com.evmeto.tribe.chatroom.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.lib.util.OssImageUtils;

import java.util.List;

public class SharePictureListAdapter extends RecyclerView.Adapter {

    private List<ChatMsgShareBean.ImgContent> imgContents;
    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only hands out holders built by
        // createItemViewHolder.
        bindItemHolder((SharePictureListAdapter.MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SharePictureListAdapter(Context context,
                                   List<ChatMsgShareBean.ImgContent> imgContents) {
        this.context = context;
        this.imgContents = imgContents;
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated with a null parent, so the inflater does not apply layout params
        // from the item root's XML.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_share_picture_item, null, false));
        return holder;
    }

    public void bindItemHolder(MyViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (imgContents != null) {
            // Caps the count at three: 2 images give 2 cells, 7 images give 3, and a null list
            // gives 0.
            count = imgContents.size() < 3 ? imgContents.size() : 3;
        }
        return count;
    }

    /* 内部类 */
    class MyViewHolder extends RecyclerView.ViewHolder {

        DYImageView picture;
        TextView moreText;
        TextView extText;

        MyViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.share_pic);
            moreText = itemView.findViewById(R.id.share_pic_more);
            extText = itemView.findViewById(R.id.share_pic_ext);

            // Three cells share the screen width minus 12dp; on a 1080px screen where 12dp is
            // 36px, each side is (1080 - 36) / 3 = 348px.
            int width = (DYWindowUtils.getScreenWidth() - DYDensityUtils.dip2px(12.0F)) / 3;
            // Assumes the picture sits in a FrameLayout, and sets width and height equal so the
            // cell stays square.
            ViewGroup.LayoutParams layoutParams = picture.getLayoutParams();
            ((FrameLayout.LayoutParams) layoutParams).width = width;
            ((FrameLayout.LayoutParams) layoutParams).height = width;
            picture.setLayoutParams(layoutParams);
        }

        void bind(final int position) {
            String pictureUrl;

            // Only the last visible cell (index 2) shows the overflow count, and only when there
            // are more than three images; with 7 images it shows 4.
            if (position == 2 && imgContents.size() > 3) {
                int more = imgContents.size() - 3;
                moreText.setText(moreText.getContext().getString(R.string.char_room_share_pic_more_text, more));
                moreText.setVisibility(View.VISIBLE);
            } else {
                moreText.setVisibility(View.GONE);
            }

            pictureUrl = imgContents.get(position).url;

            if (imgContents.get(position).ext.equalsIgnoreCase("gif")){
                //gif格式要求不裁剪
                extText.setVisibility(View.VISIBLE);
                extText.setText("动图");
            } else {
                extText.setVisibility(View.GONE);
                // Non-GIF images load through the 360 thumbnail form of the URL instead of the
                // original URL.
                pictureUrl = OssImageUtils.addOssThumbnail360(imgContents.get(position).url);
            }

            DYImageLoader.getInstance().loadUrl(context, picture, pictureUrl);

            // Each bind sets a new listener over the previous one, so a recycled view opens the
            // preview at its current position.
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preview gets the original URLs of every image, including those past the
                    // third cell, and starts at the tapped index.
                    int size = imgContents.size();
                    String[] urls = new String[size];
                    for (int i = 0; i < size; i++) {
                        urls[i] = imgContents.get(i).url;
                    }

                    ImagePreviewActivity.launch(context, urls, position, 0);
                }
            });
        }

    }
}
