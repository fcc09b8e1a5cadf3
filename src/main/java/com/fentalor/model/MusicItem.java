package com.fentalor.model;

/**
 * One in-app pack as the store lists it: product id, title, price, jacket image and track list. The
 * no-argument constructor leaves every string empty and imageId at 0, so a default instance has no
 * null fields.
 */
public class MusicItem {
	private String musicId = "";
	private String title = "";
	private String price = "";
	private int imageId = 0;
	private String info = "";
	
	public MusicItem() {
		
	}
	
	/**
	 * Arguments are stored as given, so null strings passed here replace the empty defaults.
	 */
	public MusicItem(String musicId, String title, String price, int imageId, String info) {
		this.musicId = musicId;
		this.title = title;
		this.price = price;
		this.imageId = imageId;
		this.info = info;
	}
	
	public String getMusicId() {
		return musicId;
	}
	
	public void setImageId(int imageId) {
		this.imageId = imageId;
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
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public int getImageId() {
		return imageId;
	}	
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getInfo() {
		return info;
	}
}
