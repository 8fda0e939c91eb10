/*
 * Mutable holder for one selectable ringtone: its id, title and uri text, plus a checked flag that
 * marks the current choice. toString prints all four fields for logging.
 */
package com.fenneria.more.settings.model;

/**
 * A notification sound that can be chosen as the scan sound.
 */
public class ScanSound {

	//Ringtone id
	private int id;
	//Ringtone title
	private String title;
	//Ringtone uri
	private String uriPath;
	//True when this is the chosen scan sound
	private boolean checked;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUriPath() {
		return uriPath;
	}
	public void setUriPath(String uriPath) {
		this.uriPath = uriPath;
	}
	/**
	 * Stays false until setChecked marks this entry as the chosen sound.
	 */
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	@Override
	public String toString() {
		return "ScanSound [id=" + id + ", title=" + title + ", uriPath="
				+ uriPath + ", checked=" + checked + "]";
	}

}
