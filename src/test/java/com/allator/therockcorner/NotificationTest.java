/*
 * Checks NotificationHandler and NotificationButtonsReceiver by inflating the RemoteViews of
 * posted notifications and reading text and visibility. The tests walk the notification through
 * loading, playing, paused, skip-disabled and deleted states. They compare parcelled sizes across
 * two create calls and check the second song's hidden album and default cover. They also click
 * each button to see it drive the player.
 */
package com.allator.therockcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.extras.NotificationHandler;
import com.allator.therockcorner.services.PlayerService;

import org.junit.Test;

public class NotificationTest extends AppFixture {

    private Notification posted() {
        // Reads the foreground notification recorded on the service, which is what create, setPlay
        // and setPause last posted.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private View small() {
        // apply inflates the RemoteViews into a real view tree so ids can be looked up; a null
        // parent is enough for that.
        return posted().contentView.apply(app, null);
    }

    private View big() {
        return posted().bigContentView.apply(app, null);
    }

    /**
     * Reads the manager's copy, returning null while the notification or its image is missing, so
     * idleUntil can poll for the cover.
     */
    private Bitmap cover() {
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHandler.NOTIFICATION_ID);
        BitmapDrawable cover = shown == null ? null : (BitmapDrawable)
                ((ImageView) shown.contentView.apply(app, null).findViewById(R.id.not_image)).getDrawable();
        return cover == null ? null : cover.getBitmap();
    }

    @Test
    public void createShowsTheSongThenEachStateShowsItsButtons() {
        NotificationHandler.create();
        View small = small();
        assertEquals("Thunder", text(small, R.id.not_song));
        assertEquals("Storm", text(small, R.id.not_artist));
        assertEquals("Weather", text(small, R.id.not_album));
        // Right after create only the loading indicator shows; neither play nor pause is offered
        // until the song is prepared.
        assertTrue(shown(small, R.id.not_loading_song));
        assertFalse(shown(small, R.id.not_play) || shown(small, R.id.not_pause));

        NotificationHandler.setPlay();
        assertTrue(shown(big(), R.id.not_pause));
        assertFalse(shown(big(), R.id.not_play) || shown(big(), R.id.not_loading_song));

        NotificationHandler.setPause();
        assertTrue(shown(small(), R.id.not_play));
        assertFalse(shown(small(), R.id.not_pause));

        NotificationHandler.disableButtons();
        // The skip-disabled state is read from the notification manager's copy, not from the
        // foreground record.
        Notification repainted = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHandler.NOTIFICATION_ID);
        View big = repainted.bigContentView.apply(app, null);
        assertTrue(shown(big, R.id.not_next_disabled) && shown(big, R.id.not_prev_disabled));
        assertFalse(shown(big, R.id.not_next) || shown(big, R.id.not_prev));
        assertTrue(shown(big, R.id.not_loading_song));

        NotificationHandler.delete();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHandler.NOTIFICATION_ID));
    }

    @Test
    public void eachSongStartsFromFreshViewsSoTheNotificationDoesNotGrow() {
        NotificationHandler.create();
        // The parcel size of both RemoteViews grows with each recorded action, so equal sizes
        // after a second create show that it starts from new views.
        int size = parcelled(posted());
        NotificationHandler.create();
        assertEquals(size, parcelled(posted()));
    }

    private static int parcelled(Notification notification) {
        Parcel parcel = Parcel.obtain();
        notification.contentView.writeToParcel(parcel, 0);
        notification.bigContentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void anEmptyAlbumIsHiddenAndAnEmptyIdShowsTheDefaultCover() {
        // The second song has an empty album and an empty id.
        Config.setCurrentPosition(1);
        NotificationHandler.create();
        assertEquals("Quiet", text(small(), R.id.not_song));
        assertFalse(shown(small(), R.id.not_album));
        idleUntil(() -> cover() != null);
        assertEquals("the bundled default", 0xFFFF9800, cover().getPixel(0, 0));
    }

    @Test
    public void eachButtonReachesTheReceiverAndDrivesThePlayer() {
        PlayerService.playSong();
        // Idling lets the first song prepare, so there is playback for the pause button to stop.
        idle();
        small().findViewById(R.id.not_pause).performClick();
        // Each click's broadcast reaches the receiver only when the main looper runs, hence an
        // idle after each one.
        idle();
        assertFalse(PlayerService.isPlaying);

        small().findViewById(R.id.not_play).performClick();
        idle();
        assertTrue(PlayerService.isPlaying);

        small().findViewById(R.id.not_next).performClick();
        idle();
        assertEquals(1, Config.getCurrentPosition());

        small().findViewById(R.id.not_prev).performClick();
        idle();
        assertEquals(0, Config.getCurrentPosition());

        small().findViewById(R.id.not_close).performClick();
        idle();
        assertFalse(PlayerService.isPlaying);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
