package com.drabedex.sleepmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.sleepmusic.music.playMusicPage.MusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test (left out of the test run): starts the app as the
 * launcher would under Robolectric, against the stand-in music server, and prints what the player
 * screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestEnv.server();
        TestEnv.device(500);
        Intent next = TestEnv.runWelcomePage(null);
        System.out.println("Welcome page done; it opened " + next.getComponent().getShortClassName());
        // the device's media player would read the stream; the shadow needs its length
        TestEnv.songsLast(180000);

        MusicActivity player = Robolectric.buildActivity(MusicActivity.class, next).setup().get();
        idle();
        Thread.sleep(1000);
        idle();
        System.out.println("The player shows:");
        print(player, player.findViewById(R.id.top_bar_layout), "  ");
        print(player, player.findViewById(R.id.song_viewPage), "  ");
        System.out.println("Its song list (the drawer):");
        ViewGroup drawer = (ViewGroup) player.findViewById(R.id.song_list_layout);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            print(player, drawer.getChildAt(i), "  ");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void print(Activity activity, View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(activity, group.getChildAt(i), indent);
            }
        }
    }
}
