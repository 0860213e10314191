/*
 * Gives each Robolectric test a fresh Config list parsed from SONGS at position 0, a hidden
 * activity and nulled NotificationHandler statics. It then registers shadow media for the
 * addresses and creates a PlayerService. Static state in these classes outlives a single test in
 * the same JVM, so setUpPlayer resets it and tearDownPlayer destroys the service. Subclasses use
 * the helpers to run the main looper and read text and visibility from view trees.
 */
package com.allator.therockcorner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.extras.NotificationHandler;
import com.allator.therockcorner.pojo.Song;
import com.allator.therockcorner.services.PlayerService;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Three songs handed in through Config, as the app's song loader does, and a running player.
 * The second song has no album and no id; the third has an address that fails.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    /**
     * Each playable song reports this duration to ShadowMediaPlayer, so idling the looper past it
     * lets playback complete.
     */
    protected static final int LENGTH_MS = 1000;
    /**
     * Gson's fromJson reads leniently, so single-quoted values and unquoted keys parse and map
     * onto Song's private fields.
     */
    protected static final String SONGS = "["
            + "{id:'1',song:'Thunder',artist:'Storm',album:'Weather',image:'file:///nonexistent/1.png',url:'http://localhost/1.mp3'},"
            + "{id:'',song:'Quiet',artist:'Calm',album:'',image:'file:///nonexistent/2.png',url:'http://localhost/2.mp3'},"
            + "{id:'3',song:'Broken',artist:'Fault',album:'Cracks',image:'file:///nonexistent/3.png',url:'http://localhost/3.mp3'}]";

    protected Application app;
    protected ServiceController<PlayerService> service;

    @Before
    public void setUpPlayer() {
        app = RuntimeEnvironment.getApplication();
        Config.setCurrentData(songs());
        Config.setCurrentPosition(0);
        MainApplication.setActivityVisible(false);
        NotificationHandler.mNotification = null;
        NotificationHandler.mNotificationBuilder = null;
        NotificationHandler.mNotificationManager = null;
        // Only the first two addresses get media info; the third is given an IOException, so
        // setDataSource on it throws.
        for (int i = 1; i <= 2; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        }
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/3.mp3"),
                new java.io.IOException("unreachable"));
        // create runs onCreate, which stores the instance for the static controls; no start
        // command is sent.
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDownPlayer() {
        // Destroy releases the player and clears isPlaying and mPlayerService before the next
        // test.
        service.destroy();
        Glide.tearDown();
    }

    protected static List<Song> songs() {
        return new Gson().fromJson(SONGS, new TypeToken<List<Song>>() { }.getType());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Glide loads on its own threads and delivers on the main looper. */
    protected static void idleUntil(BooleanSupplier done) {
        // Polls up to 1000 times, about 10 ms apart, and returns quietly if the condition never
        // holds, leaving the following assertion to fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
