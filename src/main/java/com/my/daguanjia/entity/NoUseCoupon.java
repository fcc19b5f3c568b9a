/*
 * Holds one unused coupon: its number, area and price, each as a string.
 */
package com.my.daguanjia.entity;

/**
 * 未使用的优惠券 (USER_COUPON_NEW coupon_list, type nuse).
 */
public class NoUseCoupon {
	private String coupon_num;
	private String coupon_area;
	/**
	 * A string, not a number; any arithmetic needs parsing by the caller.
	 */
	private String coupon_price;

	public String getCoupon_num() {
		return coupon_num;
	}

	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}

	public String getCoupon_area() {
		return coupon_area;
	}

	public void setCoupon_area(String coupon_area) {
		this.coupon_area = coupon_area;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}
}
