/*
 * Reacts to system audio focus changes for the MusicServiceMP3 it wraps by reading and writing
 * that service's mediaPlayer, paused and stopped fields directly. A transient loss while playing
 * pauses and marks paused, but a transient loss while idle marks stopped, so the next gain resumes
 * only in the first case. Permanent loss releases the player and abandons focus. Pauses, resumes
 * and losses are announced through a package-scoped action.play_or_pause_service broadcast whose
 * type extra is 1, 2 or 3.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.content.Intent;
import android.media.AudioManager;

class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    /**
     * The handler keeps no state of its own and works only through this service reference.
     */
    final MusicServiceMP3 service;

    AudioFocusHandler(MusicServiceMP3 service) {
        this.service = service;
    }

    //音频焦点变化侦听器
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            //获得焦点
            case AudioManager.AUDIOFOCUS_GAIN:
                if (service.mediaPlayer != null) {
                    // Only playback that a focus loss paused is resumed here; a loss that found
                    // the player idle set stopped instead, and the branch below just clears it
                    // without starting playback.
                    if (!service.mediaPlayer.isPlaying() && service.paused) {
                        service.paused = false;
                        service.resumePlayback();
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.play_or_pause_service");
                        intent.putExtra("type", 1);
                        service.sendBroadcast(intent);
                    } else if (service.stopped) {
                        service.stopped = false;
                    } else if (service.audioManager.requestAudioFocus(service.focusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                            == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        // Reached when the player was neither paused by a focus loss nor stopped,
                        // for example while it is playing; focus is requested again and, if
                        // granted, currentPath restarts from the static savedPosition.
                        service.playPath(service.currentPath, MusicServiceMP3.savedPosition);
                    }
                }
                break;

            //失去焦点，并且很快(例如几秒钟)再获得焦点
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://-2
                if (service.mediaPlayer != null) {
                    if (service.mediaPlayer.isPlaying()) {
                        service.pausePlayback();
                        // Within this case the comparison always evaluates to true, so paused ends
                        // up set just as in the duck case below.
                        service.paused = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.play_or_pause_service");
                        intent.putExtra("type", 2);
                        service.sendBroadcast(intent);
                    } else {
                        // The player was not playing when focus went away, so this is recorded
                        // instead of pausing, and the next gain leaves playback off.
                        service.stopped = true;
                        service.paused = false;
                    }
                }
                break;

            //失去焦点，但在失去焦点后可以"ducking"(降低音量播放)
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://-3

                if (service.mediaPlayer != null) {
                    if (service.mediaPlayer.isPlaying()) {
                        // This case pauses rather than lowering volume, and sends the same type 2
                        // broadcast as the plain transient loss.
                        service.pausePlayback();
                        service.paused = true;
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.play_or_pause_service");
                        intent.putExtra("type", 2);
                        service.sendBroadcast(intent);
                    } else {
                        service.paused = false;
                        service.stopped = true;
                    }
                }
                break;

            //失去焦点，之后无法获得焦点
            case AudioManager.AUDIOFOCUS_LOSS://-1
                if (service.mediaPlayer != null) {
                    if (service.mediaPlayer.isPlaying()) {
                        service.pausePlayback();
                    }
                    service.paused = false;
                    Intent intent = new Intent();
                    intent.setPackage("com.drabedex.sleepmusic");
                    intent.setAction("action.play_or_pause_service");
                    intent.putExtra("type", 3);
                    service.sendBroadcast(intent);
                    service.mediaPlayer.release();
                }
                // Focus is abandoned even when mediaPlayer is null, so this listener gets no
                // further changes until focus is requested again.
                service.audioManager.abandonAudioFocus(service.focusListener);
                break;
            default:
                break;
        }
    }

}
