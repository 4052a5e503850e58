/*
 * Fills a RecyclerView with a fixed set of four rows that do not depend on any data. Positions 0
 * to 2 are DNA rows, each bound to the same fixed label. Position 3 is an add row, inflated from
 * its own layout and never bound. Every bind therefore shows the same content.
 */
package com.dranorex.module.group.upowner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorex.module.group.R;

public class UpOwnerDNAAdapter extends RecyclerView.Adapter {

    /**
     * These view type ids are shared by getItemViewType, onCreateViewHolder and onBindViewHolder;
     * any id other than TYPE_DNA or TYPE_TITLE gets the add row.
     */
    private static int TYPE_TITLE = 0;
    private static int TYPE_ADD = 1;
    private static int TYPE_DNA = 2;

    public UpOwnerDNAAdapter(){
    }

    public void refresh(){
        
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==TYPE_DNA){
            DNAViewHolder viewHolder = new DNAViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_owner_dna,parent,false));
            return viewHolder;
        }else if(viewType==TYPE_TITLE){
            TitleViewHolder viewHolder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_owner_item_title,parent,false));
            return viewHolder;
        }
        AddDNAViewHolder viewHolder = new AddDNAViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_owner_add_dna,parent,false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)==TYPE_DNA){
            ((DNAViewHolder)holder).dnaText.setText("蹦迪达人");
        }else if(getItemViewType(position)== TYPE_TITLE){
            ((TitleViewHolder)holder).titleText.setText("DNA");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 3, the last of the four rows counted by getItemCount, is the add row; every
        // other position is a DNA row.
        if(position==3){
            return TYPE_ADD;
        }
        return TYPE_DNA;
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    class DNAViewHolder extends RecyclerView.ViewHolder {
        TextView dnaText;

        DNAViewHolder(View view) {
            super(view);
            // The inflated root is cast straight to TextView, so item_up_owner_dna must have a
            // TextView as its root, or creating the holder throws a ClassCastException.
            dnaText = (TextView) view;
        }
    }

    class AddDNAViewHolder extends RecyclerView.ViewHolder {

        AddDNAViewHolder(View view) {
            super(view);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) view;
        }
    }



}
