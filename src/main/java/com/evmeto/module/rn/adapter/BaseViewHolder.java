package com.evmeto.module.rn.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evmeto.lib.utils.DYDensityUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Holder for a RecyclerView row that caches child views by id. Setters return this so calls can be
 * chained.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    Object tag;
    /**
     * Stays -1 until a caller assigns it. Nothing in this class updates it.
     */
    public int position = -1;
    private final SparseArray<View> views;
    /**
     * Linked sets keep ids in insertion order and drop duplicate ids.
     */
    private final LinkedHashSet<Integer> childClickIds = new LinkedHashSet<>();
    private final LinkedHashSet<Integer> childLongClickIds = new LinkedHashSet<>();

    public View view;

    public BaseViewHolder(View view) {
        super(view);
        this.views = new SparseArray<>();
        this.view = view;
    }

    /**
     * Returns the live set, not a copy, so callers' changes affect this holder.
     */
    public HashSet<Integer> getChildLongClickIds() {
        return childLongClickIds;
    }

    public HashSet<Integer> getChildClickIds() {
        return childClickIds;
    }

    public View getItemView() {
        return view;
    }
    public BaseViewHolder setText2(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setTextRes(int viewId, @StringRes int resId) {
        TextView view = getView(viewId);
        view.setText(resId);
        return this;
    }

    public BaseViewHolder setCompoundDrawable(int viewId, Drawable drawable) {
        TextView view = getView(viewId);
        if (drawable == null) {
            view.setCompoundDrawables(null, null, null, null);
            return this;
        }
        // setCompoundDrawables uses the drawable's bounds as given, so they must be set first.
        // Here that is 11x9 dp, placed on the right with 4 dp of padding.
        drawable.setBounds(0, 0,
                DYDensityUtils.dp2px(11.0f), DYDensityUtils.dp2px(9.0f));
        view.setCompoundDrawablePadding(DYDensityUtils.dp2px(4.0f));
        view.setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    /**
     * Will set the image of an ImageView from a resource id.
     *
     * @param viewId     The view id.
     * @param imageResId The image resource id.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setImageRes(int viewId, @DrawableRes int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Add an action to set the background color of a view.
     *
     * @param viewId The view id.
     * @param color  A color, not a resource id.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setBackgroundColor2(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Add an action to set the text color of a TextView.
     *
     * @param viewId    The view id.
     * @param textColor A color, not a resource id.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setTextColor2(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }


    public BaseViewHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * Add an action to set the image of an image view. Can be called multiple times.
     */
    public BaseViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Add an action to set the alpha of a view. Can be called multiple times.
     * Alpha between 0-1.
     */
    public BaseViewHolder setAlpha2(int viewId, float value) {
        View view = getView(viewId);
        view.setAlpha(value);
        return this;
    }

    /**
     * Set a view visibility to VISIBLE (true) or GONE (false).
     */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // The only setter here that tolerates a missing view. The others throw when getView
        // returns null.
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Add links into a TextView.
     *
     * @param viewId The id of the TextView to linkify.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder addLinks(int viewId) {
        TextView view = getView(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * Apply the typeface to the given viewId, and enable subpixel rendering.
     */
    public BaseViewHolder setTypeface(int viewId, Typeface typeface) {
        TextView view = getView(viewId);
        view.setTypeface(typeface);
        // The flag is ORed in, so paint flags already set on the view are kept.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    /**
     * Apply the typeface to all the given viewIds, and enable subpixel rendering.
     */
    public BaseViewHolder setTypefaceAll(Typeface typeface, int... viewIds) {
        int len = viewIds.length;
        for (int i = 0; i < len; i++) {
            TextView view = getView(viewIds[i]);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    /**
     * Set the progress of a ProgressBar.
     */
    public BaseViewHolder setProgress2(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Set the progress, max of a ProgressBar.
     */
    public BaseViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        // Max is set before progress so the progress is not clamped to the old max. For example,
        // with an old max of 100, setting 300 first would leave 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    /**
     * Set the range of a ProgressBar to 0...max.
     */
    public BaseViewHolder setMax2(int viewId, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        return this;
    }

    /**
     * Set the rating of a RatingBar.
     */
    public BaseViewHolder setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Set the rating and max of a RatingBar.
     */
    public BaseViewHolder setRatingAndMax(int viewId, float rating, int maxRating) {
        RatingBar view = getView(viewId);
        // Max is set before rating for the same reason as in setProgressAndMax.
        view.setMax(maxRating);
        view.setRating(rating);
        return this;
    }

    /**
     * @deprecated Use {@link #addChildClickId(int)}.
     */
    @Deprecated
    public BaseViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }


    public BaseViewHolder addChildClickId(int viewId) {
        childClickIds.add(viewId);
        return this;
    }

    public BaseViewHolder addChildLongClickId(int viewId) {
        childLongClickIds.add(viewId);
        return this;
    }

    /**
     * Add an action to set a touch listener for a view. Can be called multiple times.
     */
    public BaseViewHolder setOnTouchListener2(int viewId, View.OnTouchListener listener) {
        View view = getView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener2(int viewId,
                                                  View.OnLongClickListener listener) {
        View view = getView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    /**
     * Add an action to set an item click listener for a AdapterView. Can be called multiple times.
     */
    public BaseViewHolder setOnItemClickListener2(int viewId,
                                                  AdapterView.OnItemClickListener listener) {
        AdapterView view = getView(viewId);
        view.setOnItemClickListener(listener);
        return this;
    }

    /**
     * Add an action to set an item long click listener for a AdapterView. Can be called multiple times.
     */
    public BaseViewHolder setOnItemLongClickListener2(int viewId,
                                                      AdapterView.OnItemLongClickListener listener) {
        AdapterView view = getView(viewId);
        view.setOnItemLongClickListener(listener);
        return this;
    }

    /**
     * Add an action to set an item selected listener for a AdapterView. Can be called multiple times.
     */
    public BaseViewHolder setOnItemSelectedListener2(int viewId,
                                                     AdapterView.OnItemSelectedListener listener) {
        AdapterView view = getView(viewId);
        view.setOnItemSelectedListener(listener);
        return this;
    }


    public BaseViewHolder setOnCheckedChangeListener2(int viewId,
                                                      CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }


    public BaseViewHolder setViewTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    public BaseViewHolder setViewTagWithKey(int viewId, int key, Object tag) {
        View view = getView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public BaseViewHolder setChecked2(int viewId, boolean checked) {
        View view = getView(viewId);
        // Views that are neither a CompoundButton nor a CheckedTextView are silently left as they
        // are.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(checked);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public BaseViewHolder setAdapter2(int viewId, Adapter adapter) {
        AdapterView view = getView(viewId);
        view.setAdapter(adapter);
        return this;
    }


    /**
     * Looks up the view once under the item view and caches it by id. A missing id caches null, so
     * it is searched again on every call. The unchecked cast fails at the caller if the view is of
     * another type.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = this.view.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * This holder's own tag, separate from the item view's tag.
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Sets a tag on this holder; it can be read back with getTag().
     */
    public void setTag2(Object tag) {
        this.tag = tag;
    }

}
