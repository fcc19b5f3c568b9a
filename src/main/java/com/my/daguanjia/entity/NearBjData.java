/*
 * Holds one nearby moving company for a list row: it extends ListViewItemData so ListViewAdapter
 * can show it, and is Serializable for Intent extras. Every value is a string.
 */
package com.my.daguanjia.entity;

import java.io.Serializable;

/**
 * 附近的搬家公司: one row of MOVER_NEARBY list (point is "经度,纬度").
 */
public class NearBjData extends ListViewItemData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String num;
	private String title;
	private String intro;
	/**
	 * Building a Baidu LatLng from it means swapping the parts, since LatLng takes latitude first.
	 */
	private String point;
	private String rank;
	/**
	 * The name is spelled sucess, with its getter and setter to match.
	 */
	private String sucess;
	private String tel;
	private String top;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * intro, rank and top have only setters here, so no getter in this class returns them.
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getSucess() {
		return sucess;
	}

	public void setSucess(String sucess) {
		this.sucess = sucess;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setTop(String top) {
		this.top = top;
	}
}
