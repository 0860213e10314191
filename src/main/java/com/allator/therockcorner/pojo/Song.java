package com.allator.therockcorner.pojo;

/**
 * One song of the current list, as Gson reads it: image is the cover's address and url the
 * stream's address.
 */
public class Song {
    private String id;
    private String song;
    private String artist;
    private String album;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
