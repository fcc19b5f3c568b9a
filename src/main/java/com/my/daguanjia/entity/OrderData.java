/*
 * Holds one order as plain String fields with a getter and setter for each, so every value, the
 * price and times included, stays text exactly as given and must be parsed before any arithmetic
 * or comparison. It implements Serializable, so an instance can be handed on whole wherever a
 * serialized object is accepted.
 */
package com.my.daguanjia.entity;

import java.io.Serializable;

/**
 * 订单: one row of the order lists (USER_ORDER_NEW order_list).
 */
public class OrderData implements Serializable {
	/**
	 * Fixed at 1, so a serialized instance keeps matching this class; it needs raising if the
	 * fields change in a way that older serialized forms cannot follow.
	 */
	private static final long serialVersionUID = 1L;
	private String order_num;
	private String order_time;
	private String order_price;
	private String order_remover_time;
	private String order_begin;
	private String order_end;
	/**
	 * order_state holds the state as text and order_state_intro its description; nothing here
	 * checks that the two agree.
	 */
	private String order_state;
	private String order_state_intro;
	private String augment_order_num;

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getOrder_remover_time() {
		return order_remover_time;
	}

	public void setOrder_remover_time(String order_remover_time) {
		this.order_remover_time = order_remover_time;
	}

	public String getOrder_begin() {
		return order_begin;
	}

	public void setOrder_begin(String order_begin) {
		this.order_begin = order_begin;
	}

	public String getOrder_end() {
		return order_end;
	}

	public void setOrder_end(String order_end) {
		this.order_end = order_end;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getOrder_state_intro() {
		return order_state_intro;
	}

	public void setOrder_state_intro(String order_state_intro) {
		this.order_state_intro = order_state_intro;
	}

	public String getAugment_order_num() {
		return augment_order_num;
	}

	public void setAugment_order_num(String augment_order_num) {
		this.augment_order_num = augment_order_num;
	}
}
