/*
 * Holds a chosen car's id, name and price as strings, and is Serializable so it can go into an
 * Intent extra.
 */
package com.my.daguanjia.adapter;

import java.io.Serializable;

/**
 * 车型: a car of an order and its price (carlist).
 */
public class SelectCarInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String price;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
