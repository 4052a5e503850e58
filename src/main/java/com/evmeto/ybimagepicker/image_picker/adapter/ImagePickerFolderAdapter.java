/*
 * Lists image folders, showing for each one a cover, a shortened name and its image count, and
 * marks the single folder at selectedPosition with an icon. The selection is tracked only by
 * index, and setSelectedPosition redraws the list only when that index actually changes.
 */
package com.evmeto.ybimagepicker.image_picker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.ybimagepicker.ImageUtil;
import com.evmeto.ybimagepicker.R;
import com.evmeto.ybimagepicker.image_picker.bean.ImageFolder;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerFolderAdapter extends BaseAdapter {

    private Activity activity;
    private int itemHeight;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first folder is marked until a caller picks another.
     */
    private int selectedPosition = 0;//选中的位置

    private ImagePicker imagePicker;
    private List<ImageFolder> folders;

    public ImagePickerFolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        // A null or empty list becomes a new empty list, so getCount never sees null.
        this.folders = folders != null && folders.size() > 0 ? folders : new ArrayList<ImageFolder>();

        imagePicker = ImagePicker.getInstance();
        itemHeight = ImageUtil.calculateColumnWidth(this.activity);
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public void setFolders(List<ImageFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            // A null or empty list clears the held list in place rather than replacing it, so a
            // list the caller handed in earlier is emptied as well.
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public ImageFolder getFolder(int i) {
        return folders.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.ip_image_item_picker_folder_adapter, viewGroup, false);
            // The ViewHolder constructor stores itself as the view's tag, which the recycle branch
            // relies on.
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageFolder folder = getFolder(position);
        String folderName = folder.name;
        // An empty name shows a placeholder. A name longer than 15 characters is cut to its first
        // 12 plus "...", so a 20-character name shows as 12 characters and "...", while a
        // 15-character name is shown whole.
        holder.name.setText(TextUtils.isEmpty(folderName) ? "未命名" : folderName.length() > 15 ? folderName.substring(0, 12) + "..." : folderName);
        holder.count.setText("(" + folder.images.size() + ")");
        // The cover is loaded on every bind, and each folder needs a non-null cover.
        DYImageLoader.getInstance().loadUrl(activity, holder.cover, folder.cover.path);


        if (selectedPosition == position) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        return view;
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private class ViewHolder {
        DYImageView cover;
        TextView name;
        TextView count;
        ImageView selectIcon;

        public ViewHolder(View view) {
            cover = view.findViewById(R.id.iv_folder_cover);
            name = view.findViewById(R.id.tv_folder_name);
            count = view.findViewById(R.id.tv_folder_image_count);
            selectIcon = view.findViewById(R.id.image_select_icon);
            view.setTag(this);
        }
    }
}
