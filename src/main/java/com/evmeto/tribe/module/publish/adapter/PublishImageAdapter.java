/*
 * Backs a grid of images picked for a post. Entries whose isShowTypeImage is true are image tiles
 * (view type 2); any other entry is the add tile (type 1), which ensureAddItem appends at the end
 * while the list holds fewer than nine entries. The constructor seeds the list with that add
 * entry, and addImages and removeImage reshape the list around it. Taps reach ItemClickListener:
 * the add tile calls onEmptyClick, an image calls onItemClick, and its delete icon calls
 * onItemLongClick with the bound position.
 */
package com.evmeto.tribe.module.publish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.DYImageOption;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.listener.ItemClickListener;
import com.evmeto.tribe.module.publish.model.PublishImageBean;

import java.util.ArrayList;
import java.util.List;

public class PublishImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int MAX_IMAGE_COUNT = 9;
    private static final String TAG = PublishImageAdapter.class.getSimpleName();
    private final Context context;
    private List<PublishImageBean> images = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private PublishImageBean pendingBean;
    private List<PublishImageBean> imageList;

    public PublishImageAdapter(Context context) {
        this.context = context;
        this.ensureAddItem();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_image_item, null);
            holder = new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_add_image_item, null);
            holder = new AddViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position);
        } else if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, the add entry included, capped at nine. For example, twelve entries
        // report nine rows, so entries past the ninth are never bound.
        return images != null ? (images.size() > MAX_IMAGE_COUNT ? MAX_IMAGE_COUNT : images.size()) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 2: 图片项, 1: 添加项
        return images.get(position).isShowTypeImage() ? 2 : 1;
    }

    /**
     * Treats the last entry as the add entry and drops it before appending list. ensureAddItem
     * then puts an add entry back only if the list now holds fewer than nine entries. Example:
     * three images plus the add entry, with two new images, gives 3 + 2 = 5 entries, under nine,
     * so an add entry becomes the sixth.
     */
    public void addImages(List<PublishImageBean> list) {
        //先删除添加的那一项，扔到队里最后
        images.remove(images.size() - 1);
        // 各种添加
        images.addAll(list);
        // 再加上添加项 如果已经9个了 就不用再添加添加了。。。
        ensureAddItem();

        notifyDataSetChanged();
    }

    /**
     * Positions at or beyond the list size are ignored. With nine images the list has no add
     * entry, so one is appended after the removal; otherwise the existing add entry stays at the
     * end.
     */
    public void removeImage(int position) {
        if (images.size() > position) {
            if (countPhotos() == MAX_IMAGE_COUNT) {
                images.remove(position);
                ensureAddItem();
            } else {
                images.remove(position);
            }
            notifyDataSetChanged();
        }
    }

    public List<PublishImageBean> getImages() {
        return images;
    }

    //返回单纯的图片列表
    public List<PublishImageBean> getPhotos() {
        // Builds a new list holding only the image entries, so callers get no add entry and
        // changes to the result leave the adapter untouched.
        List<PublishImageBean> images = new ArrayList<>();
        for (PublishImageBean bean : this.images) {
            if (bean.isShowTypeImage()) {
                images.add(bean);
            }
        }
        return images;
    }


    //返回图片的数量
    public int countPhotos() {
        int count = 0;
        if (images != null) {
            for (PublishImageBean bean : images) {
                count = bean.isShowTypeImage() ? count + 1 : count;
            }
        }
        return count;
    }

    /**
     * The size test counts whatever the list already holds, an existing add entry included. For
     * that reason addImages removes the old add entry before calling this method.
     */
    private void ensureAddItem() {//确保添加项在 图片没有9个的情况下在最后一项
        if (images == null) {
            images = new ArrayList<>();
        }
        if (images.size() < MAX_IMAGE_COUNT) {
            PublishImageBean addBean = new PublishImageBean();
            addBean.showType = 1;
            images.add(addBean);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        DYImageView addImageView;

        AddViewHolder(View view) {
            super(view);
            addImageView = (DYImageView) view.findViewById(R.id.publish_add_view_item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onEmptyClick();
                    }
                }
            });
        }

        void bind(final int position) {
        }
    }

    //这里判断信息完整性
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private DYImageView imageView;
        private TextView gifTag;
        private ImageView deleteView;

        ImageViewHolder(View view) {
            super(view);
            imageView = (DYImageView) view.findViewById(R.id.publish_image_view_item);
            gifTag = (TextView) view.findViewById(R.id.publish_image_view_item_gif);
            deleteView = (ImageView) view.findViewById(R.id.publish_image_view_item_delete);
        }

        void bind(final int position) {
            PublishImageBean bean = images.get(position);
            Log.d(TAG, "position : " + position + " | url : " + bean.path);

            // Entries with an empty or null path get no image load, no GIF tag update and no tap
            // handlers.
            if (bean != null && !TextUtils.isEmpty(bean.path)) {
                try {
                    // Loads the picture through resize(200, 200), and shows the GIF tag when the
                    // path ends in "gif". Any exception while building or loading is printed, and
                    // the tap handlers below are still set.
                    DYImageOption.Builder builder = new DYImageOption.Builder(imageView, bean.path).resize(200, 200);
                    DYImageLoader.getInstance().load(builder.build());
                    if (bean.path.endsWith("gif")) {
                        gifTag.setVisibility(View.VISIBLE);
                    } else {
                        gifTag.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // position is captured at bind time. removeImage calls notifyDataSetChanged, which
                // rebinds visible rows with their current positions.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemLongClick(position);
                        }
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }
}
