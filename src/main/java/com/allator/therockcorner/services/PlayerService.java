/*
 * Owns one MediaPlayer and exposes static controls that reach the running instance through
 * mPlayerService, so each control returns early before onCreate or after onDestroy. load resets
 * the player, points it at the current Song's url and prepares asynchronously. onPrepared starts
 * playback and sets prepared, so playSong after a pause resumes instead of reloading. Each state
 * change goes to NotificationHandler and WDGMusicWidget, and completion moves to the next song.
 */
package com.allator.therockcorner.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.extras.NotificationHandler;
import com.allator.therockcorner.pojo.Song;
import com.allator.therockcorner.widget.WDGMusicWidget;

/**
 * Plays Config's current song and shows each change on the notification and the widget.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Set in onCreate and cleared in onDestroy; the static methods reach the player only through
     * this field.
     */
    public static PlayerService mPlayerService;
    public static boolean isPlaying = false;

    private MediaPlayer mediaPlayer;
    // True once the current song is prepared, so that playSong() resumes it instead of loading.
    private boolean prepared = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mPlayerService = this;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        isPlaying = false;
        mPlayerService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean noSong() {
        return mPlayerService == null || Config.dataIsEmpty();
    }

    public static void playSong() {
        // While a song is still preparing, isPlaying is false, so another call reaches load again
        // and restarts the preparation.
        if (noSong() || isPlaying) {
            return;
        }
        if (mPlayerService.prepared) {
            mPlayerService.mediaPlayer.start();
            mPlayerService.showPlaying();
        } else {
            mPlayerService.load();
        }
    }

    public static void pause() {
        if (noSong() || !isPlaying) {
            return;
        }
        mPlayerService.mediaPlayer.pause();
        mPlayerService.showPaused();
    }

    public static void next() {
        move(1);
    }

    public static void previous() {
        move(-1);
    }

    private static void move(int step) {
        if (noSong()) {
            return;
        }
        int size = Config.getCurrentData().size();
        // Adding size before the modulo keeps the index non-negative. With three songs, previous
        // from 0 gives (0 - 1 + 3) % 3 = 2, and next from 2 gives (2 + 1 + 3) % 3 = 0.
        Config.setCurrentPosition((Config.getCurrentPosition() + step + size) % size);
        mPlayerService.load();
    }

    /**
     * Stops the audio, removes the notification, empties the widget and stops the service.
     */
    public static void close() {
        if (mPlayerService == null) {
            return;
        }
        // Reset drops the loaded source, so prepared goes false with it; otherwise a later
        // playSong would call start on an idle player.
        mPlayerService.mediaPlayer.reset();
        mPlayerService.prepared = false;
        isPlaying = false;
        NotificationHandler.delete();
        WDGMusicWidget.clear(mPlayerService);
        mPlayerService.stopSelf();
    }

    private void load() {
        // The notification and widget are redrawn for the new song before preparing begins, so
        // they show it while it loads.
        NotificationHandler.create();
        WDGMusicWidget.updateWidget(this);
        Song song = (Song) Config.getCurrentData().get(Config.getCurrentPosition());
        // A MediaPlayer that already has a source rejects setDataSource, so reset must come first.
        mediaPlayer.reset();
        prepared = false;
        isPlaying = false;
        try {
            mediaPlayer.setDataSource(song.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            showPaused();
        }
    }

    private void showPlaying() {
        isPlaying = true;
        NotificationHandler.setPlay();
        WDGMusicWidget.setPlay(this);
    }

    private void showPaused() {
        isPlaying = false;
        NotificationHandler.setPause();
        WDGMusicWidget.setPause(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        showPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        showPaused();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would skip to the next song.
        return true;
    }
}
