package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list, with one or more row layouts. getLayoutIndex picks the layout
 * of a row; convert binds it. A tap on a row goes to the play listener.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    private Context context;
    private List<T> list;
    private int[] layoutIds;
    private ItemPlayListener<T> playListener;

    public BaseListAdapter(Context context, List<T> list, int... layoutIds) {
        this.context = context;
        this.list = list;
        this.layoutIds = layoutIds;
    }

    /**
     * The index into the layout ids for this row; the first layout by default.
     */
    public int getLayoutIndex(int position, T item) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutIndex(position, list.get(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutIds[viewType], parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        convert(holder, position, list.get(position));
    }

    /**
     * Binds a row. Subclasses call this first; it makes a tap on the row call the play listener.
     */
    protected void convert(final ItemViewHolder holder, final int position, final T item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onPlay(v, holder.getItemViewType(), position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void setPlayListener(ItemPlayListener<T> playListener) {
        this.playListener = playListener;
    }
}
