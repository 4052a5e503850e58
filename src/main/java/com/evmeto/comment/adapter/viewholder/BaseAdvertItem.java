/*
 * Binds an advert entry into a row with an avatar, a large picture, a title and body text. Each
 * bind also reports to the shared click listener with code 7 and no payload. The title view shows
 * the advert's nickname and the content view shows its title.
 */
package com.evmeto.comment.adapter.viewholder;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evmeto.comment.R;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.listener.BaseItemMultiClickListener;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.previewimage.imageload.view.ImageLoaderView;

/**
 * 含有图片的展示
 */

public class BaseAdvertItem extends MultiItemView<ApiLocalPB.Ad> {

    /**
     * Must be non-null: onBindViewHolder calls it unconditionally.
     */
    private BaseItemMultiClickListener listener;

    public BaseAdvertItem(BaseItemMultiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.comment_base_advert_item;
    }

    /**
     * Runs on every bind, including rebinds when the row scrolls back into view.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ApiLocalPB.Ad adReply, int position) {
        // The listener is notified before any view is filled, once per bind rather than once per
        // advert.
        listener.onItemMultiClick(position, 7, null);
        ImageLoaderView icon = (ImageLoaderView) holder.getView(R.id.advert_icon);
        ImageLoaderView image = (ImageLoaderView) holder.getView(R.id.advert_image);
        TextView title = (TextView) holder.getView(R.id.advert_title);
        TextView content = (TextView) holder.getView(R.id.advert_content);
        // Nickname goes to the title view and the advert title goes to the content view.
        title.setText(adReply.getNickName());
        content.setText(adReply.getTitle());
        // Avatar and picture are loaded separately, each into its own ImageLoaderView.
        ImageLoaderHelper.with(holder.context).load(adReply.getAvatar()).into(icon);
        ImageLoaderHelper.with(holder.context).load(adReply.getPic()).into(image);
    }

}
