/*
 * Holds three string fields with plain getters and setters, with no checks, so a null or empty
 * value passes through unchanged.
 */
package com.my.daguanjia.entity;

/**
 * 首页项目: one home tile (INDEX_PROJECT list).
 */
public class IndexData {
	private String id;
	private String title;
	/**
	 * Kept as a String like the others; nothing here parses it as a number.
	 */
	private String num;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
