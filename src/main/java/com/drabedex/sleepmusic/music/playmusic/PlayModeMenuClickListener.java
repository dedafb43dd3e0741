/*
 * Handles the sleep-timer popup's clicks by setting MusicActivity's fields directly: its check
 * icons, countdown text views, toast, countdown minute and second, and the popup. Every timer
 * choice dismisses the popup, and it calls cancelCountdown before it sets new values and calls
 * scheduleCountdown. The stop-after-song row only flips time_off and its icon, and leaves the
 * popup open. Turning the timer off cancels the countdown and schedules nothing.
 */
package com.drabedex.sleepmusic.music.playmusic;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabedex.sleepmusic.R;

/**
 * The sleep-timer popup: off, 15, 30, 45 or 60 minutes, "stop after this song", and a tap on the
 * screen around it closes it. A new choice replaces the running countdown.
 */
public class PlayModeMenuClickListener implements View.OnClickListener {

    final MusicActivity activity;

    public PlayModeMenuClickListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_song_06_layout:
                // With time_off set, a countdown that runs out lets the current song finish.
                if (activity.time_off) {
                    // The icon shows the state: gray when off, gray_down when on.
                    activity.time_off = false;
                    activity.item_song_06_img.setImageResource(R.drawable.skin_theme_icon_gray);
                } else {
                    activity.time_off = true;
                    activity.item_song_06_img.setImageResource(R.drawable.skin_theme_icon_gray_down);
                }
                break;
            case R.id.item_song_01_layout:
                // resetPlayModeIcons restores the icons; no new countdown is scheduled after the
                // cancel.
                activity.resetPlayModeIcons();
                showToast("倒计时已关闭");
                activity.musicplayModeSetPopupWindow.dismiss();
                activity.cancelCountdown();
                break;
            case R.id.item_song_02_layout:
                // For example, 15 sets countdown_minute to 15 and countdown_second to 0 before
                // scheduling.
                startCountdown(activity.item_song_02_img, 15, "15分钟后，停止播放音乐");
                break;
            case R.id.item_song_03_layout:
                startCountdown(activity.item_song_03_img, 30, "30分钟后，停止播放音乐");
                break;
            case R.id.item_song_04_layout:
                startCountdown(activity.item_song_04_img, 45, "45分钟后，停止播放音乐");
                break;
            case R.id.item_song_05_layout:
                startCountdown(activity.item_song_05_img, 60, "60分钟后，停止播放音乐");
                break;
            case R.id.mm_screen_layout:
                activity.musicplayModeSetPopupWindow.dismiss();
                break;
        }
    }

    // Marks the chosen time (only its icon of the five shows), shows the countdown and starts it
    // anew from minutes:00.
    private void startCountdown(ImageView chosen, int minutes, String text) {
        activity.item_song_01_img.setVisibility(View.GONE);
        activity.item_song_02_img.setVisibility(View.GONE);
        activity.item_song_03_img.setVisibility(View.GONE);
        activity.item_song_04_img.setVisibility(View.GONE);
        activity.item_song_05_img.setVisibility(View.GONE);
        chosen.setVisibility(View.VISIBLE);
        activity.tv_countdown_minute.setVisibility(View.VISIBLE);
        activity.tv_countdown_second.setVisibility(View.VISIBLE);
        showToast(text);
        activity.musicplayModeSetPopupWindow.dismiss();
        // Cancelling comes before the fields are set, so the old countdown is stopped before its
        // minute and second are replaced.
        activity.cancelCountdown();
        activity.countdown_minute = minutes;
        activity.countdown_second = 0;
        activity.scheduleCountdown();
    }

    private void showToast(String text) {
        // The toast is kept on the activity, replacing the reference to any earlier one, and shown
        // at the top, 150 px down.
        activity.toast = Toast.makeText(activity.context, text, Toast.LENGTH_SHORT);
        activity.toast.setGravity(Gravity.TOP, 0, 150);
        activity.toast.show();
    }
}
