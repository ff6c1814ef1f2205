/*
 * Base for RecyclerView adapters that keeps a LayoutInflater built from the constructor's context
 * and requires subclasses to accept a new list of ClientBean items.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.brivibex.caiyunguanjia.bean.ClientBean;

import java.util.List;

public abstract class BaseRecycleAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private LayoutInflater mInflater;

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public BaseRecycleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * An overload, not an override, of notifyDataSetChanged; each subclass decides how the given
     * list replaces its data.
     */
    public abstract void notifyDataSetChanged(List<ClientBean>mlist);
}
