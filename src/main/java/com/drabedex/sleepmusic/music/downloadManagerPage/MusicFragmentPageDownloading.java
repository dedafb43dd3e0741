/*
 * Shows downloads whose progress is below 100, oldest update first, in a ListView backed by
 * DownloadingAdapter, and keeps the rows current from EventBus events. It registers with the bus
 * in onActivityCreated before building the list, and unregisters in onDestroy. Events tagged 2
 * carry a message. One message opens a dialog about downloading over mobile data, and its OK
 * button resends the download intent for the matching entry. The other copies status and progress
 * onto the matching entry, writes into its row when that row is on screen, and removes a finished
 * entry through the adapter.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicFileModelEvent;
import com.drabedex.sleepmusic.internal.util.LogUtil;
import com.drabedex.sleepmusic.music.download.DownServiceMP3;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragmentPageDownloading extends Fragment {


    /**
     * Built over musicList, so its removeItem shortens musicList too.
     */
    DownloadingAdapter adapter;

    /**
     * The same instance as adapter.items; loadList clears and refills it in place.
     */
    List<MusicFileModel> musicList;
    ListView listView;

    View rootView;
    Context context;


    /**
     * Compares an adapter position with the first and last visible positions; with first 3 and
     * last 9, positions 3 to 9 have child views.
     */
    private boolean isPositionVisible(int pos) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = listView.getLastVisiblePosition();
        return pos >= firstListItemPosition && pos <= lastListItemPosition;
    }

    /**
     * Child views are counted from the first visible row, so position 5 with first visible 3 maps
     * to child 2. Callers check isPositionVisible first, because getChildAt returns null outside
     * the visible range.
     */
    private DownloadingViewHolder getViewHolder(int pos) {
        final View convertView = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        return (DownloadingViewHolder) convertView.getTag();
    }


    /*负责填充listView的模型数据*/
    void initViews() {
        //初始化一些界面
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Creates the list before loadList fills it, and the adapter then shares this same
        // instance.
        musicList = new ArrayList<>();
        loadList();
        // Created after loading, so the constructor seeds flags for every loaded row.
        adapter = new DownloadingAdapter(context, musicList);
        listView.setAdapter(adapter);
        //添加item的监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long
                    id) {
                View checkView = view.findViewById(R.id.checkImageView);
                // The checkbox shows only for a row whose edit flag is true, so its visibility
                // tells whether the tap selects.
                if (checkView.getVisibility() == View.VISIBLE) {
                    System.out.println("选择");
                    try {
                        // A URL with no flag makes the unboxing throw, and the catch stores false
                        // for it.
                        boolean checked = adapter.checkedStates.get(adapter.items.get(position).getUrl());
                        if (checked) {
                            adapter.checkedStates.put(adapter.items.get(position).getUrl(), false);
                        } else {
                            adapter.checkedStates.put(adapter.items.get(position).getUrl(), true);
                        }
                    } catch (Exception e) {
                        adapter.checkedStates.put(adapter.items.get(position).getUrl(), false);
                    }
                    // Redrawing rebinds the rows, and that is what updates the adapter's
                    // selectedItems.
                    adapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode a tap only prints a line and starts nothing.
                    System.out.println("播放");
                }

            }
        });


    }

    /**
     * Loads records with progress below 100, oldest update first, and keeps the same list
     * instance.
     */
    void loadList() {
        musicList.clear();
        List<MusicFileModel> list = MusicDataFacade.listFileModels(getActivity(), "  progress < 100 ", " updateTime asc ");
        for (MusicFileModel model : list) {
            musicList.add(model);
        }
    }

    public DownloadingAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Events arrive on the main thread, so none can be handled between this registration and
        // initViews, which runs in the same call.
        EventBus.getDefault().register(MusicFragmentPageDownloading.this);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.local_collect_fragment_page, null);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registration took place, for example when onActivityCreated never
        // ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDownProgress(MusicFileModelEvent event) {
        // The tag must parse as an integer, and only type 2 is handled.
        int type = Integer.parseInt(event.getTag());
        if (type == 2) {
            String message = event.getMsg();
            if (message != null && !TextUtils.isEmpty(message)) {
                MusicFileModel model = event.getFileModel();
                if (model != null) {
                    Log.w("======showDownProgress=", "" + model.getProgress());
                    if (message.equals("ACTION_ALERT_SHOW")) {
                        // Kept final so the OK listener can find the entry after this method
                        // returns.
                        final String url = model.getUrl();

                        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Alert_Dialog_Style)
                                .create();
                        dialog.show();
                        // The custom layout is set on the window after show(), once the dialog has
                        // built its own content, so the custom layout is the one that stays.
                        dialog.getWindow().setContentView(R.layout.alert_dialog);
                        TextView alertText = (TextView) dialog.getWindow().findViewById(R.id.alert_text);
                        alertText.setText("是否开启2G/3G/4G网络下载");
                        View ok = dialog.getWindow().findViewById(R.id.ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MusicStorage.resetDownloadFlag(getActivity());
                                try {
                                    int size = musicList.size();
                                    // Reads the size once and resends the download for each entry
                                    // with the matching URL, passing its index, URL and model.
                                    for (int i = 0; i < size; i++) {
                                        MusicFileModel fileModel = musicList.get(i);
                                        if (fileModel.getUrl().equals(url)) {
                                            DownServiceMP3.sendDownloadIntent(getActivity(), i, fileModel.getUrl(), fileModel);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Dismisses the dialog after the resend loop, including when the
                                // loop throws.
                                dialog.dismiss();
                            }
                        });
                        View cancelButton = dialog.getWindow().findViewById(R.id.cancle);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } else if (message.equals("ACTION_DOWNLOAD_BROAD_CAST")) {
                        // The size is read on each pass, as case 6 removes the finished entry.
                        for (int i = 0; i < musicList.size(); i++) {
                            try {
                                // The event brings its own model; its fields are copied onto the
                                // list entry with the same URL, so the adapter shows them on the
                                // next bind.
                                MusicFileModel fileModel = musicList.get(i);
                                if (model.getUrl().equals(fileModel.getUrl())) {
                                    switch (model.getStatus()) {
                                        case MusicFileModel.STATUS_CONNECTING:
                                            fileModel.setStatus(MusicFileModel.STATUS_CONNECTING);
                                            break;
                                        case MusicFileModel.STATUS_DOWNLOADING:
                                            fileModel.setStatus(MusicFileModel.STATUS_DOWNLOADING);
                                            LogUtil.log("==========" + model.getProgress());

                                            fileModel.setProgress(model.getProgress());
                                            fileModel.setDownloadPerSize(model.getDownloadPerSize());
                                            // Writes only into a row on screen; an off-screen row
                                            // shows the new progress from its model when getView
                                            // next binds it.
                                            if (isPositionVisible(i)) {
                                                final DownloadingViewHolder holder = getViewHolder(i);
                                                holder.statusView.setVisibility(View.GONE);
                                                holder.statusView.setVisibility(View.VISIBLE);
                                                holder.statusView.setText(fileModel.getProgress() + "%");
                                                LogUtil.log("=========21=" + model.getProgress());
                                            }
                                            break;
                                        // Only the status is recorded; the row's text is left as
                                        // it was.
                                        case MusicFileModel.STATUS_PAUSED:
                                            fileModel.setStatus(MusicFileModel.STATUS_PAUSED);
                                            if (isPositionVisible(i)) {
                                                getViewHolder(i);
                                            }
                                            break;
                                        // Clears the per-size text, shows the fixed error text in
                                        // a visible row, sets progress to 0 and deletes the record
                                        // through the facade. The entry stays in musicList, so
                                        // when getView next binds it, progress 0 hides its status
                                        // text.
                                        case MusicFileModel.STATUS_DOWNLOAD_ERROR:
                                            fileModel.setStatus(MusicFileModel.STATUS_DOWNLOAD_ERROR);
                                            fileModel.setDownloadPerSize("");
                                            if (isPositionVisible(i)) {
                                                final DownloadingViewHolder holder = getViewHolder(i);
                                                holder.checkView.setVisibility(View.GONE);
                                                holder.statusView.setVisibility(View.VISIBLE);
                                                holder.statusView.setText("错误");
                                            }
                                            fileModel.setProgress(0);

                                            MusicDataFacade.deleteFileModel(context, fileModel.getUrl());
                                            break;
                                        // Copies the final progress and size from the event's
                                        // model before the entry is removed.
                                        case MusicFileModel.STATUS_COMPLETE:
                                            fileModel.setStatus(MusicFileModel.STATUS_COMPLETE);
                                            fileModel.setProgress(model.getProgress());
                                            fileModel.setDownloadPerSize(model.getDownloadPerSize());


                                            if (isPositionVisible(i)) {
                                                final DownloadingViewHolder holder = getViewHolder(i);
                                                holder.checkView.setVisibility(View.GONE);
                                                holder.statusView.setVisibility(View.VISIBLE);
                                                holder.statusView.setText("已下载");
                                            }
                                            // A finished item is removed from the shared list,
                                            // whether or not its row is visible.
                                            adapter.removeItem(fileModel.getUrl());
                                            adapter.removeSelected(fileModel.getUrl());
                                            // a finished entry then ends with status 4, as in case 4
                                            fileModel.setStatus(MusicFileModel.STATUS_PAUSED);
                                            if (isPositionVisible(i)) {
                                                getViewHolder(i);
                                            }
                                            break;
                                        // Any other status is ignored.
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
