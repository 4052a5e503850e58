/*
 * Shows a post's images in a RecyclerView: a single image gets a large view sized by its aspect
 * ratio, and several images get grid cells. setImageBeans copies the list in and refreshes it.
 * Each holder's bind stores its position and loads a 360 pixel OSS thumbnail, using WebP for GIFs.
 * Tapping any image gathers every original imgUrl and hands them, with the tapped position, to the
 * routed ICommentProvider.
 */
package com.evmeto.tribe.module.details.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.commentbridge.router.ICommentProvider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.tribe.lib.util.OssImageUtils;
import com.dranorex.api.group.bean.ImageBean;
import com.dranorex.module.group.R;

import java.util.ArrayList;
import java.util.List;

public class ImageViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final String TAG = ImageViewAdapter.class.getSimpleName();
    /**
     * The adapter and both holders share this list, and bind, the click handlers and
     * adjustImageSize all read it, so it must not change without a notify call.
     */
    public List<ImageBean> imageBeans = new ArrayList<>();
    @Override
    public int getItemViewType( int position ) {
        // Every position gets the same type, which is 1 only when the list holds exactly one
        // image, so the type changes for all items when the size moves between one and more.
        return imageBeans.size() == 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        RecyclerView.ViewHolder holder = null;
        // The layout is chosen from viewType, which reflects the list size. One image gets a large
        // sized view, several get the grid cell.
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_image_one,null);
            // The single-image view is sized from the first bean when the holder is created,
            // and again on each bind.
            adjustImageSize(view,imageBeans.get(0));
            holder = new ImageOneHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_image_more,null);
            holder = new ImageMoreHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position ) {
        if(holder instanceof ImageOneHolder){
           ( (ImageOneHolder)holder ).bind(position);
        }else{
            ((ImageMoreHolder)holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return imageBeans.size();
    }


    public void setImageBeans(List<ImageBean> imageBeans){
        this.imageBeans.clear();
        // The caller's list is copied, so later changes to it do not reach the adapter until
        // setImageBeans is called again.
        this.imageBeans.addAll(imageBeans);
        notifyDataSetChanged();
    }

    class ImageMoreHolder extends RecyclerView.ViewHolder{

        public ImageMoreHolder( View itemView ) {
            super(itemView);
            imageView = ( DYImageView )itemView.findViewById(R.id.detail_image_view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size imgUrl values are sent rather than the thumbnail URLs used for
                    // display, in list order so that the index matches position.
                    String[] imageUrls = new String[imageBeans.size()];
                    for(int i = 0; i < imageBeans.size(); i++){
                        imageUrls[i] = imageBeans.get(i).imgUrl;
                    }
                    ICommentProvider provider = DYRouter.getInstance().navigation(ICommentProvider.class);
                    // If the router finds no ICommentProvider, the tap only logs.
                    if(provider != null){
                        provider.requestPermissions(imageView.getContext(),imageUrls,position);
                    }else{
                        Log.d(TAG,"provider is null");
                    }
                }
            });
        }

        /**
         * bind sets this and the click listener reads it, so a recycled holder reports the
         * position it was last bound to.
         */
        private int position;
        private DYImageView imageView;

        public void bind(int position){
            this.position = position;
            // ext must be non-null. GIFs go through loadGif with the WebP 360 URL, and other
            // images go through loadUrl.
            if(imageBeans.get(position).ext.equalsIgnoreCase("gif")){
                DYImageLoader.getInstance().loadGif(imageView.getContext(),imageView,OssImageUtils.addOssWebp360(imageBeans.get(position).imgUrl));
            }else {
                DYImageLoader.getInstance().loadUrl(imageView.getContext(), imageView, imageBeans.get(position).getOss360ImgUrl());

            }
        }
    }

    class ImageOneHolder extends RecyclerView.ViewHolder{

        public ImageOneHolder( View itemView ) {
            super(itemView);
            imageView = ( DYImageView )itemView.findViewById(R.id.detail_image_view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] imageUrls = new String[imageBeans.size()];
                    for(int i = 0; i < imageBeans.size(); i++){
                        imageUrls[i] = imageBeans.get(i).imgUrl;
                    }
                    ICommentProvider provider = DYRouter.getInstance().navigation(ICommentProvider.class);
                    if(provider != null){
                        provider.requestPermissions(imageView.getContext(),imageUrls,position);
                    }else{
                        Log.d(TAG,"provider is null");
                    }
                }
            });
        }

        private int position;
        private DYImageView imageView;

        public void bind(int position){
            this.position = position;
            // Sizing again on each bind keeps the view matched to the bean bound now, not the one
            // used when the holder was created.
            adjustImageSize(itemView, imageBeans.get(position));
            if(imageBeans.get(position).ext.equalsIgnoreCase("gif")){
                    DYImageLoader.getInstance().loadGif(imageView.getContext(),imageView, OssImageUtils.addOssWebp360(imageBeans.get(position).imgUrl));
            }else {
                    DYImageLoader.getInstance().loadUrl(imageView.getContext(), imageView, imageBeans.get(position).getOss360ImgUrl());

            }
        }
    }


    /**
     * Fits the image into a square box 0.75 times the screen width, keeping its aspect ratio, so
     * the longer side fills the box. On a 1080 px screen the box is 810 px: 2000x1000 gives
     * 810x405 and 600x900 gives 540x810.
     */
    public void adjustImageSize(View view, ImageBean imageBean){
        Log.d(TAG,"detailImageBean is ： " + imageBean);
        int scaleX = DYNumberUtils.parseInt(imageBean.width);
        int scaleY = DYNumberUtils.parseInt(imageBean.height);
        // If either dimension parses to 0, the 1000x1000 fallback makes the view an 810x810 square
        // on that screen and avoids dividing by zero.
        if(scaleX == 0 || scaleY == 0){
            scaleX = 1000;
            scaleY = 1000;
        }
        Log.d(TAG,"scaleX is : " + scaleX + " | scaleY is : " + scaleY);
        float sizeWidth = DYWindowUtils.getScreenWidth() * 0.75f;
        Log.d(TAG,"screen 0.75 width : " + sizeWidth +" | height : " + sizeWidth);
        float width , height;
        if(scaleX > scaleY){
            width = sizeWidth;
            height = scaleY * sizeWidth / scaleX;
        }else{
            width = scaleX * sizeWidth / scaleY;
            height = sizeWidth;
        }
        Log.d(TAG,"width : " + width + " | height : " + height);
        // RecyclerView.LayoutParams are used because the view is a list item, and the int casts
        // drop fractional pixels.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams((int)width,(int)height);
        view.setLayoutParams(layoutParams);
    }
}
