/*
 * Binds each MusicFileModel row of a song list: its 1-based number, its name, a download-state
 * indicator taken from the item's progress, and a playing style for the row whose sid matches
 * playingSid. Clicks on the download icon go to an ItemClickListener set from outside, with the
 * row's position and item.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.proguard.BaseListAdapter;
import com.drabedex.sleepmusic.proguard.ItemClickListener;
import com.drabedex.sleepmusic.proguard.ItemViewHolder;
import com.drabedex.sleepmusic.view.MarqueeText;

import java.util.List;

public class MusicListAdapter extends BaseListAdapter<MusicFileModel> {
    ItemClickListener listener;

    /**
     * Sid of the row drawn as playing; with the empty default no row is highlighted, and a change
     * shows only when rows are bound again.
     */
    private String playingSid = "";
    public MusicListAdapter(Context context, List<MusicFileModel> list, int... layoutIds) {
        super(context, list, layoutIds);

    }

    @Override
    public int getLayoutIndex(int position, MusicFileModel item) {
        return super.getLayoutIndex(position, item);
    }

    @Override
    protected void convert(ItemViewHolder holder, final int position, final MusicFileModel item) {
        super.convert(holder, position, item);
        // Row numbers are 1-based, so position 0 shows "1".
        holder.setText(R.id.playingText, String.valueOf(position+1));
        TextView name = (TextView) holder.getView(R.id.name);
        name.setText(item.getName());
        MarqueeText playingName = (MarqueeText) holder.getView(R.id.playingName);
        ImageView playingIcon = (ImageView) holder.getView(R.id.playingIcon);
        ImageView download = (ImageView) holder.getView(R.id.play_bar_layout);
        ImageView complete = (ImageView) holder.getView(R.id.download_bar_done);
        TextView progressText = (TextView) holder.getView(R.id.download_bar_loading);
        progressText.getPaint().setFakeBoldText(true);
        // Every branch sets all three indicator views because row views are reused. Progress 100
        // shows the done icon, -1 shows the text 等待 (waiting), 0 shows the download icon, and any
        // other value, such as 42, shows "42%".
        int progress = item.getProgress();
        if (progress == 100) {
            progressText.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            complete.setVisibility(View.VISIBLE);
        } else if (progress == -1) {
            download.setVisibility(View.GONE);
            complete.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("等待");
        } else if (progress == 0) {
            progressText.setVisibility(View.GONE);
            complete.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);

        } else {
            download.setVisibility(View.GONE);
            complete.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(progress + "%");
        }

        // The playing row swaps the plain name for a MarqueeText copy and shows the playing icon;
        // every other row restores the plain name.
        if(!playingSid.equals("")&&playingSid.equals(item.getSid())){
            playingIcon.setVisibility(View.VISIBLE);
            playingIcon.setImageResource(R.drawable.playing_music);
            playingName.setVisibility(View.VISIBLE);
            playingName.setText(item.getName());
            name.setVisibility(View.GONE);
        }else{
            playingIcon.setVisibility(View.GONE);
            playingName.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on each bind, so the captured position and item always belong
        // to the row now shown; nothing happens while no listener is set.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, item);
                }

            }
        });
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setPlayingSid(String playingSid) {
        this.playingSid = playingSid;
    }
}
