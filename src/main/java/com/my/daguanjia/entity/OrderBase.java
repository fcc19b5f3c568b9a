/*
 * Holds a move order's form: order number, type and class, then for both the start and the end the
 * address, room number, floor, lift and parking, all as strings. The start and end sets mirror
 * each other with begin_ and end_ prefixes. It is Serializable so the form can be passed between
 * screens in an Intent.
 */
package com.my.daguanjia.entity;

import java.io.Serializable;

/**
 * 订单基本信息: the addresses, floors, lift and parking of the first wizard's form (OrderBaseFragment), posted by CarInfoFragment.
 */
public class OrderBase implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String order_num;
	private String remover_type;
	/**
	 * remover_class and both room numbers have only setters, so no getter here returns them.
	 */
	private String remover_class;
	private String begin_address;
	private String begin_room_num;
	private String begin_floor;
	/**
	 * Lift and parking are plain strings; no yes or no encoding is fixed by this class.
	 */
	private String begin_lift;
	private String begin_park;
	private String end_address;
	private String end_room_num;
	private String end_floor;
	private String end_lift;
	private String end_park;

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getRemover_type() {
		return remover_type;
	}

	public void setRemover_type(String remover_type) {
		this.remover_type = remover_type;
	}

	public void setRemover_class(String remover_class) {
		this.remover_class = remover_class;
	}

	public String getBegin_address() {
		return begin_address;
	}

	public void setBegin_address(String begin_address) {
		this.begin_address = begin_address;
	}

	public void setBegin_room_num(String begin_room_num) {
		this.begin_room_num = begin_room_num;
	}

	public String getBegin_floor() {
		return begin_floor;
	}

	public void setBegin_floor(String begin_floor) {
		this.begin_floor = begin_floor;
	}

	public String getBegin_lift() {
		return begin_lift;
	}

	public void setBegin_lift(String begin_lift) {
		this.begin_lift = begin_lift;
	}

	public String getBegin_park() {
		return begin_park;
	}

	public void setBegin_park(String begin_park) {
		this.begin_park = begin_park;
	}

	public String getEnd_address() {
		return end_address;
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	public void setEnd_room_num(String end_room_num) {
		this.end_room_num = end_room_num;
	}

	public String getEnd_floor() {
		return end_floor;
	}

	public void setEnd_floor(String end_floor) {
		this.end_floor = end_floor;
	}

	public String getEnd_lift() {
		return end_lift;
	}

	public void setEnd_lift(String end_lift) {
		this.end_lift = end_lift;
	}

	public String getEnd_park() {
		return end_park;
	}

	public void setEnd_park(String end_park) {
		this.end_park = end_park;
	}
}
