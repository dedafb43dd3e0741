/*
 * Fills one reusable list of MusicFileModel for a category. The local category lists finished
 * downloads; any other category turns its catalog entries into models merged with local download
 * state looked up by sid.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.content.Context;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;

import java.util.ArrayList;
import java.util.List;

public class MusicListLoader {

    Context context;
    /**
     * getMusicList returns this same instance, so each loadMusicList call changes what earlier
     * callers hold.
     */
    List<MusicFileModel> musicList = new ArrayList<>();;

    public MusicListLoader(Context context) {

        this.context = context;

    }

    public List<MusicFileModel> getMusicList() {
        return musicList;
    }

    public void loadMusicList(String catName) {
        if (musicList != null && musicList.size() > 0)
            musicList.clear();

        // 本地儿歌 is the local category; it asks for stored files with progress 100, newest
        // updateTime first.
        if (catName.equals("本地儿歌")) {
            List<MusicFileModel> musicFileModels = MusicDataFacade.listFileModels(context, "  progress = " + 100 + " ", " updateTime desc ");
            if (musicFileModels != null && musicFileModels.size() > 0) {
                musicList.addAll(musicFileModels);
            }
        } else {
            if (catName == null || catName.equals(""))
                return;
            List<MusicSingCatContentsBean> lists = MusicDataFacade.querySingCatContents(context, catName);
            if (lists != null && lists.size() > 0) {
                for (MusicSingCatContentsBean entity : lists
                        ) {
                    MusicFileModel model = new MusicFileModel();
                    model.setUrl(entity.getPlayurl());
                    model.setName(entity.getTitle());
                    model.setSid(entity.getSid());
                    // conid and catid arrive as strings; a non-numeric value makes parseInt throw
                    // NumberFormatException and stops the loop part way.
                    model.setConid(Integer.parseInt(entity.getConid()));
                    model.setCatid(Integer.parseInt(entity.getCatid()));
                    List<MusicFileModel> list = MusicDataFacade.queryFileModelsBySid(context, entity.getSid());
                    // Only the first local record for the sid is used; with none, progress 0 and
                    // an empty local name make MusicListAdapter show its download icon.
                    if (list != null && list.size() > 0) {
                        model.setProgress(list.get(0).getProgress());
                        model.setLocalname(list.get(0).getLocalname());
                    } else {
                        model.setProgress(0);
                        model.setLocalname("");
                    }
                    musicList.add(model);
                }

            }


        }

    }

}
