package com.my.daguanjia.entity;

import java.util.List;

/**
 * 非正常服务: the REMOVER_NOSERVICE reply, a title and its items (fastjson).
 */
public class NosData {
	private String title;
	private List<String> list;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
