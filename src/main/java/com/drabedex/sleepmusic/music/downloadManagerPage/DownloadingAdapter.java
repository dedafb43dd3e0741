/*
 * Supplies the rows for downloads still in progress, with the same URL-keyed edit and check maps
 * as the finished-list adapter, plus a status line driven by each model's progress. The fragment
 * toggles flags from its click listener and also writes progress straight into visible holders as
 * events arrive. When getView binds a model at progress 100, it posts a task to the list view that
 * drops that model from both items and selectedItems and refreshes the list.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.view.RoundedTransformBuilder;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {
    /**
     * Shared by reference with the fragment's list, so removeItem changes the fragment's list as
     * well.
     */
    public List<MusicFileModel> items;
    public List<MusicFileModel> selectedItems;
    public HashMap<String, Boolean> editStates;
    public HashMap<String, Boolean> checkedStates;
    Transformation transformation = new RoundedTransformBuilder().setRadius(8.0F)
            .setOval(false).build();
    /**
     * Keeps the progress read by the latest getView call; it starts at -1 and is overwritten on
     * each bind, so it describes only the most recently bound row.
     */
    int progress = -1;
    private Context context;

    /**
     * Seeds both maps with false for each item present at construction, keyed by URL.
     */
    public DownloadingAdapter(Context context, List<MusicFileModel> items) {
        this.items = items;
        this.context = context;
        selectedItems = new ArrayList<>();
        checkedStates = new HashMap<>();
        editStates = new HashMap<>();
        for (int i = 0; i < this.getCount(); i++) {
            editStates.put(items.get(i).getUrl(), false);
            checkedStates.put(items.get(i).getUrl(), false);
        }
    }

    /**
     * Removes entries from items by comparing each entry's URL with url, and notifies the list
     * after each removal so it redraws from the shorter list.
     */
    public void removeItem(String url) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUrl().equals(url)) {
                items.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches the selection by URL, so a caller holding only the URL string can still clear the
     * selection.
     */
    public void removeSelected(String url) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUrl().equals(url)) {
                selectedItems.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when a finished row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view brings its holder as its tag, so the view lookups run once per inflated
        // row.
        DownloadingViewHolder holder = null;
        if (convertView == null) {
            holder = new DownloadingViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_music_downselect_fragment_item, null);
            holder.indexView = (TextView) convertView.findViewById(R.id.index);
            holder.nameView = (TextView) convertView.findViewById(R.id.musicText);
            holder.checkView = (ImageView) convertView.findViewById(R.id.checkImageView);
            holder.statusView = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (DownloadingViewHolder) convertView.getTag();
        }

        // A position past the end of items leaves model null and key empty, and the flag handling
        // is skipped.
        MusicFileModel model = null;
        String key = "";
        if (items.size() > position) {
            model = items.get(position);
        }

        if (model != null) {
            holder.nameView.setText(model.getName());
            // Shows a 1-based number; position 0 shows "1".
            holder.indexView.setText(position + 1 + "");
            key = model.getUrl();
        }

        if (key != null && !key.equals("")) {
            // The containsKey check keeps the Boolean unboxing below from reading a missing entry.
            if (editStates.containsKey(key)) {
                boolean editing = editStates.get(key);
                if (!editing) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.checkView.setVisibility(View.GONE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                    holder.checkView.setVisibility(View.VISIBLE);
                }
            }

            if (editStates.containsKey(key)) {
                boolean checked = checkedStates.get(key);
                if (!checked) {
                    holder.checkView.setBackgroundResource(R.drawable.checkbox_unblue);
                    // Any row drawn unchecked drops its model from the selection, and List.remove
                    // matches it by equals.
                    this.selectedItems.remove(model);
                } else {
                    holder.checkView.setBackgroundResource(R.drawable.checkbox_blue);
                    // The contains check keeps a rebound row from adding its model twice.
                    if (!this.selectedItems.contains(model)) {
                        this.selectedItems.add(model);
                    }
                }
            }
        }

        // The status text follows progress: -1 shows "等待", 0 hides the text, and any other value
        // shows a percentage such as "42%". A finished row leaves the list after this layout pass.
        if (model != null) {
            // Reads the progress from the bound model, not from any earlier row.
            progress = model.getProgress();
            if (progress == 100) {
                final String url = model.getUrl();
                // Posting to the parent's queue runs the removal after this getView call returns,
                // so items does not shrink while the list is still asking for rows. In this branch
                // the status view keeps whatever the edit-flag code set for it.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        removeItem(url);
                        removeSelected(url);
                    }
                });
            } else if (progress == -1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("等待");
            } else if (progress == 0) {
                // With progress 0, nothing has arrived yet, so the row shows no status text at
                // all.
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
                // Any other value is printed as it is; -5 would show "-5%".
                holder.statusView.setText(progress + "%");
            }

        }

        return convertView;
    }
}
