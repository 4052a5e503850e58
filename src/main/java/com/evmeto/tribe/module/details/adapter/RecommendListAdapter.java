/*
 * Shows up to nine recommender avatars as fixed 27dp squares and opens a recommender's group
 * detail when one is tapped. The backing list may hold more than nine entries. appendRecommends,
 * insertRecommend and removeRecommend edit it and then refresh the whole list. Each holder keeps
 * its bean in the image view's tag, which the click handler reads back.
 */
package com.evmeto.tribe.module.details.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYDensityUtils;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.bean.DetailInfoRecommendListBean;
import com.dranorex.module.group.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int MAX_COUNT = 9;
    public List<DetailInfoRecommendListBean> recommendList = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_recommend_member_image, null);
        // The layout is inflated without a parent, so the item size is set here in code.
        view.setLayoutParams(new RecyclerView.LayoutParams(DYDensityUtils.dip2px(27f),DYDensityUtils.dip2px(27f)));
        return new RecommendHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        ((RecommendHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // The count is capped at MAX_COUNT, so with 12 recommenders only the first 9 are bound.
        return recommendList.size() < MAX_COUNT ? recommendList.size() : MAX_COUNT;
    }

    class RecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

       public RecommendHolder( View itemView ) {
            super(itemView);
           imageView = (DYImageView) itemView.findViewById(R.id.detail_msg_recommend_icon);
           imageView.setOnClickListener(this);

        }

        private DYImageView imageView;
        public void bind(int position){
            DetailInfoRecommendListBean recommendListBean = recommendList.get(position);
            // The tag is reset on every bind, so a click on a recycled view uses the bean it shows
            // now.
            imageView.setTag(recommendListBean);
            DYImageLoader.getInstance().loadUrl(imageView.getContext(),imageView,recommendListBean.avatar);
        }

        @Override
        public void onClick( View v ) {
            if(v.getId() == R.id.detail_msg_recommend_icon){
                DetailInfoRecommendListBean recommendInfo = (DetailInfoRecommendListBean)v.getTag();
                // With no IModuleGroup from the router, the tap does nothing.
                IModuleGroup provider  = DYRouter.getInstance().navigation(IModuleGroup.class);
                if(provider != null) {
                    provider.openGroupDetail(v.getContext(), recommendInfo.uid);
                }
            }
        }
    }

    public void appendRecommends(List<DetailInfoRecommendListBean> recommends){
        recommendList.addAll(recommends);
        notifyDataSetChanged();
    }

    public void insertRecommend(DetailInfoRecommendListBean recommend, int position){
        // ArrayList.add throws IndexOutOfBoundsException when position is below 0 or above the
        // list size.
        recommendList.add(position,recommend);
        notifyDataSetChanged();
    }

    /**
     * Takes out the first recommender with this uid, as a cancelled recommend leaves the list.
     */
    public void removeRecommend(String uid) {
        // TextUtils.equals treats two nulls as equal. Only the first match is removed, so any
        // duplicates stay.
        for (int i = 0; i < recommendList.size(); i++) {
            if (TextUtils.equals(recommendList.get(i).uid, uid)) {
                recommendList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }
}
