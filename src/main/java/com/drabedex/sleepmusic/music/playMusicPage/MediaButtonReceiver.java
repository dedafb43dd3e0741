/*
 * Turns a headset hook key press into an in-app play/pause broadcast. Only ACTION_MEDIA_BUTTON
 * intents carrying an ACTION_DOWN of KEYCODE_HEADSETHOOK pass; key releases and other keys are
 * ignored, so one press toggles once.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static String TAG = MediaButtonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
             KeyEvent event =  intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            int keyCode = event.getKeyCode();
            int keyAction = event.getAction();
            if ((KeyEvent.ACTION_DOWN == keyAction) && (KeyEvent.KEYCODE_HEADSETHOOK == keyCode)) {
                Intent playPauseIntent = new Intent();
                // Limited to this package; the control receiver in MusicServiceMP3 handles this
                // action.
                playPauseIntent.setPackage("com.drabedex.sleepmusic");
                playPauseIntent.setAction("action.play_or_pause_media_button");
                context.sendBroadcast(playPauseIntent);
            }
        }
    }
}
