package com.my.daguanjia.entity;

/**
 * 请求参数: one form field of a request, a name and its value.
 */
public class Parmas {
	private String key;
	private String value;

	public Parmas(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
