/*
 * Shows the current song and play state, with the big-player panel visible only when the launching
 * or a new intent carries Config.SHOWBIGPLAYER as true. Its four buttons send broadcasts to
 * WDGMusicWidget instead of calling the player. A receiver registered only between onResume and
 * onPause redraws the panel from Config's list and PlayerService.isPlaying. onCreate also starts
 * PlayerService, and resume and pause keep MainApplication's visibility flag in step with the
 * receiver's registration.
 */
package com.allator.therockcorner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.pojo.Song;
import com.allator.therockcorner.services.PlayerService;
import com.allator.therockcorner.widget.WDGMusicWidget;

/**
 * The launcher screen; opened with Config.SHOWBIGPLAYER it shows the big player.
 */
public class ActivityMain extends Activity {

    /**
     * Either refresh action leads to the same full redraw; the receiver never checks which one
     * arrived.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The big player's buttons send the widget's own actions, so they do what its buttons do.
        bindButton(R.id.big_play, WDGMusicWidget.WIDGET_ACTION_PLAY);
        bindButton(R.id.big_pause, WDGMusicWidget.WIDGET_ACTION_PAUSE);
        bindButton(R.id.big_next, WDGMusicWidget.WIDGET_ACTION_NEXT);
        bindButton(R.id.big_prev, WDGMusicWidget.WIDGET_ACTION_PREVIOUS);
        showBigPlayer(getIntent());
        startService(new Intent(this, PlayerService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the intent the
        // activity was created with.
        setIntent(intent);
        showBigPlayer(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the receiver is registered, and senders such as
        // NotificationButtonsReceiver check it before they broadcast.
        MainApplication.setActivityVisible(true);
        IntentFilter filter = new IntentFilter(WDGMusicWidget.BROADCAST_ACTION_REFRESH_REPRO);
        filter.addAction(WDGMusicWidget.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
        registerReceiver(refreshReceiver, filter);
        // Redraws at once because refresh broadcasts sent while the activity was paused never
        // reached the unregistered receiver.
        refresh();
    }

    @Override
    protected void onPause() {
        MainApplication.setActivityVisible(false);
        unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    private void bindButton(int id, final String action) {
        findViewById(id).setOnClickListener(view ->
                sendBroadcast(new Intent(this, WDGMusicWidget.class).setAction(action)));
    }

    private void showBigPlayer(Intent intent) {
        boolean show = intent.getBooleanExtra(Config.SHOWBIGPLAYER, false);
        findViewById(R.id.big_player).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refresh() {
        String song = "";
        String artist = "";
        // With no list, song and artist stay empty strings; otherwise the stored position must be
        // a valid index into the list.
        if (!Config.dataIsEmpty()) {
            Song current = (Song) Config.getCurrentData().get(Config.getCurrentPosition());
            String album = current.getAlbum();
            song = current.getSong();
            // Example: artist Storm with album Weather gives Storm - Weather, while a null or
            // empty album gives just the artist, such as Calm.
            artist = current.getArtist() + (album == null || album.length() == 0 ? "" : " - " + album);
        }
        ((TextView) findViewById(R.id.big_song)).setText(song);
        ((TextView) findViewById(R.id.big_artist)).setText(artist);
        // Exactly one of play and pause is visible, chosen by the service's static flag.
        findViewById(R.id.big_play).setVisibility(PlayerService.isPlaying ? View.GONE : View.VISIBLE);
        findViewById(R.id.big_pause).setVisibility(PlayerService.isPlaying ? View.VISIBLE : View.GONE);
    }
}
