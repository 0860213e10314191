/*
 * Checks that BaseCallback.getData parses the text in plainText into the requested type: a Song
 * from JSON with single quotes and unquoted keys, then an int from a bare number.
 */
package com.allator.therockcorner.rest;

import static org.junit.Assert.assertEquals;

import com.allator.therockcorner.pojo.Song;

import org.junit.Test;

public class BaseCallbackTest {

    @Test
    public void getDataReadsPlainJsonIntoAClassAndIntoAPrimitive() {
        BaseCallback<Object> callback = new BaseCallback<>();
        callback.plainText = "{id:'7',song:'Rain',artist:'Cloud',album:'Sky',image:'i',url:'u'}";
        Song song = callback.getData(Song.class);
        assertEquals("Rain", song.getSong());
        assertEquals("Cloud", song.getArtist());
        assertEquals("u", song.getUrl());

        // The same callback is reused; getData reads whatever plainText holds at the time of the
        // call.
        callback.plainText = "42";
        assertEquals(42, (int) callback.getData(int.class));
    }
}
