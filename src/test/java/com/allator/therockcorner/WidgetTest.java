/*
 * Places a widget through Robolectric's AppWidgetManager shadow and drives WDGMusicWidget, either
 * by calling onReceive directly or by clicking its inflated views. The tests cover the empty and
 * loaded states on enable, startButtons, update before and during playback, and rebuilding as
 * after rotation. They also cover buttons driving PlayerService with the refresh broadcasts that
 * follow, and a disabled widget ignoring later calls.
 */
package com.allator.therockcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.allator.therockcorner.extras.Config;
import com.allator.therockcorner.services.PlayerService;
import com.allator.therockcorner.widget.WDGMusicWidget;

import org.junit.Test;

public class WidgetTest extends AppFixture {

    private int place() {
        // Returns the new widget's id, which the other helpers use to fetch its current view.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WDGMusicWidget.class, R.layout.wdgmusic_widget);
    }

    private View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private void receive(String action) {
        // Each call uses a new WDGMusicWidget, so any state the widget keeps between broadcasts
        // must be static.
        new WDGMusicWidget().onReceive(app, new Intent(action));
    }

    private static void assertEmpty(View widget) {
        assertEquals("", text(widget, R.id.widget_song));
        assertTrue(shown(widget, R.id.widget_btn_play_disabled));
        assertTrue(shown(widget, R.id.widget_btn_next_disabled) && shown(widget, R.id.widget_btn_prev_disabled));
        assertFalse(shown(widget, R.id.widget_btn_play_normal) || shown(widget, R.id.widget_btn_pause));
    }

    @Test
    public void enabledShowsTheCurrentSongOrTheEmptyState() {
        Config.setCurrentData(null);
        int id = place();
        receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertEmpty(widget(id));

        Config.setCurrentData(songs());
        receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertEquals("Thunder", text(widget(id), R.id.widget_song));
        assertEquals("Storm - Weather", text(widget(id), R.id.widget_artist));
        assertTrue(shown(widget(id), R.id.widget_loading_song));
        assertTrue(shown(widget(id), R.id.widget_btn_next_normal) && shown(widget(id), R.id.widget_btn_prev_normal));

        WDGMusicWidget.startButtons(app);
        assertEquals("Thunder", text(widget(id), R.id.widget_song));
        assertTrue(shown(widget(id), R.id.widget_btn_play_disabled) && shown(widget(id), R.id.widget_btn_next_disabled));
        assertFalse(shown(widget(id), R.id.widget_loading_song) || shown(widget(id), R.id.widget_btn_prev_normal));
    }

    @Test
    public void updateShowsTheSongWithPauseWhilePlayingElseTheEmptyState() {
        int id = place();
        receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // Before anything plays, update shows the empty state even though Config holds songs.
        receive(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEmpty(widget(id));

        PlayerService.playSong();
        idle();
        receive(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEquals("Thunder", text(widget(id), R.id.widget_song));
        assertTrue(shown(widget(id), R.id.widget_btn_pause));
        assertFalse(shown(widget(id), R.id.widget_btn_play_normal) || shown(widget(id), R.id.widget_loading_song));

        // Rebuilds the view from the stored RemoteViews as a host does after rotation; the song
        // text must still be there and the pause button must still work.
        shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("a host that inflates the widget again keeps the song", "Thunder", text(widget(id), R.id.widget_song));
        widget(id).findViewById(R.id.widget_btn_pause).performClick();
        idle();
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void theButtonsDriveThePlayerAndRefreshTheVisibleActivity() {
        int id = place();
        receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // With the activity marked visible, each button's handling also sends a refresh broadcast,
        // which lastBroadcast then reads.
        MainApplication.setActivityVisible(true);
        widget(id).findViewById(R.id.widget_btn_play_normal).performClick();
        idle();
        assertTrue(PlayerService.isPlaying);
        assertTrue(shown(widget(id), R.id.widget_btn_pause));
        assertEquals(WDGMusicWidget.BROADCAST_ACTION_REFRESH_PLAY_PAUSE, lastBroadcast());

        widget(id).findViewById(R.id.widget_btn_pause).performClick();
        idle();
        assertFalse(PlayerService.isPlaying);
        assertTrue(shown(widget(id), R.id.widget_btn_play_normal));

        widget(id).findViewById(R.id.widget_btn_next_normal).performClick();
        idle();
        assertEquals("Quiet", text(widget(id), R.id.widget_song));
        assertEquals("Calm", text(widget(id), R.id.widget_artist));
        assertEquals(WDGMusicWidget.BROADCAST_ACTION_REFRESH_REPRO, lastBroadcast());

        MainApplication.setActivityVisible(false);
        widget(id).findViewById(R.id.widget_btn_prev_normal).performClick();
        idle();
        assertEquals(0, Config.getCurrentPosition());
        // With the activity hidden, no refresh goes out, so the last broadcast is the button's own
        // action.
        assertEquals("a hidden activity is not refreshed", WDGMusicWidget.WIDGET_ACTION_PREVIOUS, lastBroadcast());
    }

    @Test
    public void disabledStopsAllUpdates() {
        int id = place();
        receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // After disable, neither setPlay nor clear changes the widget: it keeps the song from
        // enable and shows no pause button.
        receive(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        WDGMusicWidget.setPlay(app);
        WDGMusicWidget.clear(app);
        assertEquals("Thunder", text(widget(id), R.id.widget_song));
        assertFalse(shown(widget(id), R.id.widget_btn_pause));
    }

    private String lastBroadcast() {
        // The shadow lists broadcasts in the order they were sent, so the last entry is the most
        // recent.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
