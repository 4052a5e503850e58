/*
 * Shows a title bar with back and share icons and forwards taps on them to one callback object of
 * its own OnClickListener type. The view is the click handler for both icons and dispatches on the
 * id of the clicked view.
 */
package com.evmeto.tribe.module.details.view.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dranorex.module.group.R;

public class VideoBarView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = VideoBarView.class.getSimpleName();

    private ImageView backIcon;
    private ImageView shareIcon;

    private OnClickListener listener;

    /**
     * This takes VideoBarView.OnClickListener, not View.OnClickListener, so it overloads rather
     * than replaces View.setOnClickListener; only the icons report clicks here, and passing null
     * silences them.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public VideoBarView(Context context) {
        super(context);
        initView(context);
    }

    public VideoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.detail_video_title_bar, this);
        backIcon = rootView.findViewById(R.id.detail_back_icon);
        shareIcon = rootView.findViewById(R.id.detail_share_icon);
        backIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped, and any other id is ignored.
        int id = v.getId();
        if (id == R.id.detail_back_icon) {
            if (this.listener != null) {
                listener.onBackClick();
            }

        } else if (id == R.id.detail_share_icon) {
            if (this.listener != null) {
                listener.onShareClick();
            }

        }
    }

    public interface OnClickListener {
        public void onBackClick();

        public void onShareClick();
    }
}
