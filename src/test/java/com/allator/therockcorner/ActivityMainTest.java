/*
 * Drives ActivityMain through Robolectric on the fixture's songs. The tests check that the big
 * panel follows the SHOWBIGPLAYER extra on creation and on new intents, and that its text and
 * buttons match Config and PlayerService after clicks and refresh broadcasts. They also check that
 * MainApplication's visibility flag follows resume and pause.
 */
package com.allator.therockcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.services.PlayerService;
import com.allator.therockcorner.widget.WDGMusicWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActivityMainTest extends AppFixture {

    private ActivityController<ActivityMain> open(boolean bigPlayer) {
        Intent intent = new Intent(app, ActivityMain.class).putExtra(Config.SHOWBIGPLAYER, bigPlayer);
        // setup runs create, start and resume, so the receiver is registered and the visible flag
        // is set before a test reads the screen.
        return Robolectric.buildActivity(ActivityMain.class, intent).setup();
    }

    @Test
    public void showBigPlayerShowsTheCurrentSongAndStartsThePlayer() {
        ActivityMain activity = open(true).get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(shown(screen, R.id.big_player));
        assertEquals("Thunder", text(screen, R.id.big_song));
        assertEquals("Storm - Weather", text(screen, R.id.big_artist));
        assertTrue(shown(screen, R.id.big_play));
        // Robolectric only records the started service; the player the tests drive is the instance
        // the fixture created.
        assertEquals(PlayerService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theBigPlayerShowsOnlyWithTheExtraAlsoOnANewIntent() {
        ActivityController<ActivityMain> controller = open(false);
        assertFalse(shown(controller.get().getWindow().getDecorView(), R.id.big_player));
        controller.newIntent(new Intent(app, ActivityMain.class).putExtra(Config.SHOWBIGPLAYER, true));
        assertTrue(shown(controller.get().getWindow().getDecorView(), R.id.big_player));
    }

    @Test
    public void aRefreshBroadcastAfterAChangeShowsTheNewState() {
        View screen = open(true).get().getWindow().getDecorView();
        screen.findViewById(R.id.big_next).performClick();
        // Idling runs the queued widget broadcast, the song's preparation and the refresh, so
        // position, text and playing state are all settled before the checks.
        idle();
        assertEquals(1, Config.getCurrentPosition());
        assertEquals("Quiet", text(screen, R.id.big_song));
        // The second song's album is empty, so no dash is added.
        assertEquals("Calm", text(screen, R.id.big_artist));
        assertTrue("playing", shown(screen, R.id.big_pause));

        PlayerService.pause();
        // The refresh is broadcast directly so that the screen redraws from the paused state.
        app.sendBroadcast(new Intent(WDGMusicWidget.BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
        idle();
        assertTrue(shown(screen, R.id.big_play));
        assertFalse(shown(screen, R.id.big_pause));
    }

    @Test
    public void isActivityVisibleFollowsResumeAndPause() {
        ActivityController<ActivityMain> controller = open(false);
        // open(false) still resumes the activity, so the flag is already true.
        assertTrue(MainApplication.isActivityVisible());
        controller.pause();
        assertFalse(MainApplication.isActivityVisible());
        controller.resume();
        assertTrue(MainApplication.isActivityVisible());
    }
}
