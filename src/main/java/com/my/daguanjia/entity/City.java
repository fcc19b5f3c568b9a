package com.my.daguanjia.entity;

/**
 * 城市: a city the service runs in (CITY_LIST city_list).
 */
public class City {
	private String id;
	private String city;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
