/*
 * Supplies the rows of a list of finished downloads, showing each track's number, name and
 * duration, or a checkbox in its place while the row is in edit mode. Per-row edit and check flags
 * live in two maps keyed by track URL. The hosting fragment writes these maps and calls
 * notifyDataSetChanged, and getView reads them to choose the visible view and the checkbox image.
 * getView also brings selectedItems in line with the checked flags, so the selection changes only
 * when a row is bound.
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

public class DownloadedAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so the fragment's in-place reloads change what this
     * adapter shows without a new adapter.
     */
    public List<MusicFileModel> items;
    public List<MusicFileModel> selectedItems;
    /**
     * Maps a URL to its edit flag; true shows the checkbox and hides the duration. A row whose URL
     * has no entry keeps whatever visibility its recycled view last had.
     */
    public HashMap<String, Boolean> editStates;
    /**
     * Maps a URL to its checked flag, which the fragment's item click listener toggles. Two items
     * with the same URL share one flag.
     */
    public HashMap<String, Boolean> checkedStates;
    Transformation transformation = new RoundedTransformBuilder().setRadius(8.0F)
            .setOval(false).build();
    private Context context;

    /**
     * Seeds both maps with false for every item present now; an item added to the shared list
     * later has no entries until some other code puts them.
     */
    public DownloadedAdapter(Context context, List<MusicFileModel> items) {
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
        // Uses the position as the id, so an id names a slot in the list, not a track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view brings its holder as its tag, so findViewById runs once per inflated
        // row.
        DownloadedViewHolder holder = null;
        if (convertView == null) {
            holder = new DownloadedViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_music_downselect_fragment_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.musicText);
            holder.checkView = (ImageView) convertView.findViewById(R.id.checkImageView);
            holder.statusView = (TextView) convertView.findViewById(R.id.time);
            holder.indexView = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (DownloadedViewHolder) convertView.getTag();
        }

        // A position past the end of items leaves model null and key empty, so all the flag
        // handling below is skipped.
        MusicFileModel model = null;
        String key = "";
        if (items.size() > position) {
            model = items.get(position);
        }
        if (model != null) {
            holder.nameView.setText(model.getName());
            // Shows a 1-based number; position 0 shows "1".
            holder.indexView.setText(position + 1 + "");
            holder.statusView.setText(model.getCount_time());
            key = model.getUrl();
        }

        if (key != null) {
            if (!key.equals("")) {
                // The containsKey check keeps the Boolean unboxing below from reading a missing
                // entry.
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

                if (checkedStates.containsKey(key)) {
                    boolean checked = checkedStates.get(key);
                    if (!checked) {
                        holder.checkView.setBackgroundResource(R.drawable.checkbox_unblue);
                        // Any row drawn unchecked drops its model from the selection, and
                        // List.remove matches it by equals.
                        this.selectedItems.remove(model);
                    } else {
                        holder.checkView.setBackgroundResource(R.drawable.checkbox_blue);
                        // The contains check keeps a row that is bound again from adding its model
                        // a second time.
                        if (!this.selectedItems.contains(model)) {
                            this.selectedItems.add(model);
                        }
                    }
                }
            }
        }
        return convertView;
    }
}
