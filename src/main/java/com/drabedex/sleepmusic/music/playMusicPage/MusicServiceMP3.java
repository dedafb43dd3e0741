/*
 * Plays audio files in a started service driven by broadcasts and start commands. onCreate sets up
 * the player, timer, audio manager, media button receiver and a broadcast receiver; start intents
 * with action.play_service_activity request audio focus and, if it is granted, call playPath.
 * playPath prepares and starts the MediaPlayer on a single-thread executor and restarts a
 * one-second timer that broadcasts position and duration while playing. Play/pause broadcasts
 * toggle through pausePlayback and resumePlayback, and completion and errors are reported back as
 * broadcasts. The service's monitor guards the player between the executor and timer threads.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicServiceMP3 extends Service {
    /**
     * Used from the executor, the timer and the receiver; the executor and timer tasks hold the
     * service's lock while they use it.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Replaced with a fresh Timer on each play or resume, since a cancelled Timer cannot schedule
     * tasks again.
     */
    Timer progressTimer;
    boolean paused = false;
    boolean stopped = false;
    AudioManager audioManager;
    String currentPath;
    // 准备工作按命令顺序逐个执行，同一时间只有一个线程重置、准备播放器
    private final ExecutorService playExecutor = Executors.newSingleThreadExecutor();
    private ComponentName mediaButtonReceiverName;
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The path and start position arrive as extras; progress defaults to 0 ms, so playback
            // starts from the beginning when the extra is missing.
            if (action.equals("action.play_music_activity")) {
                currentPath = intent.getStringExtra("path");
                int progress = intent.getIntExtra("progress", 0);
                playPath(currentPath, progress);
            } else if (action.equals("action.play_or_pause_activity")) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                }
            } else if (action.equals("action.play_or_pause_media_button")) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                        Intent stateIntent = new Intent();
                        stateIntent.setPackage("com.drabedex.sleepmusic");
                        stateIntent.setAction("action.play_or_pause_service");
                        stateIntent.putExtra("type", 2);
                        sendBroadcast(stateIntent);
                    } else {
                        resumePlayback();
                        Intent stateIntent = new Intent();
                        stateIntent.setPackage("com.drabedex.sleepmusic");
                        stateIntent.setAction("action.play_or_pause_service");
                        stateIntent.putExtra("type", 1);
                        sendBroadcast(stateIntent);
                    }
                }
            }
        }
    };
    AudioFocusHandler focusListener;
    /**
     * Static and public, so the position saved at the last pause can be read without a service
     * reference; in this class only pausePlayback writes it.
     */
    public static int savedPosition;

    final void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // Position in milliseconds at the moment of pausing; cancelling the timer stops
            // progress broadcasts while paused.
            savedPosition = mediaPlayer.getCurrentPosition();
            progressTimer.cancel();
        }
    }


    /**
     * Preparation runs on playExecutor because prepare() blocks; commands are prepared one after
     * another, in the order they came. The timer is restarted at once on the caller's thread. Its
     * ticks wait while a preparation holds the service's lock.
     */
    final void playPath(final String path, final int progress) {
        playExecutor.execute(new Runnable() {
            public void run() {
                synchronized (MusicServiceMP3.this) {
                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        // reset returns a reused player to the idle state that setDataSource
                        // requires; a newly created player is already idle.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        mediaPlayer.seekTo(progress);
                        mediaPlayer.start();
                        // Listeners are attached after start on every play, replacing the previous
                        // ones.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mediaPlayer != null) {
                                    // Stops progress ticks once the track ends; choosing the next
                                    // track is left to whoever receives the next-song broadcast.
                                    progressTimer.cancel();
                                }
                                Intent intent = new Intent();
                                intent.setPackage("com.drabedex.sleepmusic");
                                intent.setAction("action.next_song_service");
                                sendBroadcast(intent);
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Intent intent = new Intent();
                                intent.setPackage("com.drabedex.sleepmusic");
                                intent.setAction("action.error_play_service");
                                sendBroadcast(intent);
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not also call the completion listener and send a next-song
                                // broadcast.
                                return true;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.error_play_service");
                        sendBroadcast(intent);
                    } catch (IllegalStateException e) {
                    }
                }
            }
        });
        try {
            progressTimer.cancel();
            progressTimer = new Timer();
            // First tick at once, then every 1000 ms at a fixed rate, so progress broadcasts come
            // about once a second.
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    synchronized (MusicServiceMP3.this) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            int duration = mediaPlayer.getDuration();
                            // A duration of 0 is sent as 1 so any ratio of position to duration
                            // stays defined; for example, 0 ms becomes 1 ms.
                            if (duration == 0) {
                                duration = 1;
                            }

                            Intent intent = new Intent();
                            intent.setPackage("com.drabedex.sleepmusic");
                            intent.setAction("action.update_music_time_service");
                            intent.putExtra("currentPosition", currentPosition);
                            intent.putExtra("duration", duration);
                            sendBroadcast(intent);
                        }
                    }
                }
            }, 0, 1000);
        } catch (IllegalStateException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void resumePlayback() {
        // Continues from where the pause left the player; unlike playPath, this runs on the
        // caller's thread and does not prepare again.
        mediaPlayer.start();
        try {
            progressTimer.cancel();
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    synchronized (MusicServiceMP3.this) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            int duration = mediaPlayer.getDuration();
                            if (duration == 0) {
                                duration = 1;
                            }
                            Intent intent = new Intent();
                            intent.setPackage("com.drabedex.sleepmusic");
                            intent.setAction("action.update_music_time_service");
                            intent.putExtra("currentPosition", currentPosition);
                            intent.putExtra("duration", duration);
                            sendBroadcast(intent);
                        }
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created early so pause and resume have a player to check before the first playPath;
        // playPath reuses this instance.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Needed because play, pause and resume call cancel on progressTimer before replacing it.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiverName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        // Routes hardware media button events to MediaButtonReceiver, which rebroadcasts headset
        // presses to controlReceiver.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverName);
        focusListener = new AudioFocusHandler(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.play_music_activity");
        filter.addAction("action.play_or_pause_activity");
        filter.addAction("action.play_or_pause_media_button");
        // From API 33 a dynamic receiver must declare whether it is exported. Not exported limits
        // it to broadcasts from this app; below 33 a signature permission only this app holds does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            progressTimer.cancel();
            mediaPlayer.release();
        }
        // shutdown lets an already queued preparation finish but accepts no new tasks.
        playExecutor.shutdown();
        unregisterReceiver(controlReceiver);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiverName);
        // Gives back the focus that onStartCommand requested.
        audioManager.abandonAudioFocus(focusListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent arrives when the system restarts the sticky service; nothing is played
            // then.
            return START_STICKY;
        } else {
            switch (intent.getAction()) {
                case "action.play_service_activity":
                    // If focus is refused, the path is not played and nothing is reported.
                    int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        currentPath = intent.getStringExtra("path");
                        int progress = intent.getIntExtra("progress", 0);
                        playPath(currentPath, progress);
                    }
                    break;
            }
        }
        return START_STICKY;
    }
}
