/*
 * Stand-in for the lzx MusicLibrary audio player library (com.lzx.musiclibrary), which no registry
 * serves: a small replacement written from the calls this project makes. The album a song belongs
 * to; the player keeps it with the song.
 */
package com.lzx.musiclibrary.aidl.model;

public class AlbumInfo {
    private String albumName;
    private String albumCover;

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }
}
