/*
 * Screen for choosing images for a post. Its buttons open a multi-select picker limited to 3
 * images, or the camera. onActivityResult turns each returned path into a PublishImageBean and
 * appends it to a 3-column staggered grid. initRecyclerView must run before any result arrives,
 * because it creates imageBeans and imageAdapter. A long press on a grid item starts a drag
 * through ItemTouchHelper, and a single tap only shows a toast. The ImagePicker singleton is
 * shared by selectImages, takePhoto and the camera result branch, which reads the file the picker
 * recorded.
 */
package com.evmeto.tribe.module.publish.ui.activity.test;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.adapter.PublishImageAdapter;
import com.evmeto.tribe.module.publish.listener.ImageItemTouchCallback;
import com.evmeto.tribe.module.publish.listener.ImageRvItemTouchListener;
import com.evmeto.tribe.module.publish.model.PublishImageBean;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;
import com.evmeto.ybimagepicker.image_picker.views.ImagePickerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentPublishActivity
        extends SoraActivity{

    //选择图片、拍照的Activity回调码
    public static final int REQUEST_IMAGE = 111;
    /**
     * Kept distinct from REQUEST_IMAGE so that onActivityResult can route the camera result to its
     * own branch.
     */
    public static final int REQUEST_TAKE_PHOTO = 112;

    public static final String TAG6 = ContentPublishActivity.class.getSimpleName();

    //选择图片
    private TextView selectImageButton;
    private TextView selectVideoButton;
    private TextView takePhotoButton;
    //显示选中好的图片
    private DYImageView selectedImageView;
    //图片选择器
    private ImagePicker imagePicker;
    //所选图片的集合
    private List<String> paths = new ArrayList<>();


    private RecyclerView imageRecyclerView;
    private ItemTouchHelper touchHelper;
    private PublishImageAdapter imageAdapter;
    /**
     * Copy of the beans added from the picker; only the picker branch appends here, while the
     * camera branch adds to the adapter only.
     */
    private ArrayList<PublishImageBean> imageBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_publish_activity);
        selectImageButton = (TextView) findViewById(R.id.select_image);
        selectVideoButton = (TextView) findViewById(R.id.select_video);
        takePhotoButton = (TextView) findViewById(R.id.take_photo);
        selectedImageView = (DYImageView) findViewById(R.id.select_image_show);
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImages();
            }
        });
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        // The picker is a singleton whose settings carry over between calls, which is why
        // selectImages sets mode, camera, crop and limit again each time.
        imagePicker = ImagePicker.getInstance();

        // Must come after setContentView because it looks up rcv_img, and it creates the list and
        // adapter that onActivityResult uses.
        initRecyclerView();
    }


    /**
     * 选择图片（多选）
     */
    public void selectImages() {
        //多选图片
        imagePicker.setMultiMode(true);
        //显示拍摄按钮
        imagePicker.setShowCamera(true);
        //不裁剪
        imagePicker.setCrop(false);
        //最多选择3张
        imagePicker.setSelectLimit(3);
        //跳转至图片选择Activity
        startActivityForResult(new Intent(this, ImagePickerActivity.class), REQUEST_IMAGE);
    }

    /**
     * 拍照（唤醒系统的拍照功能）
     */
    public void takePhoto() {
        //拍照，并返回到本界面
        imagePicker.takePicture(this, REQUEST_TAKE_PHOTO);
    }

    /**
     * 选择图片、拍照之后，获取返回的图片数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG6, "requestCode is : " + requestCode + " | resultCode : " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) { //图片选择器
            Log.d(TAG6, "onActivityResult : selectImage");
            if (data != null) {
                Log.d(TAG6, "data not null");
                // The picker's selection is read as a serializable ArrayList under this key; if
                // the extra is missing, the loop is skipped.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    Log.d(TAG6, "size is : " + images.size());
                    for (ImageItem item : images) {
                        Log.d(TAG6, "path is : " + item.path);
                        // Every item is loaded into the same single preview view, so after the
                        // loop it shows the last image picked; the bean below is still added even
                        // when this guard fails.
                        if (getActivityContext() != null && selectedImageView != null && item.path != null) {
                            Log.d(TAG6, "not null");
                            DYImageLoader.getInstance().loadUrl(getActivityContext(), selectedImageView, item.path);
                        } else {
                            Log.d(TAG6, "something is null");
                        }
                        PublishImageBean bean = new PublishImageBean();
                        bean.path = item.path;
                        imageBeans.add(bean);
                        // Called once per picked item with a one-element list, so picking 3 images
                        // calls addImages three times.
                        imageAdapter.addImages(Collections.singletonList(bean));
                    }
                }
            } else {
                Log.d(TAG6, "data null");
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) { //拍照后返回
            Log.d(TAG6, "onActivityResult : takePhoto");
            if (data != null) {
                Log.d(TAG6, "data not null");
                // The camera result is only logged here; the image actually added comes from the
                // picker's recorded take file below.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    Log.d(TAG6, "size is : " + images.size());
                    for (ImageItem item : images) {
                        Log.d(TAG6, "path is : " + item.path);
                    }
                }
            } else {
                Log.d(TAG6, "data null");
            }


            // Runs whether or not data was null, using the file the picker recorded when
            // takePicture launched the camera.
            if (imagePicker.getTakeImageFile() != null) {
                ImagePicker.scanGalleryFile(this, imagePicker.getTakeImageFile());

                ImageItem item = new ImageItem();
                item.path = imagePicker.getTakeImageFile().getAbsolutePath();
                Log.d(TAG6, "image path is : " + item.path);
                PublishImageBean bean = new PublishImageBean();
                bean.path = item.path;
                // Unlike the picker branch, this bean goes to the adapter but is not added to
                // imageBeans.
                imageAdapter.addImages(Collections.singletonList(bean));
            } else {
                Log.d(TAG6, "imagePicker.getTakeImageFile() null");
            }
        }
    }

    private void initRecyclerView() {
        Log.d(TAG6, "initRV");
        imageBeans = new ArrayList<>();
        //初始化recyclerView
        imageRecyclerView = (RecyclerView) findViewById(R.id.rcv_img);
        imageAdapter = new PublishImageAdapter(this);

        //rv的列数与方向（纵向）
        int col = 3;
        // StaggeredGridLayoutManager.VERTICAL is 1, so this gives a vertically scrolling grid with
        // 3 spans.
        int orientation = 1;


        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(col, orientation));

        imageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 5 pixels on every side of each item, so two adjacent items end up 10 pixels
                // apart.
                outRect.set(5, 5, 5, 5);
            }
        });


        final ImageItemTouchCallback callback = new ImageItemTouchCallback(imageAdapter);
        touchHelper = new ItemTouchHelper(callback);
        // Attaching the helper to the list is what lets startDrag in the long-press handler move
        // an item; the callback is built over the adapter.
        touchHelper.attachToRecyclerView(imageRecyclerView);
        imageRecyclerView.addOnItemTouchListener(
                new ImageRvItemTouchListener(imageRecyclerView) {
                    @Override
                    public void onItemSingleTap(RecyclerView.ViewHolder holder) {
                        Log.d(TAG6, "onItemClick");
                        ToastUtils.show("预览图片");
                    }

                    @Override
                    public void onItemLongPress(RecyclerView.ViewHolder holder) {
                        Log.d(TAG6, "onItemLongClick");
                        ToastUtils.show("图片拖拽");
                        // touchHelper is already attached at this point, because this listener is
                        // registered after attachToRecyclerView.
                        touchHelper.startDrag(holder);
                    }
                }
        );

    }


}
