/*
 * Holds one wordbook's id and title; both are set only by the constructor.
 */
package com.fentalor.model;

public class Wordbook {
	private int id = -1;
	private String title = "";
	
	public Wordbook(int id, String title) {
		this.id = id;
		this.title = title;
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
}
