/*
 * Home-screen widget that shows the current song from Config's shared list and forwards play,
 * pause, next and previous taps to PlayerService. A boolean preference records whether a widget is
 * placed, and every static render method checks it first, so callers elsewhere can invoke them
 * freely when no widget exists. updateWidget redraws text, artwork and click targets, then calls
 * loadSong to switch to a loading state. setPlay, setPause and startButtons then swap button
 * visibilities through partial updates, while clear resets everything to an empty, disabled look.
 * Control taps also broadcast a refresh to the app's screen when it is visible.
 */
package com.allator.therockcorner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.allator.therockcorner.ActivityMain;
import com.allator.therockcorner.MainApplication;
import com.allator.therockcorner.R;
import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.extras.NotificationHandler;
import com.allator.therockcorner.pojo.Song;
import com.allator.therockcorner.services.PlayerService;
import com.squareup.picasso.Picasso;

public class WDGMusicWidget extends AppWidgetProvider {

    public static final String WIDGET_ACTION_PLAY = "com.allator.therockcorner.widget.PLAY";
    public static final String WIDGET_ACTION_PAUSE = "com.allator.therockcorner.widget.PAUSE";
    public static final String WIDGET_ACTION_NEXT = "com.allator.therockcorner.widget.NEXT";
    public static final String WIDGET_ACTION_PREVIOUS = "com.allator.therockcorner.widget.PREVIOUS";
    /**
     * Aliasing the platform actions as constants lets them serve as case labels in the switch in
     * onReceive.
     */
    public static final String WIDGET_ACTION_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
    public static final String WIDGET_ACTION_ENABLED = AppWidgetManager.ACTION_APPWIDGET_ENABLED;
    public static final String WIDGET_ACTION_DISABLED = AppWidgetManager.ACTION_APPWIDGET_DISABLED;

    /**
     * Sent to the app's own screen only while it is visible: the first after a track change, the
     * second after a play or pause.
     */
    public static final String BROADCAST_ACTION_REFRESH_REPRO = "com.allator.therockcorner.action.UPDATE_REPRO";
    public static final String BROADCAST_ACTION_REFRESH_PLAY_PAUSE = "com.allator.therockcorner.action.UPDATE_PLAY_PAUSE";

    /**
     * Preference key for the inserted flag read by every render method.
     */
    private static final String WIDGET_INSERTED = "widget.INSERTED";

    private static void setInserted(boolean inserted) {
        Config.getPreference().putBoolean(WIDGET_INSERTED, inserted);
    }

    private static boolean getInserted() {
        return Config.getPreference().getBoolean(WIDGET_INSERTED, false);
    }

    /**
     * onReceive below does not call super, so the base class never dispatches broadcasts here; the
     * update action is handled in onReceive instead.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    /**
     * Same steps as the ENABLED case in onReceive, which is where the framework's broadcast is
     * actually handled.
     */
    @Override
    public void onEnabled(Context context) {
        // The flag must be set first, because clear and updateWidget both return early while it is
        // false.
        setInserted(true);
        if(Config.dataIsEmpty())
            clear(context);
        else
            updateWidget(context);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        setInserted(false);
        Log.d("Here", "Disabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The action must not be null, since a switch on a null String throws
            // NullPointerException.
            switch (intent.getAction()) {
                case WIDGET_ACTION_UPDATE:
                    // A full redraw ends in loadSong's loading state, so setPlay has to follow to
                    // replace the spinner with the pause button.
                    if (PlayerService.isPlaying) {
                        updateWidget(context);
                        setPlay(context);
                    } else {
                        clear(context);
                    }
                    break;
                case WIDGET_ACTION_ENABLED:
                    setInserted(true);
                    if(Config.dataIsEmpty())
                        clear(context);
                    else
                        updateWidget(context);
                    break;
                case WIDGET_ACTION_DISABLED:
                    setInserted(false);
                    break;
                // Only the player and the app screen are told; the widget's own buttons change
                // when something calls setPlay or setPause.
                case WIDGET_ACTION_PLAY:
                    PlayerService.playSong();
                    if (MainApplication.isActivityVisible()) {
                        Intent reproIntent = new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
                        context.sendBroadcast(reproIntent);
                    }
                    break;
                case WIDGET_ACTION_PAUSE:
                    PlayerService.pause();
                    if (MainApplication.isActivityVisible()) {
                        Intent reproIntent = new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
                        context.sendBroadcast(reproIntent);
                    }
                    break;
                case WIDGET_ACTION_NEXT:
                    NotificationHandler.disableButtons();
                    PlayerService.next();
                    if (MainApplication.isActivityVisible()) {
                        // A track change needs a full player refresh rather than just the
                        // play/pause toggle.
                        Intent reproIntent = new Intent(BROADCAST_ACTION_REFRESH_REPRO);
                        context.sendBroadcast(reproIntent);
                    }
                    break;
                case WIDGET_ACTION_PREVIOUS:
                    NotificationHandler.disableButtons();
                    PlayerService.previous();
                    if (MainApplication.isActivityVisible()) {
                        Intent reproIntent = new Intent(BROADCAST_ACTION_REFRESH_REPRO);
                        context.sendBroadcast(reproIntent);
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the whole widget for the current song and wires every click target, then shows the
     * loading state until playback reports back.
     */
    public static void updateWidget(Context context) {
        if (getInserted()) {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), WDGMusicWidget.class.getName());
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int currentPosition = Config.getCurrentPosition();
            // Requires the shared list to be non-empty and the stored position in range, otherwise
            // get throws.
            Song mSong = (Song) Config.getCurrentData().get(currentPosition);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            views.setTextViewText(R.id.widget_song, mSong.getSong());
            String album = mSong.getAlbum();
            // Artist "A" with album "B" shows "A - B"; a null or empty album shows just "A" with
            // no dash.
            if (album == null || album.length() == 0) {
                album = "";
            } else {
                album = " - " + album;
            }
            views.setTextViewText(R.id.widget_artist, mSong.getArtist() + album);
            final int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Picasso fetches the image asynchronously and pushes it into these views for every
            // widget id, using the default drawable on error.
            Picasso.with(MainApplication.getAppContext())
                    .load(mSong.getImage())
                    .error(R.drawable.img_default)
                    .into(views, R.id.widget_image, mAppWidgetIds);
            Intent intentToOpen = new Intent(context, ActivityMain.class);
            intentToOpen.putExtra(Config.SHOWBIGPLAYER, true);
            intentToOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 keeps this PendingIntent apart from clear's (code 0), since extras
            // are ignored when matching; FLAG_UPDATE_CURRENT refreshes the extra on an existing
            // one.
            PendingIntent intentOpen = PendingIntent.getActivity(context, 1, intentToOpen, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_container, intentOpen);
            // Each button sends an explicit broadcast back to this provider; the differing actions
            // keep the four PendingIntents distinct despite sharing request code 0.
            views.setOnClickPendingIntent(R.id.widget_btn_play_normal, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WIDGET_ACTION_PLAY), 0));
            views.setOnClickPendingIntent(R.id.widget_btn_pause, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WIDGET_ACTION_PAUSE), 0));
            views.setOnClickPendingIntent(R.id.widget_btn_next_normal, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WIDGET_ACTION_NEXT), 0));
            views.setOnClickPendingIntent(R.id.widget_btn_prev_normal, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WIDGET_ACTION_PREVIOUS), 0));
            // A full update replaces every view on all instances, so the partial loadSong call
            // must come after it.
            appWidgetManager.updateAppWidget(thisWidget, views);
            loadSong(context);
        }
    }

    /**
     * Partial update: the text, image and click targets set earlier are kept, and only
     * visibilities change to a spinner with prev and next enabled.
     */
    public static void loadSong(Context context) {
        if (getInserted()) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            views.setViewVisibility(R.id.widget_btn_play_disabled, View.GONE);
            views.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            views.setViewVisibility(R.id.widget_loading_song, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_next_normal, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_next_disabled, View.GONE);
            views.setViewVisibility(R.id.widget_btn_prev_normal, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_prev_disabled, View.GONE);
            ComponentName thisWidget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        }
    }

    /**
     * Playing state: shows pause and hides play and the spinner; prev and next are left as they
     * were.
     */
    public static void setPlay(Context context) {
        if (getInserted()) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            views.setViewVisibility(R.id.widget_btn_play_disabled, View.GONE);
            views.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_pause, View.VISIBLE);
            views.setViewVisibility(R.id.widget_loading_song, View.GONE);
            ComponentName thisWidget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        }
    }

    /**
     * Paused state: the mirror of setPlay, showing the play button instead of pause.
     */
    public static void setPause(Context context) {
        if (getInserted()) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            views.setViewVisibility(R.id.widget_btn_play_disabled, View.GONE);
            views.setViewVisibility(R.id.widget_btn_play_normal, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            views.setViewVisibility(R.id.widget_loading_song, View.GONE);
            ComponentName thisWidget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        }
    }

    /**
     * Every control shows its disabled variant with no spinner; texts, image and click targets
     * stay untouched.
     */
    public static void startButtons(Context context) {
        if (getInserted()) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            views.setViewVisibility(R.id.widget_btn_play_disabled, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            views.setViewVisibility(R.id.widget_loading_song, View.GONE);

            views.setViewVisibility(R.id.widget_btn_prev_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_prev_disabled, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_next_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_next_disabled, View.VISIBLE);
            ComponentName thisWidget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        }
    }

    /**
     * Uses a full update, so song text, artwork and the earlier click targets are all replaced.
     */
    public static void clear(Context context) {
        if (getInserted()) {
            Log.d("Here", "Entry");
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            views.setTextViewText(R.id.widget_song, "");
            views.setTextViewText(R.id.widget_artist, "");
            views.setViewVisibility(R.id.widget_btn_play_disabled, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            views.setViewVisibility(R.id.widget_loading_song, View.GONE);
            views.setViewVisibility(R.id.widget_btn_prev_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_prev_disabled, View.VISIBLE);
            views.setViewVisibility(R.id.widget_btn_next_normal, View.GONE);
            views.setViewVisibility(R.id.widget_btn_next_disabled, View.VISIBLE);
            // Only the disabled button variants are visible and no button click targets are set,
            // so taps on controls do nothing until updateWidget runs again.
            views.setImageViewResource(R.id.widget_image, R.drawable.ic_default_img_1);
            Intent intentToOpen = new Intent(context, ActivityMain.class);
            // Unlike updateWidget, tapping the empty widget just opens the main screen, without
            // the big-player extra.
            intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent intentOpen = PendingIntent.getActivity(context, 0, intentToOpen, 0);
            views.setOnClickPendingIntent(R.id.widget_container, intentOpen);
            ComponentName thisWidget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(thisWidget, views);
        }
    }

}
