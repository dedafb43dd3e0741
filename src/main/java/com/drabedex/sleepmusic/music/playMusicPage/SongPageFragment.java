/*
 * Shows one page of up to three song-list covers with titles and a selection indicator, built from
 * a MusicSongListEntity passed in the arguments. onCreateView inflates the layout;
 * onActivityCreated then finds the views, binds data from the arguments and from the hosting
 * MusicActivity, and attaches click handlers, in that order because later steps use the views
 * found first. A cover tap broadcasts action.song_catid with the chosen list's id, name, slot code
 * and this page's number. updateIndicator and hideAllIndicators move the indicator on an existing
 * page without rebuilding it.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicSongListEntity;
import com.drabedex.sleepmusic.response.MusicSongMenu;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SongPageFragment extends Fragment {
    Context context;
    View rootView;
    /**
     * Starts empty and is replaced only when the arguments hold a non-empty file list.
     */
    List<MusicSongMenu> menuList = new ArrayList<>();
    /**
     * This page's number from the arguments, sent with every cover tap.
     */
    int benPage = 1;
    /**
     * Copied from MusicActivity.currentPage in bindData; the indicator is set only when it equals
     * benPage.
     */
    int currentPage = 1;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView cover1;
    private ImageView cover2;
    private ImageView cover3;
    private TextView title1;
    private TextView title2;
    private TextView title3;

    /**
     * Slot code of the selected cover: 1 for the first, 2 for the second, 0 for the third. It
     * starts at 2, and bindData overwrites it from the activity.
     */
    int imageviewPosition = 2;
    /**
     * These keep the last chosen list, so a tap on a cover with no list behind it resends these
     * values.
     */
    String selectedCatId = "";
    String selectedCatName = "";

    private void bindClickListeners() {
        // Each handler reads menuList at tap time, so it sees whatever list the field holds then.
        cover1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list sends the previously selected id and name, as the other covers do.
                if (menuList.size() > 0) {
                    selectedCatId = menuList.get(0).getCatid();
                    selectedCatName = menuList.get(0).getCatname();
                }
                imageviewPosition = 1;
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.sleepmusic");
                intent.setAction("action.song_catid");
                intent.putExtra("catid", selectedCatId);
                intent.putExtra("catid_song_name", selectedCatName);
                // Set from the tapped slot before sending, so the field also tracks the last
                // tapped cover.
                intent.putExtra("imageview_position", imageviewPosition);
                intent.putExtra("music_currentpage", benPage);
                context.sendBroadcast(intent);

            }
        });
        cover2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least two entries; otherwise the previous id and name are sent with
                // slot code 2.
                if (menuList.size() > 1) {
                    selectedCatId = menuList.get(1).getCatid();
                    selectedCatName = menuList.get(1).getCatname();
                }
                imageviewPosition = 2;
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.sleepmusic");
                intent.setAction("action.song_catid");
                intent.putExtra("catid", selectedCatId);
                intent.putExtra("catid_song_name", selectedCatName);
                intent.putExtra("imageview_position", imageviewPosition);
                intent.putExtra("music_currentpage", benPage);
                context.sendBroadcast(intent);
            }
        });
        cover3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuList.size() > 2) {
                    selectedCatId = menuList.get(2).getCatid();
                    selectedCatName = menuList.get(2).getCatname();
                }
                // The third cover uses slot code 0, not 3; bindData and updateIndicator both map 0
                // to indicator3.
                imageviewPosition = 0;
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.sleepmusic");
                intent.setAction("action.song_catid");
                intent.putExtra("catid", selectedCatId);
                intent.putExtra("catid_song_name", selectedCatName);
                intent.putExtra("imageview_position", imageviewPosition);
                // benPage, not currentPage, so the receiver learns which page was tapped.
                intent.putExtra("music_currentpage", benPage);
                context.sendBroadcast(intent);
            }
        });
    }

    private void bindData() {
        Bundle bundle = getArguments();
        MusicSongListEntity musicSongListEntity = (MusicSongListEntity) bundle.getSerializable("musicSongListEntity");
        // A null entity or an empty file list leaves menuList as it was.
        if (musicSongListEntity != null && musicSongListEntity.getFilelist().size() > 0) {
            menuList = musicSongListEntity.getFilelist();
        }
        // Defaults to 0 when the key is absent.
        benPage = bundle.getInt("benpage");
        // The selection is the player's current one, so a page built later shows it too.
        currentPage = ((MusicActivity) getActivity()).currentPage;
        imageviewPosition = ((MusicActivity) getActivity()).imagePosition;
        // Indicators are set only on the selected page. Other pages keep the visibility from the
        // layout.
        if (benPage == currentPage) {
            // Here any value other than 0 or 1, including 2, shows the middle indicator, whereas
            // updateIndicator sends unknown values to the third.
            if (imageviewPosition == 0) {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.VISIBLE);
            } else if (imageviewPosition == 1) {
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            } else {
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.GONE);
            }
        }
        // Layout by list size: three entries fill all covers, two hide cover3, one hides cover2
        // and cover3, and zero or more than three changes nothing, leaving the layout's images.
        if (menuList.size() == 3) {
            // Only the first entry may lack a picture: it then shows the local default image with
            // a fixed local title, while entries 1 and 2 are always loaded through Picasso.
            if (menuList.get(0).getCatpic() != null) {
                // Picasso shows default_song_pic while loading and on failure, so a broken link
                // still leaves an image.
                Picasso.with(context).load(menuList.get(0).getCatpic()).placeholder(R.drawable.default_song_pic).error(R.drawable.default_song_pic).into(cover1);
                title1.setText(menuList.get(0).getCatname());
            } else {
                cover1.setImageResource(R.drawable.default_music);
                title1.setText("本地儿歌");
            }
            Picasso.with(context).load(menuList.get(1).getCatpic()).placeholder(R.drawable.default_song_pic).error(R.drawable.default_song_pic).into(cover2);
            title2.setText(menuList.get(1).getCatname());
            Picasso.with(context).load(menuList.get(2).getCatpic()).placeholder(R.drawable.default_song_pic).error(R.drawable.default_song_pic).into(cover3);
            title3.setText(menuList.get(2).getCatname());
        } else if (menuList.size() == 2) {
            if (menuList.get(0).getCatpic() != null) {
                Picasso.with(context).load(menuList.get(0).getCatpic()).placeholder(R.drawable.default_song_pic).error(R.drawable.default_song_pic).into(cover1);
                title1.setText(menuList.get(0).getCatname());
            } else {
                cover1.setImageResource(R.drawable.default_music);
                title1.setText("本地儿歌");
            }
            Picasso.with(context).load(menuList.get(1).getCatpic()).placeholder(R.drawable.default_song_pic).error(R.drawable.default_song_pic).into(cover2);
            title2.setText(menuList.get(1).getCatname());
            // Hidden rather than cleared; a GONE view receives no taps, so its click handler never
            // fires.
            cover3.setVisibility(View.GONE);
        } else if (menuList.size() == 1) {
            if (menuList.get(0).getCatpic() != null) {
                Picasso.with(context).load(menuList.get(0).getCatpic()).placeholder(R.drawable.default_song_pic).error(R.drawable.default_song_pic).into(cover1);
                title1.setText(menuList.get(0).getCatname());
            } else {
                cover1.setImageResource(R.drawable.default_music);
                title1.setText("本地儿歌");
            }
            cover2.setVisibility(View.GONE);
            cover3.setVisibility(View.GONE);
        }
    }

    private void findViews() {

        cover1 = (ImageView) rootView.findViewById(R.id.img_cover1);
        cover2 = (ImageView) rootView.findViewById(R.id.img_cover2);
        cover3 = (ImageView) rootView.findViewById(R.id.img_cover3);

        indicator1 = (ImageView) rootView.findViewById(R.id.indicator1);
        indicator2 = (ImageView) rootView.findViewById(R.id.indicator2);
        indicator3 = (ImageView) rootView.findViewById(R.id.indicator3);

        title1 = (TextView) rootView.findViewById(R.id.title1);
        title2 = (TextView) rootView.findViewById(R.id.title2);
        title3 = (TextView) rootView.findViewById(R.id.title3);
    }

    /**
     * Works before findViews has run: missing indicators are looked up from rootView, and any
     * still null, or all of them when no view exists yet, are skipped.
     */
    public void hideAllIndicators() {
        if (rootView != null) {
            if (indicator1 == null) {
                indicator1 = (ImageView) rootView.findViewById(R.id.indicator1);
            }
            if (indicator2 == null) {
                indicator2 = (ImageView) rootView.findViewById(R.id.indicator2);
            }
            if (indicator3 == null) {
                indicator3 = (ImageView) rootView.findViewById(R.id.indicator3);
            }
        }
        if (indicator1 != null) {
            indicator1.setVisibility(View.GONE);
        }
        if (indicator2 != null) {
            indicator2.setVisibility(View.GONE);
        }
        if (indicator3 != null) {
            indicator3.setVisibility(View.GONE);
        }

    }

    /**
     * The parameter hides the field and takes the same slot codes. Mapping: 1 shows indicator1, 2
     * shows indicator2, any other value, such as 0 for the third cover, shows indicator3.
     */
    public void updateIndicator(int imageviewPosition) {
        // Unlike hideAllIndicators, nothing changes while rootView is null, even if indicator
        // fields are set.
        if (rootView != null) {
            if (indicator1 == null) {
                indicator1 = (ImageView) rootView.findViewById(R.id.indicator1);
            }
            if (indicator2 == null) {
                indicator2 = (ImageView) rootView.findViewById(R.id.indicator2);
            }
            if (indicator3 == null) {
                indicator3 = (ImageView) rootView.findViewById(R.id.indicator3);
            }
            // For example, updateIndicator(0) and updateIndicator(3) both reach the final branch
            // and show indicator3.
            if (imageviewPosition == 1) {
                if (indicator1 != null) {
                    indicator1.setVisibility(View.VISIBLE);
                }
                if (indicator2 != null) {
                    indicator2.setVisibility(View.GONE);
                }
                if (indicator3 != null) {
                    indicator3.setVisibility(View.GONE);
                }
            } else if (imageviewPosition == 2) {
                if (indicator1 != null) {
                    indicator1.setVisibility(View.GONE);
                }
                if (indicator2 != null) {
                    indicator2.setVisibility(View.VISIBLE);
                }
                if (indicator3 != null) {
                    indicator3.setVisibility(View.GONE);
                }
            } else {
                if (indicator1 != null) {
                    indicator1.setVisibility(View.GONE);
                }
                if (indicator2 != null) {
                    indicator2.setVisibility(View.GONE);
                }
                if (indicator3 != null) {
                    indicator3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        findViews();
        // bindData casts getActivity() to MusicActivity, so the fragment must be hosted by one.
        bindData();
        bindClickListeners();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // Inflated without a parent, so container's layout parameters are not applied to the root;
        // the fragment's container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_song_page, null);
        return rootView;
    }
}
