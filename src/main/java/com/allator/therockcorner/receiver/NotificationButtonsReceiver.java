/*
 * Maps each notification button's action, which is the shared prefix plus CLOSE, PLAY, PAUSE, NEXT
 * or PREVIOUS, to the matching PlayerService call. Play and pause then ask a visible ActivityMain
 * for a play/pause refresh. Next and previous first disable the notification's skip buttons and
 * ask for a full refresh. Close sends no refresh.
 */
package com.allator.therockcorner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allator.therockcorner.MainApplication;
import com.allator.therockcorner.extras.NotificationHandler;
import com.allator.therockcorner.services.PlayerService;
import com.allator.therockcorner.widget.WDGMusicWidget;

/**
 * The notification's buttons: they drive the player as the widget's buttons do.
 */
public class NotificationButtonsReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.allator.therockcorner.notification.";

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into the text null, which matches no case, so such an
        // intent is ignored instead of making the switch throw.
        switch (String.valueOf(intent.getAction())) {
            case ACTION + "CLOSE":
                PlayerService.close();
                break;
            case ACTION + "PLAY":
                PlayerService.playSong();
                refresh(context, WDGMusicWidget.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
                break;
            case ACTION + "PAUSE":
                PlayerService.pause();
                refresh(context, WDGMusicWidget.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
                break;
            case ACTION + "NEXT":
                NotificationHandler.disableButtons();
                PlayerService.next();
                refresh(context, WDGMusicWidget.BROADCAST_ACTION_REFRESH_REPRO);
                break;
            case ACTION + "PREVIOUS":
                NotificationHandler.disableButtons();
                PlayerService.previous();
                refresh(context, WDGMusicWidget.BROADCAST_ACTION_REFRESH_REPRO);
                break;
        }
    }

    private static void refresh(Context context, String action) {
        // Skipping the broadcast while the activity is hidden loses nothing, because ActivityMain
        // redraws itself in onResume.
        if (MainApplication.isActivityVisible()) {
            context.sendBroadcast(new Intent(action));
        }
    }
}
