/*
 * Fills one page of the emoticon grid from a list of emoticon strings whose last entry is reserved
 * for the delete key. Each cell reuses or inflates a view. The last cell shows the delete icon and
 * calls onDeleteClick. Every other cell calls onEmoticonClick with its string unless that string
 * is empty, so blank padding cells do nothing when tapped.
 */
package com.evmeto.comment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evmeto.comment.R;

import java.util.ArrayList;

public class EmoticonsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> emoticons;
    private KeyClickListener keyClickListener;
    private int pageIndex;

    public interface KeyClickListener {
        void onDeleteClick();

        void onEmoticonClick(String str);
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return getEmoticon(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list reference; keyClickListener must be non-null because the click
     * handlers call it without a check.
     */
    EmoticonsAdapter(Context context, ArrayList<String> emoticons, int pageIndex, KeyClickListener keyClickListener) {
        this.context = context;
        this.emoticons = emoticons;
        this.pageIndex = pageIndex;
        this.keyClickListener = keyClickListener;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may be passed in, so both branches below must reset the image and the
        // listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.comment_emoticons_item, parent, false);
        }
        final String emoticon = this.emoticons.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.emoticon_item);
        // Only the position decides the delete key: in a 21-cell page, index 20 is the delete key
        // whatever string it holds.
        if (position == this.emoticons.size() - 1) {
            imageView.setImageResource(R.drawable.common_emotion_delete);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    EmoticonsAdapter.this.keyClickListener.onDeleteClick();
                }
            });
        } else {
            imageView.setImageBitmap(loadBitmap(emoticon));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(emoticon)) {
                        EmoticonsAdapter.this.keyClickListener.onEmoticonClick(emoticon);
                    }
                }
            });
        }
        return convertView;
    }

    private Bitmap loadBitmap(String resId) {
        return null;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.emoticons.size();
    }

    public String getEmoticon(int index) {
        return this.emoticons.get(index);
    }
}
