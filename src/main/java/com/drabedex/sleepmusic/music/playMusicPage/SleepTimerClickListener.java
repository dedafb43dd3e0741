/*
 * Handles clicks in the sleep timer popup of a MusicActivity, writing straight into that
 * activity's fields and views. One icon toggles stopAfterSong. The others cancel any running
 * countdown and then either turn the timer off or start a new one of 15, 30, 45 or 60 minutes,
 * each showing a toast and closing the popup. The preset cases also leave exactly one of five
 * colored icons visible and show the countdown texts.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.drabedex.sleepmusic.R;

public class SleepTimerClickListener implements View.OnClickListener {

    /**
     * Holds the activity whose state is changed; this listener keeps nothing else.
     */
    final MusicActivity activity;
    public SleepTimerClickListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.theme_icon_gray:
                // Toggles stopAfterSong and swaps the icon so the image always matches the flag.
                if (activity.stopAfterSong) {
                    activity.stopAfterSong = false;
                    activity.themeIconGray.setImageResource(R.drawable.skin_theme_icon_gray);
                } else {
                    activity.stopAfterSong = true;
                    activity.themeIconGray.setImageResource(R.drawable.skin_theme_icon_gray_down);
                }
                break;

            case R.id.theme_default_icon:
                // Turning the timer off resets the countdown views first, shows the toast 倒计时已关闭
                // (countdown closed), and cancels the countdown after the popup closes.
                activity.resetCountdownViews();
                activity.toast = Toast.makeText(activity.context, "倒计时已关闭", Toast.LENGTH_SHORT);
                // Toasts in this listener are anchored to the top edge with a 150 pixel vertical
                // offset, and each is stored in activity.toast.
                activity.toast.setGravity(Gravity.TOP, 0, 150);
                activity.toast.show();
                activity.themePopup.dismiss();
                activity.cancelCountdown();
                break;

            case R.id.theme_play_icon:
                // Only the blue icon stays visible, marking the 15-minute preset; the other
                // presets pick green, orange and purple the same way, and all of them hide red.
                activity.themeIconRed.setVisibility(View.GONE);
                activity.themeIconBlue.setVisibility(View.VISIBLE);
                activity.themeIconGreen.setVisibility(View.GONE);
                activity.themeIconOrange.setVisibility(View.GONE);
                activity.themeIconPurple.setVisibility(View.GONE);
                activity.countdownTitleText.setVisibility(View.VISIBLE);
                activity.countdownSecondsText.setVisibility(View.VISIBLE);
                // The toast says music stops after 15 minutes; the later presets change only the
                // number.
                activity.toast = Toast.makeText(activity.context, "15分钟后，停止播放音乐", Toast.LENGTH_SHORT);
                activity.toast.setGravity(Gravity.TOP, 0, 150);
                activity.toast.show();
                activity.themePopup.dismiss();
                // cancelCountdown runs before the minutes and seconds are overwritten, and
                // startCountdown is called only after 15 minutes and 0 seconds are in place; the
                // other presets keep this order.
                activity.cancelCountdown();
                activity.countdownMinutes = 15;
                activity.countdownSeconds = 0;
                activity.startCountdown();
                break;

            case R.id.theme_edit_icon:
                activity.themeIconRed.setVisibility(View.GONE);
                activity.themeIconBlue.setVisibility(View.GONE);
                activity.themeIconGreen.setVisibility(View.VISIBLE);
                activity.themeIconOrange.setVisibility(View.GONE);
                activity.themeIconPurple.setVisibility(View.GONE);
                activity.countdownTitleText.setVisibility(View.VISIBLE);
                activity.countdownSecondsText.setVisibility(View.VISIBLE);
                activity.toast = Toast.makeText(activity.context, "30分钟后，停止播放音乐", Toast.LENGTH_SHORT);
                activity.toast.setGravity(Gravity.TOP, 0, 150);
                activity.toast.show();
                activity.themePopup.dismiss();
                activity.cancelCountdown();
                activity.countdownMinutes = 30;
                activity.countdownSeconds = 0;
                activity.startCountdown();
                break;

            case R.id.theme_refresh_icon:
                activity.themeIconRed.setVisibility(View.GONE);
                activity.themeIconBlue.setVisibility(View.GONE);
                activity.themeIconGreen.setVisibility(View.GONE);
                activity.themeIconOrange.setVisibility(View.VISIBLE);
                activity.themeIconPurple.setVisibility(View.GONE);
                activity.countdownTitleText.setVisibility(View.VISIBLE);
                activity.countdownSecondsText.setVisibility(View.VISIBLE);
                activity.toast = Toast.makeText(activity.context, "45分钟后，停止播放音乐", Toast.LENGTH_SHORT);
                activity.toast.setGravity(Gravity.TOP, 0, 150);
                activity.toast.show();
                activity.themePopup.dismiss();
                activity.cancelCountdown();
                activity.countdownMinutes = 45;
                activity.countdownSeconds = 0;
                activity.startCountdown();
                break;

            case R.id.theme_help_icon:
                activity.themeIconRed.setVisibility(View.GONE);
                activity.themeIconBlue.setVisibility(View.GONE);
                activity.themeIconGreen.setVisibility(View.GONE);
                activity.themeIconOrange.setVisibility(View.GONE);
                activity.themeIconPurple.setVisibility(View.VISIBLE);
                activity.countdownTitleText.setVisibility(View.VISIBLE);
                activity.countdownSecondsText.setVisibility(View.VISIBLE);
                activity.toast = Toast.makeText(activity.context, "60分钟后，停止播放音乐", Toast.LENGTH_SHORT);
                activity.toast.setGravity(Gravity.TOP, 0, 150);
                activity.toast.show();
                activity.themePopup.dismiss();
                activity.cancelCountdown();
                activity.countdownMinutes = 60;
                activity.countdownSeconds = 0;
                activity.startCountdown();
                break;

            // This icon only closes the popup, so a running countdown keeps going; ids not listed
            // here are ignored.
            case R.id.theme_more_icon:
                activity.themePopup.dismiss();
                break;
        }
    }
};
