/*
 * Carries an order's car choice and its special services as strings with getters and setters, and
 * is Serializable, so it can travel as one object.
 */
package com.my.daguanjia.entity;

import java.io.Serializable;

/**
 * 订单车辆和特殊服务: the car and special-service choice of the first wizard (CarInfoFragment), posted by UserInfoFragment.
 */
public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String order_num;
	private String car_type;
	private String car_count;
	/**
	 * ids and counts are each a single string, not lists; any pairing of an id with its count
	 * rests on the format the caller builds, which this class neither splits nor checks.
	 */
	private String ids;
	private String counts;
	private String selectState;

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_count() {
		return car_count;
	}

	public void setCar_count(String car_count) {
		this.car_count = car_count;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getSelectState() {
		return selectState;
	}

	public void setSelectState(String selectState) {
		this.selectState = selectState;
	}
}
