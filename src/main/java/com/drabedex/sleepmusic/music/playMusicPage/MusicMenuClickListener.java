/*
 * Handles taps on the player's popup menu items, telling them apart by view id. Each known item
 * dismisses activity.menuPopup; the others open the theme dialog, start the download manager or
 * feedback activity, or finish the player, while the loop-mode item flips activity.repeatOne.
 * Unknown ids do nothing.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.music.downloadManagerPage.MusicDownloadManagerActivity;
import com.drabedex.sleepmusic.music.userFeedbackPage.UserFeedbackActivity;

public class MusicMenuClickListener implements View.OnClickListener {

    final MusicActivity activity;

    public MusicMenuClickListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_menu_display:
                // Set before showThemeDialog and dismiss run, so the flag is already true while
                // they execute.
                activity.skipDismissIcon = true;
                activity.showThemeDialog();
                activity.menuPopup.dismiss();
                break;
            case R.id.music_menu_sort:
                // repeatOne true means single-track repeat is on. A tap switches to the other mode
                // and updates the icon, the label and the toast together.
                if (activity.repeatOne) {
                    activity.loopModeIcon.setImageResource(R.drawable.ic_action_repeat);
                    activity.loopModeText.setText("列表循环");
                    // menuButton gets the hover variant of the new mode's icon, so the main button
                    // shows the mode as well.
                    activity.menuButton.setImageResource(R.drawable.ic_action_repeat_hover_1);
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "已切换到列表循环", Toast.LENGTH_SHORT);
                    // Pins the toast near the top with a y offset of 150 px instead of the default
                    // position.
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();
                    activity.repeatOne = false;
                } else {
                    activity.loopModeIcon.setImageResource(R.drawable.ic_action_repeat_once);
                    activity.loopModeText.setText("单曲循环");
                    activity.menuButton.setImageResource(R.drawable.ic_action_repeat_once_hover_1);
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "已切换到单曲循环", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();
                    activity.repeatOne = true;
                }
                activity.menuPopup.dismiss();
                break;
            case R.id.music_menu_download_manager:
                // The popup is dismissed before the new activity starts, as on the setting item.
                activity.menuPopup.dismiss();
                Intent downloadManagerIntent = new Intent(activity, MusicDownloadManagerActivity.class);
                activity.startActivity(downloadManagerIntent);
                break;
            // The setting item opens UserFeedbackActivity, not a settings screen.
            case R.id.music_menu_setting:
                activity.menuPopup.dismiss();
                Intent feedbackIntent = new Intent(activity, UserFeedbackActivity.class);
                activity.startActivity(feedbackIntent);
                break;
            case R.id.music_menu_exit:
                activity.menuPopup.dismiss();
                // Only this activity is finished; nothing here stops a service.
                activity.finish();
                break;
        }
    }
}
