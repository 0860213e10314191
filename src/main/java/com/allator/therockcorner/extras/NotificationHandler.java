/*
 * Builds and keeps up the single ongoing player notification for the player service. It has a
 * compact and an expanded custom layout, and their buttons send broadcasts to the buttons
 * receiver. The notification, its builder, both view sets and the manager are cached in static
 * fields and rebuilt only when a caller passes force. create() records a created flag in
 * preferences, builds the notification for the current song and puts the service in the
 * foreground. setPlay then toggles buttons and re-posts, while setPause and disableButtons do so
 * only while that flag is set; delete clears the flag and removes the notification.
 */
package com.allator.therockcorner.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.allator.therockcorner.ActivityMain;
import com.allator.therockcorner.MainApplication;
import com.allator.therockcorner.pojo.Song;
import com.allator.therockcorner.R;
import com.allator.therockcorner.receiver.NotificationButtonsReceiver;
import com.allator.therockcorner.services.PlayerService;

/**
 * All state is static, so every caller shares one notification, one builder and one pair of view
 * sets for the whole process.
 */
public class NotificationHandler {
    /**
     * Each forced rebuild replaces this object, so a reference taken before a rebuild no longer
     * matches what later calls post.
     */
    public static Notification mNotification;
    public static NotificationCompat.Builder mNotificationBuilder;
    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;
    public static NotificationManagerCompat mNotificationManager;
    /**
     * Holds only the most recent Glide target; each view setup overwrites it with a target for the
     * views just filled.
     */
    private static NotificationTarget notificationTarget;

    /**
     * Resolves to the preference key "NOTIFICATION.THEROCKCORNER.CREATE", read and written by
     * getCreate and setCreate.
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." + "therockcorner".toUpperCase() + ".CREATE";
    /**
     * The same id is used for startForeground, notify, cancel and the Glide targets, so all of
     * them update one notification.
     */
    public static final Integer NOTIFICATION_ID = 1;
    private static int PRIORITY_HIGH = 1;
    private static boolean create = false;
    /**
     * Channel id used by the builder and, on Android O and later, registered in
     * createNotificationBuilder.
     */
    private static String CHANNEL_ID = "com.allator.therockcorner.01";

    private static void setCreate(boolean create) {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, create);
    }

    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * With force, the builder is rebuilt too, so the result picks up the current song and whatever
     * small views are cached at that moment.
     */
    private static Notification getNotification(boolean force) {
        if (mNotification == null || force) {
            mNotification = getNotificationBuilder(force).build();
        }
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    private static NotificationCompat.Builder getNotificationBuilder(boolean force) {
        if (mNotificationBuilder == null || force) {
            mNotificationBuilder  = createNotificationBuilder();
        }
        return mNotificationBuilder;
    }

    /**
     * Created lazily from the application context; delete checks that context for null before
     * reaching here.
     */
    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        }
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * The field is assigned before initSmallRemoteViews runs because that method reads the views
     * back through getSmallRemoteViews(); with a still-null field it would build and initialise
     * another set recursively.
     */
    private static RemoteViews getSmallRemoteViews(boolean force) {
        if (mSmallRemoteViews == null || force) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }

        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    /**
     * Same assign-then-init order as the small views, for the same reason.
     */
    private static RemoteViews getBigRemoteViews(boolean force) {
        if (mBigRemoteViews == null || force) {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }

        return mBigRemoteViews;
    }

    /**
     * Every PendingIntent uses request code 0, but each Intent has its own action, and the action
     * is part of Intent equality, so the five buttons stay distinct.
     */
    private static void initSmallRemoteViews() {
        //Boton de cerrar
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.CLOSE"), 0));

        //Boton de reproducir cancion
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.PLAY"), 0));

        //Boton de pausar cancion
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.PAUSE"), 0));

        //Boton de siguiente cancion
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.NEXT"), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.PREVIOUS"), 0));

        // New views start in the loading state: spinner shown, play and pause hidden until setPlay
        // or setPause picks one.
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

        setupUIPlayer(getSmallRemoteViews());
    }

    private static void initBigRemoteViews() {
        // Below Jelly Bean the expanded layout is never attached, so nothing is wired.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        getBigRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.CLOSE"), 0));
        getBigRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.PLAY"), 0));
        getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.PAUSE"), 0));

        getBigRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.NEXT"), 0));
        getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                .setAction("com.allator.therockcorner.notification.PREVIOUS"), 0));

        getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        // Next
        getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
        getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);

        // Previous
        getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

        setupUIPlayer(getBigRemoteViews());
    }

    /**
     * The song comes from Config's current list at the current position; a position outside the
     * list throws here.
     */
    private static void setupUIPlayer(RemoteViews views) {
        final Song song = (Song) Config.getCurrentData().get(Config.getCurrentPosition());

        views.setTextViewText(R.id.not_song, song.getSong());

        // A null or empty album hides its row and clears the text, so only the song and artist
        // lines remain.
        if (song.getAlbum() == null || song.getAlbum().length() == 0) {
            views.setViewVisibility(R.id.not_album, View.GONE);
            views.setTextViewText(R.id.not_album, "");
        } else {
            views.setViewVisibility(R.id.not_album, View.VISIBLE);
            views.setTextViewText(R.id.not_album, song.getAlbum());
        }

        views.setTextViewText(R.id.not_artist, song.getArtist());


        // An empty id selects the bundled default image; any other id loads the song's cover. A
        // null id throws on this call.
        if (!song.getId().equals("")) {
            putImageRemoteView(MainApplication.getAppContext(), views, song.getImage());
        } else {
            putDefaultImageRemoteView(MainApplication.getAppContext(), views);
        }
    }

    private static void putDefaultImageRemoteView(Context context, RemoteViews remoteViews) {
        try {
            // The target captures whatever getNotification() returns now, building one if none
            // exists. When the bitmap arrives, Glide sets it on not_image and re-posts under
            // NOTIFICATION_ID. Any exception is printed and swallowed, leaving the image unset.
            notificationTarget = new NotificationTarget(context, R.id.not_image, remoteViews, getNotification(), NOTIFICATION_ID);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.ic_music_default)
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void putImageRemoteView(Context context, RemoteViews remoteViews, String coverURL)  {
        try {
            notificationTarget = new NotificationTarget(context, R.id.not_image, remoteViews, getNotification(), NOTIFICATION_ID);
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(coverURL)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_music_default))
                    .into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new builder on every call, so callers that force a rebuild get the current song's
     * text.
     */
    private static NotificationCompat.Builder createNotificationBuilder() {
        final Song song = (Song) Config.getCurrentData().get(Config.getCurrentPosition());

        Intent resultIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        // Tapping the notification opens ActivityMain asking for the big player. CLEAR_TOP with
        // SINGLE_TOP reuses an existing top instance through onNewIntent instead of stacking a new
        // one, and FLAG_UPDATE_CURRENT refreshes the extras on the shared PendingIntent.
        resultIntent.putExtra(Config.SHOWBIGPLAYER, true);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pending = PendingIntent.getActivity(
            MainApplication.getAppContext(),
            0,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                "therockcorner_chanel_name", importance);
            notificationChannel.setDescription("therockcorner_chanel_description");
            // No channel sound, so the frequent re-posts on play, pause and song changes stay
            // silent. Re-registering an existing channel id on each build does not create a second
            // channel.
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Title, text and ticker all read "song - artist", e.g. "Yellow - Coldplay". Ongoing with
        // no auto-cancel means the notification cannot be swiped away or dismissed by tapping it.
        return new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID)
            .setWhen(NOTIFICATION_ID)
            .setContent(getSmallRemoteViews())
            .setContentText(song.getSong() + " - " + song.getArtist())
            .setContentTitle(song.getSong() + " - " + song.getArtist())
            .setSmallIcon(R.drawable.ic_music_box)
            .setAutoCancel(false).
                setOngoing(true).
                setTicker(song.getSong() + " - " + song.getArtist()).
                setContentIntent(pending);
    }

    public static Notification create() {
        Config.imageToLoad = 2;

        // Set before building so that setPause and disableButtons, which check the flag, act on
        // this notification.
        NotificationHandler.setCreate(true);

        // Forcing a rebuild makes the builder pick up the current song's title and ticker. Both
        // views are made afresh for each song, so earlier actions and covers don't pile up in
        // them, and the rebuilt notification is pointed at the new small views.
        getNotification(true).flags |= Notification.FLAG_ONGOING_EVENT;

        // Because the notification was rebuilt first, the Glide targets created while these views
        // fill in are bound to the notification object posted below.
        getSmallRemoteViews(true);
        getBigRemoteViews(true);

        // The rebuilt builder took the small views cached before the refresh, so the new ones are
        // assigned explicitly; the expanded view is attached only where the platform supports it.
        getNotification().contentView = getSmallRemoteViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getNotification().bigContentView = getBigRemoteViews();
        }

        // Unlike the other public methods, this call is not wrapped in try/catch, so a missing
        // service instance or a failed build propagates to the caller.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());

        return  getNotification();
    }

    /**
     * Does nothing unless create() or setPlay() has set the flag. The forced rebuild resets
     * bigContentView, which is why the expanded views are reattached after they are toggled.
     */
    public static void setPause() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_ONGOING_EVENT;

                // Paused state: the play button is offered and the loading spinner disappears.
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                    getNotification().bigContentView = getBigRemoteViews();
                }
                // Calling startForeground again with the same id updates the shown notification in
                // place and keeps the service in the foreground.
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the created flag itself, so it also works as the first call after delete(); it still
     * needs a current song for the forced rebuild.
     */
    public static void setPlay() {
        try {
            NotificationHandler.setCreate(true);
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_ONGOING_EVENT;

                // Playing state: pause is offered instead of play, and loading ends.
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the notification back into the loading state while a song is being prepared. On the
     * expanded view, next and previous swap to their disabled variants.
     */
    public static void disableButtons() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_ONGOING_EVENT;

                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    // Previous
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    //Rest
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);

                    getNotification().bigContentView = getBigRemoteViews();
                }
                // stopForeground(false) drops the foreground state but leaves the notification up,
                // and notify then re-posts it with the loading views. A later setPlay or setPause
                // returns the service to the foreground.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first, so any later setPause or disableButtons call does nothing until
     * create() or setPlay() runs again.
     */
    public static void delete() {
        try {
            NotificationHandler.setCreate(false);
            // stopForeground(true) removes a notification posted through startForeground. The
            // cancel below also covers one re-posted through notify, and it is skipped when there
            // is no application context to build the manager from.
            PlayerService.mPlayerService.stopForeground(true);
            if (MainApplication.getAppContext() != null) {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
