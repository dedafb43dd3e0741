package com.drabedex.sleepmusic.music.playmusic;

import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the service's player when audio focus goes and resumes it when focus comes back, if the
 * pause was ours. Tells MusicActivity with "action.playorpausemp3", extra "play": 1 playing, 2
 * paused.
 */
class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    final MusicServiceMP3 service;
    // true only while playback is paused by a focus loss that may come back
    private boolean pausedByFocus = false;

    AudioFocusHandler(MusicServiceMP3 service) {
        this.service = service;
    }

    //音频焦点变化侦听器
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            //获得焦点
            case AudioManager.AUDIOFOCUS_GAIN:
                if (service.mediaPlayer != null && pausedByFocus && !service.mediaPlayer.isPlaying()) {
                    pausedByFocus = false;
                    service.resumePlayback();
                    sendState(1);
                }
                break;

            //失去焦点，并且很快(例如几秒钟)再获得焦点；或可以降低音量播放
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (service.mediaPlayer != null && service.mediaPlayer.isPlaying()) {
                    service.pausePlayback();
                    pausedByFocus = true;
                    sendState(2);
                }
                break;

            //失去焦点，之后无法获得焦点
            case AudioManager.AUDIOFOCUS_LOSS:
                pausedByFocus = false;
                if (service.mediaPlayer != null && service.mediaPlayer.isPlaying()) {
                    service.pausePlayback();
                    sendState(2);
                }
                break;
            default:
                break;
        }
    }

    private void sendState(int play) {
        Intent intent = new Intent();
        intent.setPackage("com.drabedex.sleepmusic");
        intent.setAction("action.playorpausemp3");
        intent.putExtra("play", play);
        service.sendBroadcast(intent);
    }
}
