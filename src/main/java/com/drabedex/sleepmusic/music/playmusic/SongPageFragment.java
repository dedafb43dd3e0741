/*
 * Shows one page of up to three category covers with titles, taken from a MusicSongListEntity in
 * the fragment arguments, and marks the selected slot with an indicator image. onCreateView
 * inflates the layout. onActivityCreated then finds the views, fills them from the arguments and
 * binds the clicks, in that order, because both later steps use the views. The indicator from the
 * arguments is shown only when this page's number equals the page number that holds the selection.
 * Tapping a cover broadcasts action.songcatid with that category's id and name, a slot code and
 * this page's number. The host can later move the mark with showIndicator or clear it with
 * hideIndicators.
 */
package com.drabedex.sleepmusic.music.playmusic;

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
    /**
     * Starts empty and is replaced only when the arguments carry a non-empty list; slots 0 to 2
     * feed the first to third covers.
     */
    List<MusicSongMenu> menuList = new ArrayList<>();
    private ImageView firstCover;
    private ImageView secondCover;
    private ImageView thirdCover;
    private ImageView secondIndicator;
    private ImageView firstIndicator;
    private ImageView thirdIndicator;
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;
    View rootView;
    Context context;
    /**
     * This page's number, from "benpage"; it is also sent as music_currentpage on every tap.
     */
    int benPage = 1;
    /**
     * The number of the page that holds the selected category, from "currentpage".
     */
    int currentPage = 1;
    /**
     * Slot code: in loadCategories 0 marks firstIndicator, 1 marks secondIndicator and any other
     * value marks thirdIndicator; taps set it to 1, 2 or 0 for the first, second or third cover.
     */
    int imageviewPosition = 2;
    /**
     * The last category sent by a tap; the second and third covers send it again unchanged when
     * the list is too short for them.
     */
    String catId = "";
    String catName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // With a null parent, the layout root's own layout_ attributes are not applied.
        rootView = inflater.inflate(R.layout.fragment_song, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        findViews();
        // Must run after findViews, because it sets visibility and images on the views that
        // findViews looked up.
        loadCategories();
        bindClickListeners();
    }

    private void findViews() {
        firstCover = (ImageView) rootView.findViewById(R.id.firstCoverImageView);
        secondCover = (ImageView) rootView.findViewById(R.id.secondCoverImageView);
        thirdCover = (ImageView) rootView.findViewById(R.id.thirdCoverImageView);

        secondIndicator = (ImageView) rootView.findViewById(R.id.secondImagView);
        thirdIndicator = (ImageView) rootView.findViewById(R.id.thirdImagView);
        firstIndicator = (ImageView) rootView.findViewById(R.id.firstImagView);

        firstTitle = (TextView) rootView.findViewById(R.id.firstTextView);
        secondTitle = (TextView) rootView.findViewById(R.id.secondTextView);
        thirdTitle = (TextView) rootView.findViewById(R.id.thirdTextView);
    }

    /**
     * The views are looked up here if they are still null, so the host can call this once the view
     * exists, even before onActivityCreated has run.
     */
    public void hideIndicators() {
        if (rootView != null) {
            if (secondIndicator == null) {
                secondIndicator = (ImageView) rootView.findViewById(R.id.secondImagView);
            }
            if (thirdIndicator == null) {
                thirdIndicator = (ImageView) rootView.findViewById(R.id.thirdImagView);
            }
            if (firstIndicator == null) {
                firstIndicator = (ImageView) rootView.findViewById(R.id.firstImagView);
            }
        }
        if (secondIndicator != null) {
            secondIndicator.setVisibility(View.GONE);
        }

        if (thirdIndicator != null) {
            thirdIndicator.setVisibility(View.GONE);
        }

        if (firstIndicator != null) {
            firstIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Index 1 shows secondIndicator and 2 shows thirdIndicator; any other value, 0 included, shows
     * firstIndicator, whereas loadCategories sends values above 2 to thirdIndicator. Nothing
     * changes while rootView is null.
     */
    public void showIndicator(int index) {
        if (rootView != null) {
            if (secondIndicator == null) {
                secondIndicator = (ImageView) rootView.findViewById(R.id.secondImagView);
            }
            if (thirdIndicator == null) {
                thirdIndicator = (ImageView) rootView.findViewById(R.id.thirdImagView);
            }
            if (firstIndicator == null) {
                firstIndicator = (ImageView) rootView.findViewById(R.id.firstImagView);
            }
            if (index == 1) {
                if (secondIndicator != null) {
                    secondIndicator.setVisibility(View.VISIBLE);
                }
                if (thirdIndicator != null) {
                    thirdIndicator.setVisibility(View.GONE);
                }
                if (firstIndicator != null) {
                    firstIndicator.setVisibility(View.GONE);
                }
            } else if (index == 2) {
                if (secondIndicator != null) {
                    secondIndicator.setVisibility(View.GONE);
                }
                if (thirdIndicator != null) {
                    thirdIndicator.setVisibility(View.VISIBLE);
                }
                if (firstIndicator != null) {
                    firstIndicator.setVisibility(View.GONE);
                }

            } else {
                if (secondIndicator != null) {
                    secondIndicator.setVisibility(View.GONE);
                }
                if (thirdIndicator != null) {
                    thirdIndicator.setVisibility(View.GONE);
                }
                if (firstIndicator != null) {
                    firstIndicator.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void loadCategories() {
        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key, so without "benpage" and "currentpage" both are 0,
        // they match, and an indicator is shown.
        MusicSongListEntity musicSongListEntity = (MusicSongListEntity) bundle.getSerializable("musicSongListEntity");
        if (musicSongListEntity != null && musicSongListEntity.getFilelist().size() > 0) {
            menuList = musicSongListEntity.getFilelist();
        }
        benPage = bundle.getInt("benpage");
        currentPage = bundle.getInt("currentpage");
        imageviewPosition = bundle.getInt("imageview_position");
        // Only the page that holds the selection shows a mark; every other page keeps its
        // indicators as the layout has them.
        if (benPage==currentPage){
            if (imageviewPosition==0) {
                secondIndicator.setVisibility(View.GONE);
                thirdIndicator.setVisibility(View.GONE);
                firstIndicator.setVisibility(View.VISIBLE);
            } else if(imageviewPosition==1) {
                secondIndicator.setVisibility(View.VISIBLE);
                thirdIndicator.setVisibility(View.GONE);
                firstIndicator.setVisibility(View.GONE);
            }else {
                secondIndicator.setVisibility(View.GONE);
                thirdIndicator.setVisibility(View.VISIBLE);
                firstIndicator.setVisibility(View.GONE);
            }
        }
        // Only lists of one to three items are drawn; an empty list or one with more than three
        // items leaves every cover and title as laid out.
        if (menuList.size() == 3) {
            // Only the first slot has a fallback: an item with no picture shows the bundled
            // local-song image and a fixed title. Picasso shows the placeholder while loading and
            // the same image if the load fails.
            if (menuList.get(0).getCatpic() != null) {
                Picasso.with(context)
                        .load(menuList.get(0).getCatpic())
                        .placeholder(R.mipmap.dandan)
                        .error(R.mipmap.dandan)
                        .into(firstCover);
                firstTitle.setText(menuList.get(0).getCatname());
            } else {
                firstCover.setImageResource(R.mipmap.localchildrensong);
                firstTitle.setText("本地儿歌");
            }


            Picasso.with(context)
                    .load(menuList.get(1).getCatpic())
                    .placeholder(R.mipmap.dandan)
                    .error(R.mipmap.dandan)
                    .into(secondCover);
            secondTitle.setText(menuList.get(1).getCatname());
            Picasso.with(context)
                    .load(menuList.get(2).getCatpic())
                    .placeholder(R.mipmap.dandan)
                    .error(R.mipmap.dandan)
                    .into(thirdCover);
            thirdTitle.setText(menuList.get(2).getCatname());
        } else if (menuList.size() == 2) {
            if (menuList.get(0).getCatpic() != null) {
                Picasso.with(context)
                        .load(menuList.get(0).getCatpic())
                        .placeholder(R.mipmap.dandan)
                        .error(R.mipmap.dandan)
                        .into(firstCover);
                firstTitle.setText(menuList.get(0).getCatname());
            } else {
                firstCover.setImageResource(R.mipmap.localchildrensong);
                firstTitle.setText("本地儿歌");
            }
            Picasso.with(context)
                    .load(menuList.get(1).getCatpic())
                    .placeholder(R.mipmap.dandan)
                    .error(R.mipmap.dandan)
                    .into(secondCover);
            secondTitle.setText(menuList.get(1).getCatname());
            // With two items the third cover is removed from the layout, so it cannot be tapped.
            thirdCover.setVisibility(View.GONE);
        } else if (menuList.size() == 1) {
            if (menuList.get(0).getCatpic() != null) {
                Picasso.with(context)
                        .load(menuList.get(0).getCatpic())
                        .placeholder(R.mipmap.dandan)
                        .error(R.mipmap.dandan)
                        .into(firstCover);
                firstTitle.setText(menuList.get(0).getCatname());
            } else {
                firstCover.setImageResource(R.mipmap.localchildrensong);
                firstTitle.setText("本地儿歌");
            }

            // With one item only the first cover stays visible.
            secondCover.setVisibility(View.GONE);
            thirdCover.setVisibility(View.GONE);
        }

    }

    private void bindClickListeners() {
        firstCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list leaves this cover as laid out, with no category behind it.
                if (menuList.isEmpty()) {
                    return;
                }
                // The slot code sent for the first cover is 1.
                catId = menuList.get(0).getCatid();
                catName = menuList.get(0).getCatname();
                imageviewPosition = 1;
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.sleepmusic");
                intent.setAction("action.songcatid");
                intent.putExtra("catid", catId);
                intent.putExtra("catid_song_name", catName);
                intent.putExtra("imageview_position", imageviewPosition);
                // The receiver gets this page's number, which it can pass back later as "benpage"
                // or "currentpage" to restore the mark.
                intent.putExtra("music_currentpage", benPage);
                context.sendBroadcast(intent);
            }
        });
        secondCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one item or none the earlier catId and catName, which start as empty
                // strings, are sent unchanged.
                if (menuList.size() > 1) {
                    catId = menuList.get(1).getCatid();
                    catName = menuList.get(1).getCatname();
                }
                imageviewPosition = 2;
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.sleepmusic");
                intent.setAction("action.songcatid");
                intent.putExtra("catid", catId);
                intent.putExtra("catid_song_name", catName);
                intent.putExtra("imageview_position", imageviewPosition);
                intent.putExtra("music_currentpage", benPage);
                context.sendBroadcast(intent);
            }
        });
        thirdCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuList.size() > 2) {
                    catId = menuList.get(2).getCatid();
                    catName = menuList.get(2).getCatname();
                }

                // The third cover sends slot code 0.
                imageviewPosition = 0;
                Intent intent = new Intent();
                intent.setPackage("com.drabedex.sleepmusic");
                intent.setAction("action.songcatid");
                intent.putExtra("catid", catId);
                intent.putExtra("catid_song_name", catName);
                intent.putExtra("imageview_position", imageviewPosition);
                intent.putExtra("music_currentpage", benPage);
                // Goes only to receivers in this app's package, like the other two tap broadcasts.
                context.sendBroadcast(intent);
            }
        });
    }
}
