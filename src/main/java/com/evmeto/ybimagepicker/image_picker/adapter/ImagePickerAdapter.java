/*
 * Backs a grid of local images in which an optional camera tile can occupy position 0, and lets
 * the user tick images when the picker is in multi-select mode. The adapter keeps the picker
 * singleton and the list returned by its getSelectedImages. Ticking a box calls
 * addSelectedImageItem, then reads that list's size to decide on limits. Every limit check
 * compares selectedImages.size() plus reservedCount against the picker's select limit. At the cap,
 * unticked cells get a mask, and the grid is redrawn when that state is entered or left. Thumbnail
 * taps are forwarded to an optional listener.
 */
package com.evmeto.ybimagepicker.image_picker.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.ybimagepicker.ImageUtil;
import com.evmeto.ybimagepicker.R;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;

import java.util.ArrayList;
import java.util.Locale;

public class ImagePickerAdapter extends BaseAdapter {
    /**
     * View type ids; getViewTypeCount returns 2 to cover both, so recycled grid cells are never
     * handed a camera tile.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_GRID = 1;

    // 图片的Item高度
    private int itemHeight;

    //图片选择器
    private ImagePicker imagePicker;
    private Activity activity;
    // 图片列表
    private ArrayList<ImageItem> imageItems;
    // 是否显示相机
    private boolean showCamera;
    /**
     * Its order gives each ticked cell's 1-based index badge, and its size feeds every limit check
     * below.
     */
    private ArrayList<ImageItem> selectedImages;

    // 已预选的图片数量
    private int reservedCount;

    /**
     * reservedCount is added to the selection size in each limit check: with a limit of 9 and
     * reservedCount 3, at most 6 images can be ticked here. showCamera and selectedImages are read
     * from the picker once, at construction.
     */
    public ImagePickerAdapter(Activity activity, ArrayList<ImageItem> imageItems, int reservedCount) {
        this.activity = activity;
        // A null or empty list is replaced by a new empty list, so getCount and getImageItem never
        // dereference null.
        this.imageItems = imageItems != null && imageItems.size() != 0 ? imageItems : new ArrayList<ImageItem>();

        this.reservedCount = reservedCount;
        // Every row is given this height, the column width computed by ImageUtil.
        this.itemHeight = ImageUtil.calculateColumnWidth(activity);
        this.imagePicker = ImagePicker.getInstance();
        this.showCamera = imagePicker.isShowCamera();
        this.selectedImages = imagePicker.getSelectedImages();
    }

    public void setImageItems(ArrayList<ImageItem> imageItems) {
        this.imageItems = imageItems != null && imageItems.size() != 0 ? imageItems : new ArrayList<ImageItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_GRID;
    }

    @Override
    public int getCount() {
        // The camera tile takes one extra slot ahead of the images.
        return showCamera ? imageItems.size() + 1 : imageItems.size();
    }

    public ImageItem getImageItem(int position) {
        // Maps an adapter position to a list index: with the camera shown, position 0 yields null
        // and position 3 yields imageItems.get(2).
        return showCamera ? (position == 0 ? null : imageItems.get(position - 1)) : imageItems.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getImageItem(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (getItemViewType(position) == TYPE_CAMERA) {
            // The camera tile is inflated anew on each call rather than reused, and it carries no
            // ViewHolder tag.
            convertView = LayoutInflater.from(activity).inflate(R.layout.ip_image_item_picker_camera_adapter, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            convertView.setTag(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检查已选数量是否达到上限
                    int limit = imagePicker.getSelectLimit();
                    // Example: limit 9, reservedCount 3 and 6 selected gives 9 >= 9, so the dialog
                    // reports 6 and no picture is taken.
                    if (selectedImages.size() + reservedCount >= limit) {
                        showSelectLimitDialog(limit - reservedCount);
                    } else {
                        // Without camera permission, the tap only requests it with request code 2
                        // and returns, so the user must tap again after granting it.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                    2);
                            return;
                        }

                        // Before Android M, permissions are granted at install and the check above
                        // passes, so the camera is probed directly instead.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !ImageUtil.isCameraAvailable()){
                            Toast.makeText(activity,"当前相机不可用，请检查权限设置或重启手机",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The captured photo's result returns to the activity under request code
                        // 1001.
                        imagePicker.takePicture(activity, 1001);
                    }
                }
            });
        } else {
            // Grid cells are recycled, and the ViewHolder is taken from the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ip_image_item_picker_grid_adpter, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // These final copies let the listeners below capture this binding's holder, item and
            // position; the listeners are re-set on every bind, so a recycled cell never acts on a
            // stale item.
            final ViewHolder currentHolder = holder;
            final ImageItem item = getImageItem(position);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 监听图片选中事件
                    if (onImageItemClickListener != null) {
                        onImageItemClickListener.onImageItemClick(currentHolder.itemView, item, position);
                    }
                }
            });



            // A CheckBox flips its checked state before onClick runs, so isChecked() here is the
            // state the user just asked for.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int limit = imagePicker.getSelectLimit();
                    // A tick that would exceed the cap is undone: the box, the unselected icon and
                    // the hidden badge are restored before the dialog shows the remaining
                    // allowance.
                    if(currentHolder.checkBox.isChecked() && selectedImages.size() + reservedCount >= limit ){
                        // 表示要选中，但是图片数量超过限制
                        currentHolder.checkBox.setChecked(false);
                        currentHolder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                currentHolder.checkBox.getContext().getResources().getDrawable(R.drawable.common_icon_un_selected), null, null, null);
                        currentHolder.indexText.setVisibility(View.GONE);
                        showSelectLimitDialog(limit  - reservedCount);
                    }
                    else if(currentHolder.checkBox.isChecked() && item.size > 5242880L){
                        currentHolder.checkBox.setChecked(false);
                        currentHolder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                currentHolder.checkBox.getContext().getResources().getDrawable(R.drawable.common_icon_un_selected), null, null, null);
                        ToastUtils.show(String.format(Locale.CHINA , "暂不支持上传大于%dM的图片",5));
                    }
                    else {
                        // 添加图片或者移除图片。
                        imagePicker.addSelectedImageItem(position, item, currentHolder.checkBox.isChecked());

                        // 如果刚好到达上限，或者刚好离开上限
                        if (selectedImages.size() + reservedCount == limit) {
                            // A full redraw happens only when the total reaches the limit or drops
                            // to one below it, the two changes that flip masks on other cells.
                            // Other toggles skip it.
                            notifyDataSetChanged();
                        }
                        else if(selectedImages.size() + reservedCount == limit - 1){
                            notifyDataSetChanged();
                        }
                    }


                }
            });


            //判断多选还是单选
            if (imagePicker.isMultiMode()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // indexOf gives the selection order, so the first image picked shows badge 1.
                if (selectedImages.contains(item)) {
                    int selectedPos = selectedImages.indexOf(item);

                    // 如果达到上限，已选中的元素不加蒙版
                    if(selectedImages.size() + reservedCount == imagePicker.getSelectLimit()){
                        holder.mask.setVisibility(View.GONE);
                    }

                    holder.checkBox.setChecked(true);
                    holder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.checkBox.getContext().getResources().getDrawable(R.drawable.common_icon_selected),null,null,null);
                    holder.indexText.setText(String.valueOf(selectedPos + 1));
                    holder.indexText.setVisibility(View.VISIBLE);
                } else {
                    //未选中

                    // 如果达到上限，给当前元素加上蒙版
                    if(selectedImages.size() + reservedCount == imagePicker.getSelectLimit()){
                        holder.mask.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.mask.setVisibility(View.GONE);
                    }

                    holder.checkBox.setChecked(false);
                    holder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.checkBox.getContext().getResources().getDrawable(R.drawable.common_icon_un_selected),null,null,null);
                    holder.indexText.setVisibility(View.GONE);
                    holder.indexText.setText("");
                }
            } else {
                // In single mode only the checkbox is hidden; the mask and badge are left as they
                // are.
                holder.checkBox.setVisibility(View.GONE);
            }


            //显示文件的类型(GIF , 视频文件等) : 右下角显示gif字样
            holder.gifMark.setVisibility(ImageUtil.isGifFile(item.mimeType) ? View.VISIBLE : View.GONE);
            // The thumb's tag remembers the last path loaded into it, so redraws from
            // notifyDataSetChanged do not reload an image that is already shown.
            Object o = holder.thumb.getTag();
            if (o == null || !o.equals(item.path)) {
                DYImageLoader.getInstance().loadUrl(activity, holder.thumb, item.path);
                holder.thumb.setTag(item.path);
            }
        }

        return convertView;
    }

    private OnImageItemClickListener onImageItemClickListener;

    public void setOnImageItemClickListener(OnImageItemClickListener onImageItemClickListener) {
        this.onImageItemClickListener = onImageItemClickListener;
    }

    public interface OnImageItemClickListener {
        void onImageItemClick(View view, ImageItem imageItem, int position);
    }

    /**
     * Caches the views of one grid cell; it is stored as the cell's tag and fetched again on
     * recycle.
     */
    private class ViewHolder {
        View itemView;
        DYImageView thumb; //图片

        TextView gifMark; // 角标


        View mask; // 蒙版
        CheckBox checkBox; // 是否选中
        TextView indexText; // 文字


        public ViewHolder(View view) {
            itemView = view;
            thumb = view.findViewById(R.id.iv_thumb);
            gifMark = view.findViewById(R.id.iv_picker_gif_mark);

            mask = view.findViewById(R.id.mask);
            checkBox = view.findViewById(R.id.cb_check);

            indexText = view.findViewById(R.id.iv_picker_index);

        }
    }



    /**
     * Callers pass the remaining allowance, limit minus reservedCount, and that number is what the
     * message shows.
     */
    private void showSelectLimitDialog(int limit){
        final CommonAlertDialog dialog = new CommonAlertDialog(activity);
        dialog.setContent("你最多只能选"+ limit +"张照片");
        dialog.setPositiveBtn("确定");
        dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
            @Override
            public void negativeEvent() {

            }
            @Override
            public void positiveEvent() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
