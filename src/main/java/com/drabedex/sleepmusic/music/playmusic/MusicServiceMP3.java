/*
 * Plays one audio file at a time from a file path on a single MediaPlayer and reports its progress
 * to the app by broadcast. Commands come in two ways: a "play" start intent, and a runtime
 * receiver for seek-by-percent, play-path and play/pause toggle. playSong hands loading to the
 * single loader thread and restarts a one-second timer that broadcasts the played time, duration
 * and percent. When a song ends the service broadcasts action.nextsong, and a load or playback
 * error broadcasts action.errorplay. The main thread, the loader thread and the timer thread all
 * share mediaPlayer and progressTimer.
 */
package com.drabedex.sleepmusic.music.playmusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicServiceMP3 extends Service{
    /**
     * The one player that is reused for every song; onCreate creates it, and playSong creates it
     * again only if it is null.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Records the last toggle choice: false after a pause, true after a resume.
     */
    boolean shouldPlay = true;
    /**
     * A cancelled Timer cannot schedule again, so playSong and resumePlayback each cancel this one
     * and put a fresh Timer in its place.
     */
    Timer progressTimer;
    // One loader thread, so play requests use the MediaPlayer one after another, in order.
    final ExecutorService playExecutor = Executors.newSingleThreadExecutor();
    /**
     * Playback position in milliseconds, taken at the last pause and set back to 0 when a new song
     * starts loading; being static, it can be read without a service instance.
     */
    public static int lastPosition;
    public MusicServiceMP3() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients control the service only through start intents and the
        // broadcasts below.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(mediaPlayer==null)
        {
            mediaPlayer = new MediaPlayer();
        }
        if(progressTimer==null)
        {
            progressTimer = new Timer();
        }
        // Used to request focus in onStartCommand and to abandon it in onDestroy, with the same
        // listener both times.
        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusHandler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.newProgress");
        filter.addAction("action.playmusic");
        filter.addAction("action.playorpause");

        // From API 33 a receiver registered at runtime must declare its export state;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions. Below 33 a signature
        // permission that only this app holds does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }


    }

    private AudioManager audioManager;
    private AudioFocusHandler audioFocusListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops loads still waiting; one already running meets the released player and stops.
        playExecutor.shutdownNow();
        if(mediaPlayer!=null)
        {
            // The timer is stopped before release so that no new tick queries the released player.
            progressTimer.cancel();
            mediaPlayer.release();
        }
        unregisterReceiver(controlReceiver);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private BroadcastReceiver controlReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action.newProgress"))
            {
                // 拖动进度条
                int newProgress = intent.getIntExtra("newProgress", 0);
                // newProgress is a percent of the track: 25 percent of a 200000 ms track gives
                // seekTo(50000).
                int newPosition = (newProgress*mediaPlayer.getDuration())/100;
                mediaPlayer.seekTo(newPosition);

            }
            else if(action.equals("action.playmusic"))
            {
                // 播放音乐
                String path = intent.getStringExtra("path");
                // 初始化时的进度
                int progress = intent.getIntExtra("progress", 0);
                // Takes the same path as a "play" start intent, queuing the load on the loader
                // thread.
                playSong(path, progress);
            }
            else if(action.equals("action.playorpause"))
            {
                if(mediaPlayer!=null)
                {
                    if(mediaPlayer.isPlaying())
                    {
                        shouldPlay = false;
                        // pausePlayback also saves the position to lastPosition and stops the
                        // progress broadcasts.
                        pausePlayback();
                    }
                    else
                    {
                        shouldPlay = true;
                        if(mediaPlayer.isPlaying())
                        {
                            mediaPlayer.start();
                        }
                        // resumePlayback starts the player and schedules a new progress timer.
                        resumePlayback();
                    }
                }

            }
        }
    };
    /**
     * prepare() blocks on I/O, so loading runs on the loader thread while the progress timer
     * restarts at once on the calling thread; ticks before start() see isPlaying false and send
     * nothing.
     */
    final void playSong(final String path,final int progress) {
        playExecutor.execute(new Runnable(){
            @Override
            public void run() {
                try
                {
                    if(mediaPlayer==null)
                    {
                        mediaPlayer = new MediaPlayer();
                    }
                    lastPosition=0;
                    // reset puts the player back in the idle state, so setDataSource is accepted
                    // even while an earlier song is loaded or playing.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    // Here progress is an offset in milliseconds, not a percent; 0 starts the song
                    // from the beginning.
                    mediaPlayer.seekTo(progress);
                    mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer player) {
                        if(mediaPlayer!=null)
                        {
                            // Stops the ticks for the finished song before asking the app, through
                            // action.nextsong, for the next one.
                            progressTimer.cancel();
                        }
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.nextsong");
                        sendBroadcast(intent);
                    }

                });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.errorplay");
                        sendBroadcast(intent);
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        return true;
                    }
                });
                }catch (IOException e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setPackage("com.drabedex.sleepmusic");
                    intent.setAction("action.errorplay");
                    sendBroadcast(intent);
                } catch (IllegalStateException e) {
                    // The service was destroyed and the player released while this song loaded.
                }
            }
        });

        try
        {
            // Runs right after the load is queued, so the new timer can tick while prepare() is
            // still running on the loader thread.
            progressTimer.cancel();
            progressTimer = new Timer();
            // First tick at once, then one tick every 1000 ms for as long as the timer is not
            // cancelled.
            progressTimer.scheduleAtFixedRate(new TimerTask(){

                @Override
                public void run() {
                    if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                        int playedTime = mediaPlayer.getCurrentPosition();
                        int dur = mediaPlayer.getDuration();
                        // Keeps the percent division below from dividing by zero when the duration
                        // is not known yet.
                        if(dur==0)
                            dur=1;
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.updateplayedtime");
                        intent.putExtra("playedTime", playedTime);
                        intent.putExtra("duration", dur);
                        // Percent played: 90000 of 180000 ms gives 50. Receivers must read the key
                        // as spelled, "progrees".
                        intent.putExtra("progrees", (int) (playedTime * 100L / dur));
                        sendBroadcast(intent);
                    }
                }}, 0, 1000);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    final void pausePlayback() {
        if(mediaPlayer!=null)
        {
            mediaPlayer.pause();
            lastPosition = mediaPlayer.getCurrentPosition();
            progressTimer.cancel();
        }
    }
    final void resumePlayback()
    {
        // Requires a non-null mediaPlayer; the toggle branch in the receiver checks that before it
        // calls.
        mediaPlayer.start();
        try
        {
            progressTimer.cancel();
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask(){

                @Override
                public void run() {
                    if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                        int playedTime = mediaPlayer.getCurrentPosition();
                        int dur = mediaPlayer.getDuration();
                        if(dur==0)
                            dur=1;
                        Intent intent = new Intent();
                        intent.setPackage("com.drabedex.sleepmusic");
                        intent.setAction("action.updateplayedtime");
                        intent.putExtra("playedTime", playedTime);
                        intent.putExtra("duration", dur);
                        // The same percent and key as in playSong, so receivers get one format
                        // whichever path started the timer.
                        intent.putExtra("progrees", (int) (playedTime * 100L / dur));
                        sendBroadcast(intent);
                    }
                }}, 0, 1000);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Focus is requested on every start command; the result is only logged, and playback goes
        // ahead whether or not focus was granted.
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i("MusicServiceMP3", "requestAudioFocus successfully.");
        } else {
            Log.e("MusicServiceMP3", "requestAudioFocus failed.");
        }

        // The intent is null when the system restarts this sticky service, so nothing is played
        // then.
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case "play":
                    String path = intent.getStringExtra("path");
                    int progress = intent.getIntExtra("progress",0);
                    playSong(path,progress);
                    break;
                default:
                    break;
            }
        }

        // This service wants to run until explicitly stopped
        return START_STICKY;
    }
}
