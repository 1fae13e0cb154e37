/*
 * Abstract RecyclerView adapter base that stores one item-selection listener for subclasses; it
 * stays null until setOnItemSelectedListener is called.
 */
package com.lanvotia.colavideo.adapter;

import android.support.v7.widget.RecyclerView;

abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{

    protected OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
