/*
 * Holds the playing list and its index in plain static fields that the activity, the service and
 * the receivers share, with no bounds check on the position. dataIsEmpty treats a null list and an
 * empty one alike, and callers test it before they index. getPreference builds a new Preferences
 * wrapper from the application context on each call.
 */
package com.allator.therockcorner.extras;

import com.allator.therockcorner.MainApplication;

import java.util.List;

/**
 * The current list of songs and position, handed in by the part of the app that loads songs.
 */
public class Config {
    public static final String SHOWBIGPLAYER = "SHOWBIGPLAYER";
    public static int imageToLoad;

    private static List<?> currentData;
    private static int currentPosition;

    public static Preferences getPreference() {
        return new Preferences(MainApplication.getAppContext());
    }

    public static List<?> getCurrentData() {
        return currentData;
    }

    public static void setCurrentData(List<?> data) {
        currentData = data;
    }

    public static int getCurrentPosition() {
        return currentPosition;
    }

    public static void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public static boolean dataIsEmpty() {
        return currentData == null || currentData.isEmpty();
    }
}
