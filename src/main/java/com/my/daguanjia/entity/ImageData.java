package com.my.daguanjia.entity;

/**
 * 广告图片: one entry of an AD urllist.
 */
public class ImageData {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
