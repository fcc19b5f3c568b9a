/*
 * Holds one used coupon as plain strings with getters and setters: its number, the order type and
 * order number it was applied to, its price and when it was used.
 */
package com.my.daguanjia.entity;

/**
 * 已使用的优惠券 (USER_COUPON_NEW coupon_list, type used).
 */
public class UsedCoupon {
	private String coupon_num;
	private String order_type;
	/**
	 * coupon_price stays text; pass it through Tools.getRMB for display or parse it before doing
	 * sums.
	 */
	private String coupon_price;
	private String use_time;
	private String order_num;

	public String getCoupon_num() {
		return coupon_num;
	}

	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
}
