/*
 * Mutable holder for one history or favorites row, set field by field. id is the table's row id
 * and fenneriaID is the server's qrop id, so the two are kept in separate fields.
 */
package com.fenneria.data;

/**
 * A qrop row of the history or favorites table. selected holds the list checkbox state and is
 * not stored.
 */
public class Qrop {

	//Row id (_id)
	private long id;
	//Fenneria id of the qrop
	private String fenneriaID;
	//Qrop type
	private String type;
	//Title
	private String title;
	//Subtitle shown in the list
	private String subtitle;
	//Content (qrop info or scanned text)
	private String content;
	//Checked in the list
	private boolean selected;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFenneriaID() {
		return fenneriaID;
	}
	public void setFenneriaID(String fenneriaID) {
		this.fenneriaID = fenneriaID;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	/**
	 * Depending on the row, this holds either qrop info or plain scanned text, so the type field
	 * tells readers how to treat it.
	 */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Stays false until setSelected is called, so every newly built row starts unchecked.
	 */
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
