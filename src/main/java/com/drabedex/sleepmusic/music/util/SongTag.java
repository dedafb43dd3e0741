/*
 * Mutable holder for one song's title, artist, album, comment and cover picture bytes. The
 * constructor sends each value through its setter. Only the comment can be read back.
 */
package com.drabedex.sleepmusic.music.util;

public class SongTag {
	private String title = null, artist = null, album = null, comment = null;
	private byte[] picture = null;

	public SongTag(String title, String artist, String album, byte[] picture, String comment) {
		setTitle(title);
		setArtist(artist);
		setAlbum(album);
		setPicture(picture);
		setComment(comment);
	}

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setPicture(byte[] picture) {
		// Stores the caller's array reference itself, so later changes to that array show through
		// here.
		this.picture = picture;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setAlbum(String album) {
		this.album = album;
	}

}
