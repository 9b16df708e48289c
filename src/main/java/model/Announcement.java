/*
 * Holds one ticker announcement: setters fill its id and text, and getContent gives back the text
 * to show.
 */
package model;

/**
 * One announcement of VerticalScrollTextView's ticker.
 */
public class Announcement {
	private String id;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
