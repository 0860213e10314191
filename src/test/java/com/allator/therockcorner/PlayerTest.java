/*
 * Exercises PlayerService's static controls on the fixture's songs. The tests cover preparing then
 * playing, resuming after a pause without reloading, wrapping next and previous, moving on at a
 * song's end, a failing address and a missing list.
 */
package com.allator.therockcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.services.PlayerService;

import org.junit.Test;

import java.time.Duration;

public class PlayerTest extends AppFixture {

    @Test
    public void playPauseResume() {
        PlayerService.playSong();
        // prepareAsync completes only when the main looper runs, so the flag is still false here.
        assertFalse("still preparing", PlayerService.isPlaying);
        idle();
        assertTrue(PlayerService.isPlaying);
        PlayerService.pause();
        assertFalse(PlayerService.isPlaying);
        PlayerService.playSong();
        assertTrue("a paused song resumes at once", PlayerService.isPlaying);
        assertEquals(0, Config.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapRoundTheList() {
        PlayerService.previous();
        assertEquals(2, Config.getCurrentPosition());
        PlayerService.next();
        assertEquals(0, Config.getCurrentPosition());
        PlayerService.next();
        idle();
        assertEquals(1, Config.getCurrentPosition());
        assertTrue(PlayerService.isPlaying);
    }

    @Test
    public void theEndOfASongLoadsTheNext() {
        PlayerService.playSong();
        idle();
        // Idling one millisecond past LENGTH_MS lets the shadow player finish, and onCompletion
        // calls next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH_MS + 1));
        assertEquals(1, Config.getCurrentPosition());
        idle();
        assertTrue(PlayerService.isPlaying);
    }

    @Test
    public void anAddressThatFailsLeavesThePlayerPaused() {
        // The third address throws on setDataSource, so load shows paused and the song never
        // prepares.
        Config.setCurrentPosition(2);
        PlayerService.playSong();
        idle();
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void withNoSongEachCallDoesNothing() {
        // A null list makes the player's no-song check true, so neither call moves the position.
        Config.setCurrentData(null);
        PlayerService.playSong();
        PlayerService.next();
        idle();
        assertFalse(PlayerService.isPlaying);
        assertEquals(0, Config.getCurrentPosition());
    }
}
