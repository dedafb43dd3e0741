/*
 * Holds one RecyclerView row and keeps each child view after its first lookup by id, so the text
 * and visibility setters reuse the found view on later binds instead of searching the row again.
 */
package com.drabedex.sleepmusic.proguard;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder that looks up and keeps the row's views by id.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A miss runs findViewById once and stores the result. A stored null reads back as a miss, so
     * an id missing from the row is searched again on every call. setText also casts the result to
     * TextView, so its id must name a TextView.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }
}
