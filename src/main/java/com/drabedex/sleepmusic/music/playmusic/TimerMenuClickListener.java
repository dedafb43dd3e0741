/*
 * Handles clicks on the four rows of the more-menu. Each row dismisses menuPopupWindow. The timer
 * row opens the timer popup, the mode row flips play_mode_one and sets the matching icon, label
 * and toast, the third row opens MusicDownloadManagerActivity, and the last row finishes the
 * activity.
 */
package com.drabedex.sleepmusic.music.playmusic;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.music.downloadManagerPage.MusicDownloadManagerActivity;

/**
 * The menu under the top bar's more button: sleep timer, play mode, download manager, exit.
 */
public class TimerMenuClickListener implements View.OnClickListener {

    final MusicActivity activity;

    public TimerMenuClickListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_timerstop1:
                // The timer popup takes over, so the menu's dismiss keeps the more button's icon.
                activity.popuIsDismiss = true;
                // The timer popup is shown before the menu is dismissed, with popuIsDismiss
                // already set for the menu's dismiss handling.
                activity.showPlayModePopup();
                activity.menuPopupWindow.dismiss();
                break;
            case R.id.layout_timerstop2:
                // play_mode_one true means single-song loop; a tap switches to the other mode.
                if (activity.play_mode_one) {
                    activity.playModeIcon.setImageResource(R.drawable.ic_action_repeat);
                    activity.playModeText.setText("列表循环");
                    // This toast uses the application context, not activity.context, and appears
                    // at the top, 150 px down.
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "已切换到列表循环", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();
                    activity.play_mode_one = false;
                } else {
                    activity.playModeIcon.setImageResource(R.drawable.ic_action_repeat_once);
                    activity.playModeText.setText("单曲循环");
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "已切换到单曲循环", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();
                    activity.play_mode_one = true;
                }
                // Both mode branches reach this dismiss after the flag has changed.
                activity.menuPopupWindow.dismiss();
                break;
            case R.id.layout_timerstop3:
                activity.menuPopupWindow.dismiss();
                // The menu closes first, then the download manager screen starts on top of this
                // one.
                activity.startActivity(new Intent(activity, MusicDownloadManagerActivity.class));
                break;
            case R.id.layout_timerstop4:
                activity.menuPopupWindow.dismiss();
                // Exit from here only finishes this activity.
                activity.finish();
                break;
        }
    }
}
