package com.fentalor.model;

/**
 * Plain holder for one track. The no-argument constructor leaves every string empty and playCount
 * at 0, so a default instance has no null fields.
 */
public class MusicItem {
	private String musicId = "";
	private String title = "";
	private String artist = "";
	private int playCount = 0;
	private String info = "";
	
	public MusicItem() {
		
	}
	
	/**
	 * Arguments are stored as given, so null strings passed here replace the empty defaults.
	 */
	public MusicItem(String musicId, String title, String artist, int playCount, String info) {
		this.musicId = musicId;
		this.title = title;
		this.artist = artist;
		this.playCount = playCount;
		this.info = info;
	}
	
	public String getMusicId() {
		return musicId;
	}
	
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	
	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public int getPlayCount() {
		return playCount;
	}	
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getInfo() {
		return info;
	}
}
