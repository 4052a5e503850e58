/*
 * Shows a shared picture post as a three-column grid of its images, with a title row holding the
 * title, the owner's avatar and the nickname; tapping the title row opens the detail page through
 * the base class's openDetail. The base class's bind inflates the picture layout named by
 * getLayoutId, passes it to initViews to look up the five views, then calls bindData to fill them,
 * so the fields are usable only after bind. The playback and release hooks are empty because
 * nothing here plays.
 */
package com.evmeto.tribe.chatroom.share.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.chatroom.share.adapter.SharePictureListAdapter;

public class PictureShareViewHolder extends ShareViewHolder {
    private RecyclerView picList;
    private ConstraintLayout titleLayout;
    private TextView titleText;
    private TextView nicknameText;
    private DYImageView avatarView;

    public PictureShareViewHolder(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_room_share_content_picture;
    }

    @Override
    public void initViews(View contentView) {
        picList = contentView.findViewById(R.id.share_pic_list);
        titleLayout = contentView.findViewById(R.id.share_title_layout);
        titleText = contentView.findViewById(R.id.share_title);
        avatarView = contentView.findViewById(R.id.share_avatar);
        nicknameText = contentView.findViewById(R.id.share_nickname);
    }

    @Override
    public void bindData(ChatMsgShareBean shareBean) {
        // shareBean.img goes straight to the adapter, while shareBean.owner below is read without
        // a null check, so the bean must carry an owner.
        SharePictureListAdapter adapter = new SharePictureListAdapter(context, shareBean.img);
        picList.setLayoutManager(new GridLayoutManager(contentView.getContext(), 3));
        picList.setHasFixedSize(true);
        picList.addItemDecoration(new GridItemDecoration());
        picList.setAdapter(adapter);
        titleText.setText(shareBean.title);
        DYImageLoader.getInstance().loadUrl(context, avatarView, shareBean.owner.avatar);
        nicknameText.setText(shareBean.owner.nick);
        // Only the title row opens the detail page; openDetail reads shareBean, which bind has
        // already stored before bindData runs.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
    }

    @Override
    public void startPlayback() {

    }

    @Override
    public void release() {

    }

    /**
     * Splits the horizontal gap from DYDensityUtils.dip2px(6.0F) between the three grid columns by
     * column index; no vertical spacing is added.
     */
    private class GridItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getLayoutManager().getPosition(view);
            int spaceW = DYDensityUtils.dip2px(6.0F);
            // Column is position mod 3. With spaceW at 18 px, pos 3 (left column) gets 9 px on its
            // right, pos 4 (4 % 3 = 1, middle) gets 9 px on both sides, and pos 5 (right column)
            // gets 9 px on its left.
            if (pos % 3 == 0) {
                outRect.set(0, 0, spaceW / 2, 0);
            } else if (pos % 3 == 2) {
                outRect.set(spaceW / 2, 0, 0, 0);
            } else {
                outRect.set(spaceW / 2, 0, spaceW / 2, 0);
            }
        }
    }
}
