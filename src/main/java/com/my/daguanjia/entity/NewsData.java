/*
 * Holds one announcement's id, title, intro and looktime, all as strings with plain get and set
 * pairs.
 */
package com.my.daguanjia.entity;

/**
 * 公告: one announcement (ANNOUNCEMENT_LIST list).
 */
public class NewsData {
	private String id;
	private String title;
	private String intro;
	/**
	 * Kept as a string; nothing here parses it as a time.
	 */
	private String looktime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLooktime() {
		return looktime;
	}

	public void setLooktime(String looktime) {
		this.looktime = looktime;
	}
}
