package com.my.daguanjia.entity;

/**
 * 特殊服务: one of the REMOVER_NOSERVICE list (fastjson).
 */
public class SPData {
	private String id;
	private String intro;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
